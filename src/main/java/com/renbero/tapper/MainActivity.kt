/*
 * Shows a web page in a WebView and, while tapping runs, injects a script that dispatches pointer
 * and click events at the page's centre at a rate taken from saved settings. Starting goes through
 * a subscription check: Play Billing purchase queries set `subscribed`, and without it the
 * subscribe dialog opens instead. The injected script reports back through the PopitBridge
 * interface, whose text is logged on screen and handed to PopitService, which is started and
 * stopped together with the script. Settings live in the activity's private preferences and are
 * read again on every use, so a save affects the next start, and it changes the window's keep-on
 * and brightness flags at once.
 */
package com.renbero.tapper

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager.LayoutParams
import android.webkit.JavascriptInterface
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.SeekBar
import androidx.core.widget.doAfterTextChanged
import com.android.billingclient.api.*
import com.android.billingclient.api.BillingClient.BillingResponseCode.OK
import com.android.billingclient.api.BillingClient.ProductType.SUBS
import com.renbero.tapper.databinding.*
import java.lang.ref.WeakReference

class MainActivity : Activity() {

    companion object {
        /**
         * Product id used by launchPurchase; it has to match a subscription product set up for the
         * app in Play.
         */
        const val SUBSCRIPTION_ID = "popit_tapper_subscription"

        // Taps the page's middle `clicks` times every `duration` s, evenly; reports the count each second.
        private const val TAP_SCRIPT = """(function(clicks, duration) {
  if (window.popitStop) popitStop();
  var count = 0;
  var tap = setInterval(() => {
    var x = innerWidth / 2, y = innerHeight / 2, el = document.elementFromPoint(x, y);
    if (!el) return;
    for (var type of ['pointerdown', 'pointerup', 'click'])
      el.dispatchEvent(new PointerEvent(type, {bubbles: true, clientX: x, clientY: y}));
    count++;
  }, duration * 1000 / clicks);
  var report = setInterval(() => PopitBridge.onStatus('Tapped ' + count), 1000);
  window.popitStop = () => { clearInterval(tap); clearInterval(report); window.popitStop = null; };
})"""
    }

    private lateinit var binding: ActivityMainBinding
    private lateinit var billing: BillingClient
    /**
     * Lazy because an Activity's preferences cannot be read before the Activity has a context,
     * which it gets only after construction.
     */
    private val prefs by lazy { getPreferences(MODE_PRIVATE) }
    /**
     * A getter rather than a stored value, so every read sees the latest save; the default is 800
     * taps.
     */
    private val clicks get() = prefs.getInt("clicks", 800)
    private val duration get() = prefs.getInt("duration", 30)
    /**
     * Mirrors whether the script and service were last started or stopped, and decides what
     * btnToggle does.
     */
    private var running = false
    /**
     * Only onPurchases sets this, so it stays false until the first purchase query has answered.
     */
    private var subscribed = false
    /**
     * Kept so that a purchase result arriving later can close the dialog that asked for it.
     */
    private var subscribeDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps links the page follows inside this WebView instead of
        // handing them to another app.
        binding.webView.webViewClient = WebViewClient()
        // Added before loadUrl because the interface only appears to scripts in pages loaded after
        // this call.
        binding.webView.addJavascriptInterface(StatusBridge(), "PopitBridge")
        binding.webView.loadUrl(getString(R.string.popit_url))
        // A weak reference, so the service's hold on the view does not keep this activity in
        // memory.
        PopitService.webViewRef = WeakReference(binding.webView)

