/*
 * Runs a foreground service that keeps a WebView's timers running and shows the latest status in
 * an ongoing low-importance notification. onStartCommand publishes the instance, builds the
 * notification, takes a timed partial wake lock and starts a main-thread loop. Every 3 seconds the
 * loop resumes the WebView in webViewRef and adds an age hint once the status is over 10 seconds
 * old. Other code reports progress through updateStatus, and onDestroy stops the loop and releases
 * the lock.
 */
package com.renbero.tapper

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.webkit.WebView
import androidx.core.app.NotificationCompat
import java.lang.ref.WeakReference

class PopitService : Service() {

    companion object {
        const val CHANNEL_ID = "popit_channel"
        const val NOTIFICATION_ID = 1
        /**
         * Set in onStartCommand and cleared in onDestroy, so updateStatus calls made before start
         * or after destruction are dropped.
         */
        var instance: PopitService? = null
        /**
         * Held weakly so the service never keeps the WebView alive; a cleared or unset reference
         * makes the loop skip the resume.
         */
        var webViewRef: WeakReference<WebView>? = null

        fun updateStatus(text: String) {
            instance?.let {
                it.lastStatus = text
                it.lastStatusTime = System.currentTimeMillis()
                it.updateNotification(text)
            }
        }
    }

    private lateinit var notificationManager: NotificationManager
    private lateinit var notificationBuilder: NotificationCompat.Builder
    private var wakeLock: PowerManager.WakeLock? = null
    private val handler = Handler(Looper.getMainLooper())
    private var lastStatus = "Running..."
    private var lastStatusTime = System.currentTimeMillis()

    // Periodically resume WebView timers and flag a stale status
    private val resumeTimersRunnable = object : Runnable {
        override fun run() {
            webViewRef?.get()?.resumeTimers()
            val now = System.currentTimeMillis()
            // Hint if no status update in 10s
            if (now - lastStatusTime > 10_000) {
                // Truncated to whole seconds: a gap of 12,700 ms shows as "12s ago". lastStatus
                // itself is not changed, so the suffix never stacks up.
                val ago = (now - lastStatusTime) / 1000
                updateNotification("$lastStatus (${ago}s ago)")
            }
            // Reposts itself; only removeCallbacks in onDestroy ends the chain.
            handler.postDelayed(this, 3000)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        instance = this
        createNotificationChannel()

        notificationManager = getSystemService(NotificationManager::class.java)

        val openAppIntent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        val pendingIntent = PendingIntent.getActivity(
            this, 0, openAppIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Popit Tapper")
            .setContentText("Running...")
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentIntent(pendingIntent)
            .setOngoing(true)

        startForeground(NOTIFICATION_ID, notificationBuilder.build())

        // Acquire WakeLock to prevent CPU sleep
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        // onStartCommand can run again on each start request, so any previous lock is released
        // before the field is replaced.
        wakeLock?.let { if (it.isHeld) it.release() }
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PopitTapper::WakeLock")
        // 21,600,000 ms, after which the lock lapses by itself.
        wakeLock?.acquire(6 * 60 * 60 * 1000L) // 6 hours max

        // Start resume loop
        handler.post(resumeTimersRunnable)

        // The system may restart the service with a null intent, which this method never reads.
        return START_STICKY
    }

    /**
     * Needs onStartCommand to have run first, because both lateinit fields are set there.
     */
    fun updateNotification(text: String) {
        notificationBuilder.setContentText(text)
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build())
    }

    override fun onDestroy() {
        instance = null
        handler.removeCallbacks(resumeTimersRunnable)
        // The timed acquire may already have expired
        wakeLock?.let { if (it.isHeld) it.release() }
        wakeLock = null
        super.onDestroy()
    }

    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Popit Tapper",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Running in background"
            setShowBadge(false)
        }
        getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }
}
