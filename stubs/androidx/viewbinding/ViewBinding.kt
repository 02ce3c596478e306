// Stand-in for androidx.viewbinding, which no registry here serves: only what the bindings call.
package androidx.viewbinding

import android.view.View
import android.view.ViewGroup

interface ViewBinding {
    val root: View
}

object ViewBindings {
    /** The view with this id below rootView (rootView itself left out), or null. */
    @JvmStatic
    fun <T : View> findChildViewById(rootView: View, id: Int): T? {
        if (rootView is ViewGroup) {
            for (i in 0 until rootView.childCount) rootView.getChildAt(i).findViewById<T>(id)?.let { return it }
        }
        return null
    }
}