        binding.btnToggle.setOnClickListener { if (running) stopTapping() else startTapping() }
        binding.btnSettings.setOnClickListener { showSettings() }
        binding.btnImages.setOnClickListener {
            val settings = binding.webView.settings
            settings.blockNetworkImage = !settings.blockNetworkImage
            binding.btnImages.text = if (settings.blockNetworkImage) "Images: off" else "Images: on"
        }
        // Applies the stored keep-on and brightness choices at launch, not only after a save.
        applyScreenSettings()
        connectBilling()
    }

    inner class StatusBridge {
        @JavascriptInterface
        fun onStatus(text: String) = runOnUiThread {
            log(text)
            PopitService.updateStatus(text)
        }
    }

    private fun log(line: String) {
        // An empty log splits to one empty string, which the filter drops, so the first line has
        // no leading newline.
        val lines = binding.tvLog.text.split('\n').filter { it.isNotEmpty() } + line
        // Keeps only the newest 5 lines: a 6th line pushes out the oldest.
        binding.tvLog.text = lines.takeLast(5).joinToString("\n")
    }

    private fun startTapping() {
        // Without a subscription, returns after opening the subscribe dialog; no service, script
        // or state change happens.
        if (!subscribed) return showSubscribe()
        startForegroundService(Intent(this, PopitService::class.java))
        // Appends the arguments to the function expression, e.g. "(function…)(800, 30);", so it
        // runs at once.
        binding.webView.evaluateJavascript("$TAP_SCRIPT($clicks, $duration);", null)
        running = true
        binding.btnToggle.text = "Stop"
        log("Started: $clicks taps every $duration s")
    }

    private fun stopTapping() {
        // Guarded, so stopping works even if the page reloaded and lost the script.
        binding.webView.evaluateJavascript("if (window.popitStop) popitStop();", null)
        stopService(Intent(this, PopitService::class.java))
        running = false
        binding.btnToggle.text = "Start"
        log("Stopped")
    }

    /**
     * Empty, non-numeric or out-of-range text gives 0, and "-5" gives -5; the save button rejects
     * both.
     */
    private fun number(field: EditText) = field.text.toString().toIntOrNull() ?: 0

    private fun showSettings() {
        val settings = DialogSettingsBinding.inflate(layoutInflater)
        settings.etClicks.setText("$clicks")
        settings.etDuration.setText("$duration")
        // For 100 taps over 10 s this shows "10.0 taps/s"; it stays blank while either field is 0
        // or less.
        val showRate = {
            val clicks = number(settings.etClicks)
            val duration = number(settings.etDuration)
            settings.tvRate.text = if (clicks > 0 && duration > 0) "%.1f taps/s".format(clicks.toFloat() / duration) else ""
        }
        showRate()
        settings.etClicks.doAfterTextChanged { showRate() }
        settings.etDuration.doAfterTextChanged { showRate() }
        // Set before isChecked is restored, so a stored true fires it and shows the brightness
        // row.
        settings.switchKeepScreen.setOnCheckedChangeListener { _, on ->
            settings.rowBrightness.visibility = if (on) View.VISIBLE else View.GONE
        }
        settings.switchKeepScreen.isChecked = prefs.getBoolean("keepScreen", false)
        settings.seekBrightness.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                settings.tvBrightnessVal.text = "$progress%"
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}
            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
        settings.seekBrightness.progress = prefs.getInt("brightness", 50)
        // Set directly as well, because assigning the progress the bar already has does not call
        // onProgressChanged.
        settings.tvBrightnessVal.text = "${settings.seekBrightness.progress}%"

        val dialog = AlertDialog.Builder(this).setTitle("Settings").setView(settings.root).show()
        settings.btnSettingsSave.setOnClickListener {
            val clicks = number(settings.etClicks)
            val duration = number(settings.etDuration)
            // Both fields are checked before deciding, so both errors show together; nothing is
            // stored unless both are positive.
            if (clicks <= 0) settings.etClicks.error = "Enter a number above 0"
            if (duration <= 0) settings.etDuration.error = "Enter a number above 0"
            if (clicks > 0 && duration > 0) {
                prefs.edit().putInt("clicks", clicks).putInt("duration", duration)
                    .putBoolean("keepScreen", settings.switchKeepScreen.isChecked)
                    .putInt("brightness", settings.seekBrightness.progress).apply()
                // Applied at once so the window's flags follow the new choices while the dialog
                // closes.
                applyScreenSettings()
                log("Settings saved: $clicks taps every $duration s")
                dialog.dismiss()
            }
        }
    }

    private fun applyScreenSettings() {
        val keepOn = prefs.getBoolean("keepScreen", false)
        if (keepOn) window.addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON) else window.clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Assigning the attributes back is what makes the window apply the new brightness.
        window.attributes = window.attributes.apply {
            // A stored 50 becomes 0.5f on the 0 to 1 scale; with keep-on off, the override is
            // removed and system brightness returns.
            screenBrightness = if (keepOn) prefs.getInt("brightness", 50) / 100f else LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        }
    }

    /**
     * The builder's listener receives results of purchases made through launchBillingFlow, while
     * startConnection's listener reports whether the connection came up.
     */
    private fun connectBilling() {
        billing = BillingClient.newBuilder(this)
            .setListener { result, purchases ->
                if (result.responseCode == OK) onPurchases(purchases.orEmpty())
                else log("Purchase not completed: ${result.debugMessage}")
            }
            .enablePendingPurchases()
            .build()
        billing.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) =
                if (result.responseCode == OK) checkSubscription() else log("Billing unavailable: ${result.debugMessage}")

            override fun onBillingServiceDisconnected() = log("Billing disconnected")
        })
    }

    /**
     * The result code is ignored; whatever list comes back decides `subscribed`.
     */
    private fun checkSubscription() = billing.queryPurchasesAsync(
        QueryPurchasesParams.newBuilder().setProductType(SUBS).build()
    ) { _, purchases -> onPurchases(purchases) }

    private fun onPurchases(purchases: List<Purchase>) {
        // True only if some purchase is PURCHASED, so an empty list or one with only pending
        // purchases clears it.
        subscribed = purchases.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        if (subscribed) subscribeDialog?.dismiss()
        log(if (subscribed) "Subscribed" else "Not subscribed")
    }

    private fun showSubscribe() {
        val subscribe = DialogSubscribeBinding.inflate(layoutInflater)
        subscribe.btnSubscribe.setOnClickListener { launchPurchase() }
        subscribe.btnCheckAgain.setOnClickListener { checkSubscription() }
        // Each press of Start while unsubscribed opens a new dialog and replaces the stored
        // reference.
        subscribeDialog = AlertDialog.Builder(this).setMessage("Tapping needs a subscription.").setView(subscribe.root).show()
    }

    private fun launchPurchase() {
        val product = QueryProductDetailsParams.Product.newBuilder().setProductId(SUBSCRIPTION_ID).setProductType(SUBS).build()
        val query = QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
        billing.queryProductDetailsAsync(query) { result, details ->
            val offerToken = details.firstOrNull()?.subscriptionOfferDetails?.firstOrNull()?.offerToken
            // Uses the first product and its first offer; a failed query or a product without
            // offers stops here with a log line.
            if (result.responseCode != OK || offerToken == null) return@queryProductDetailsAsync log("Subscription not available: ${result.debugMessage}")
            val params = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details[0]).setOfferToken(offerToken).build()
            // This result only says whether the purchase screen opened; the purchase outcome
            // arrives at the builder's listener.
            val flow = billing.launchBillingFlow(this, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params)).build())
            if (flow.responseCode != OK) log("Purchase not started: ${flow.debugMessage}")
        }
    }
}
