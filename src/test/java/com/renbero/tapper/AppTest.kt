/*
 * Robolectric tests drive MainActivity through its buttons and dialogs and check the WebView,
 * preferences, window flags, started services and notifications. PaidBilling shadows only
 * queryPurchasesAsync, so its static `paid` flag decides whether the activity sees a subscription,
 * while every other billing call keeps the stub's unavailable answers. The extension helpers find
 * views on the screen or in the newest dialog, and they idle the main looper after each click so
 * callbacks posted there have run before asserting. StartApp is not a check but a driver that
 * performs the steps given in a system property and prints every visible text view after each one.
 */
package com.renbero.tapper

import android.app.Notification.EXTRA_TEXT
import android.app.NotificationManager
import android.view.*
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import android.webkit.WebView
import android.widget.*
import com.android.billingclient.api.*
import com.renbero.tapper.databinding.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Robolectric.buildService
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowDialog.getLatestDialog
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock
import java.util.concurrent.TimeUnit.SECONDS

/** The view with this id on the screen, or else in the newest dialog. */
fun <T : View> MainActivity.view(id: Int): T = findViewById(id) ?: getLatestDialog().findViewById(id)

/**
 * Idling after the click runs the work the click posted, such as the stub's billing callbacks and
 * dialog display.
 */
fun MainActivity.click(id: Int) = view<View>(id).performClick().also { idleMainLooper() }

fun MainActivity.text(id: Int) = view<TextView>(id).text.toString()

/** Test code only: while `paid`, Play Billing reports a bought subscription. */
@Implements(BillingClient::class)
class PaidBilling {
    // Static and shared across tests; launch sets it each time so one test's value does not leak
    // into the next.
    companion object { var paid = true }

    // Answers at once, with code 0 (OK) and one PURCHASED purchase while `paid`, else an empty
    // list.
    @Implementation
    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(BillingResult(0, ""), if (paid) listOf(Purchase(Purchase.PurchaseState.PURCHASED)) else listOf())
}

/**
 * Shadows apply only to instrumented classes, so the billing package is listed here.
 */
