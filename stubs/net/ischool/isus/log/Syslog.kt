/*
 * Stand-in for the ISUS framework's remote log (net.ischool.isus, not served by any registry): writes
 * to android.util.Log.
 */
package net.ischool.isus.log

import android.util.Log

object Syslog {
    private const val TAG = "Syslog"

    @JvmStatic
    fun logI(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun logE(message: String) {
        Log.e(TAG, message)
    }

    @JvmStatic
    fun logN(message: String) {
        Log.d(TAG, message)
    }
}
