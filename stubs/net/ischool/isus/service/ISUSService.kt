/*
 * Stand-in for the ISUS framework's service (net.ischool.isus, not served by any registry): while it
 * runs it asks the configured server (PreferenceManager.server) every few seconds whether it answers,
 * keeps the result in queueState and sends the "net.ischool.isus.queue_state" broadcast each time.
 */
package net.ischool.isus.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import net.ischool.isus.preference.PreferenceManager
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class ISUSService : Service() {

    private var poller: ScheduledExecutorService? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (poller == null) {
            poller = Executors.newSingleThreadScheduledExecutor().apply {
                scheduleWithFixedDelay({ poll() }, 0, POLL_SECONDS, TimeUnit.SECONDS)
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        poller?.shutdownNow()
        poller = null
        super.onDestroy()
    }

    private fun poll() {
        queueState = try {
            val connection = URL(PreferenceManager.getInstance().server).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            try {
                connection.responseCode
            } finally {
                connection.disconnect()
            }
            QueueState.STATE_STANDBY
        } catch (e: Exception) {
            QueueState.STATE_BLOCK
        }
        sendBroadcast(Intent("net.ischool.isus.queue_state"))
    }

    companion object {
        private const val POLL_SECONDS = 5L
        private const val TIMEOUT_MILLIS = 3000

        @JvmField
        @Volatile
        var queueState: QueueState? = null
    }
}