@Config(shadows = [PaidBilling::class], instrumentedPackages = ["com.android.billingclient"])
@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val notifications = shadowOf(getApplication().getSystemService(NotificationManager::class.java))
    /**
     * A fresh controller from the start, so destroyService has something to destroy in tests that
     * never start the service.
     */
    private var service = buildService(PopitService::class.java)

    private fun notificationText() = notifications.getNotification(PopitService.NOTIFICATION_ID)?.extras?.getString(EXTRA_TEXT)

    private fun launch(paid: Boolean = true): MainActivity {
        PaidBilling.paid = paid
        // setup() runs the activity through create, start and resume; idling then lets the posted
        // billing setup and purchase query finish.
        return buildActivity(MainActivity::class.java).setup().get().also { idleMainLooper() }
    }

    private fun MainActivity.webView() = shadowOf(view<WebView>(R.id.webView))

    /** Start, then the host runs the service asked for. */
    private fun MainActivity.startTapping() {
        click(R.id.btnToggle)
        // Robolectric only records a startForegroundService request, so the service is built from
        // that recorded intent, created and given start id 1.
        service = buildService(PopitService::class.java, shadowOf(this).nextStartedService).create().startCommand(0, 1)
    }

    @After
    fun destroyService() {
        service.destroy()
    }

    @Test
    fun mainScreen() {
        val activity = launch()
        assertTrue(activity.view<WebView>(R.id.webView).settings.javaScriptEnabled)
        // The URL comes from the popit_url string resource as the tests build it.
        assertEquals("https://example.com/popit", activity.webView().lastLoadedUrl)
        assertSame(activity.view(R.id.webView), PopitService.webViewRef!!.get())
    }

    @Test
    fun startThenStop() {
        val activity = launch()
        activity.startTapping()
        val wakeLock = getLatestWakeLock()
        // A second start command, start id 2, arrives while the first run's service is still
        // alive.
        service.startCommand(0, 2)
        assertFalse(wakeLock.isHeld)
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)
        assertEquals("Running...", notificationText())
        // With no saved settings the script is called with the defaults 800 and 30.
        assertTrue(activity.webView().lastEvaluatedJavascript.endsWith("(800, 30);"))
        assertEquals("Stop", activity.text(R.id.btnToggle))
        activity.click(R.id.btnToggle)
        assertTrue(activity.webView().lastEvaluatedJavascript.contains("popitStop()"))
        assertNotNull(shadowOf(activity).nextStoppedService)
        assertEquals("Start", activity.text(R.id.btnToggle))
    }

    @Test
    fun imagesOffAndOn() {
        val activity = launch()
        activity.click(R.id.btnImages)
        assertTrue(activity.view<WebView>(R.id.webView).settings.blockNetworkImage)
        assertEquals("Images: off", activity.text(R.id.btnImages))
        activity.click(R.id.btnImages)
        assertEquals("Images: on", activity.text(R.id.btnImages))
    }

    @Test
    fun settingsRefuseEmptyThenSaveAndApply() {
        val activity = launch()
        activity.click(R.id.btnSettings)
        // Empties the clicks field so that the save has to be refused.
        activity.view<TextView>(R.id.etClicks).text = ""
        activity.click(R.id.btnSettingsSave)
        assertNotNull(activity.view<TextView>(R.id.etClicks).error)
        // The refused save left no key behind.
        assertFalse(activity.getPreferences(0).contains("clicks"))

        activity.view<TextView>(R.id.etClicks).text = "100"
        activity.view<TextView>(R.id.etDuration).text = "10"
        // 100 taps over 10 s is 10.0 taps/s.
        assertEquals("10.0 taps/s", activity.text(R.id.tvRate))
        activity.view<CompoundButton>(R.id.switchKeepScreen).isChecked = true
        assertTrue(activity.view<View>(R.id.rowBrightness).isShown)
        activity.view<SeekBar>(R.id.seekBrightness).progress = 40
        assertEquals("40%", activity.text(R.id.tvBrightnessVal))
        activity.click(R.id.btnSettingsSave)
        activity.click(R.id.btnToggle)
        assertTrue(activity.webView().lastEvaluatedJavascript.endsWith("(100, 10);"))
        // Both the activity that saved and a fresh launch must show the keep-on flag and
        // brightness 40 / 100 = 0.4.
        for (screen in listOf(activity, launch())) {
            assertNotEquals(0, screen.window.attributes.flags and FLAG_KEEP_SCREEN_ON)
            assertEquals(0.4f, screen.window.attributes.screenBrightness)
        }
    }

    @Test
    fun subscriptionGatesStart() {
        val activity = launch(paid = false)
        activity.click(R.id.btnToggle)
        // The stub's product query reports unavailable, so the purchase only logs.
        activity.click(R.id.btnSubscribe)
        // Still unpaid, so the log ends with "Not subscribed" and the dialog stays open.
        activity.click(R.id.btnCheckAgain)
        assertNull(shadowOf(activity).nextStartedService)
        assertTrue(getLatestDialog().isShowing)
        assertTrue(activity.text(R.id.tvLog).endsWith("not available here\nNot subscribed"))

        PaidBilling.paid = true
        // Now the shadow reports a purchase, so onPurchases closes the dialog and Start goes
        // ahead.
        activity.click(R.id.btnCheckAgain)
        assertFalse(getLatestDialog().isShowing)
        activity.click(R.id.btnToggle)
        assertNotNull(shadowOf(activity).nextStartedService)
    }

    // Instrumented so that System.currentTimeMillis in PopitService follows Robolectric's clock
    @Config(instrumentedPackages = ["com.renbero.tapper"])
    @Test
    fun statusReachesLogAndNotificationOnlyWhileTheServiceRuns() {
        // Sent before any service runs, so no notification is expected.
        PopitService.updateStatus("Tapped 1")
        assertNull(notificationText())
        val activity = launch()
        activity.startTapping()
        (activity.webView().getJavascriptInterface("PopitBridge") as MainActivity.StatusBridge).onStatus("Tapped 1234")
        // Nine seconds pass before the check, so the expected age suffix later reads 11 or 12 s
        // after 3 more.
        idleMainLooper(9, SECONDS)
        assertTrue(activity.text(R.id.tvLog).endsWith("\nTapped 1234"))
        assertEquals("Tapped 1234", notificationText())
        idleMainLooper(3, SECONDS)
        assertTrue(notificationText()!!.matches(Regex("Tapped 1234 \\(1[12]s ago\\)")))
        // After destruction the wake lock must be released and the notification gone within 9 s.
        service.destroy()
        assertFalse(getLatestWakeLock().isHeld)
        idleMainLooper(9, SECONDS)
        assertNull(notificationText())
    }

    @Test
    fun bindNamesTheViewThatTheLayoutLacks() {
        val inflater = launch().layoutInflater
        for ((layout, missing, bind) in listOf<Triple<Int, Int, (View) -> Any>>(
            Triple(R.layout.activity_main, R.id.webView, ActivityMainBinding::bind),
            Triple(R.layout.dialog_settings, R.id.seekBrightness, DialogSettingsBinding::bind),
            Triple(R.layout.dialog_subscribe, R.id.btnCheckAgain, DialogSubscribeBinding::bind),
        )) {
            val root = inflater.inflate(layout, null)
            // Removes one required view from its parent so that the generated bind must fail.
            root.findViewById<View>(missing).let { (it.parent as ViewGroup).removeView(it) }
            val error = assertThrows(NullPointerException::class.java) { bind(root) }
            // The message names the missing view by its full resource name.
            assertEquals("Missing required view with ID: " + root.resources.getResourceName(missing), error.message)
        }
    }
}

/** The app's start (README): launches MainActivity, then presses or types each of -Dsteps, printing the screen. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private fun print(view: View) {
        // Only visible text views that have an id are printed, with any error text after the
        // value.
        if (view is TextView && view.isShown && view.id > 0) println("  ${view.resources.getResourceEntryName(view.id)}: ${view.text} ${view.error ?: ""}")
        if (view is ViewGroup && view.isShown) for (i in 0 until view.childCount) print(view.getChildAt(i))
    }

    @Test
    fun start() {
        val activity = buildActivity(MainActivity::class.java).setup().get()
        // "launch" comes first so the starting screen is printed before any step.
        for (step in "launch ${System.getProperty("steps", "")}".trim().split(" ")) {
            // The added null gives a second element when there is no "=": "etClicks=100" yields
            // ("etClicks", "100") and "btnToggle" yields ("btnToggle", null).
            val (name, typed) = step.split("=", limit = 2) + null
            val id = activity.resources.getIdentifier(name, "id", activity.packageName)
            // A step whose name matches no id does nothing but print the screen.
            if (id != 0 && typed != null) activity.view<TextView>(id).text = typed else if (id != 0) activity.view<View>(id).performClick()
            idleMainLooper()
            println("== $step")
            print(activity.window.decorView)
            getLatestDialog()?.takeIf { it.isShowing }?.let { print(it.window!!.decorView) }
        }
    }
}
