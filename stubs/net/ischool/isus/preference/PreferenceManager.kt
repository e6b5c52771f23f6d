/*
 * Stand-in for the ISUS framework's settings (net.ischool.isus, not served by any registry): what the
 * setup screen and the framework's sync store, persisted in SharedPreferences.
 */
package net.ischool.isus.preference

import android.content.Context

class PreferenceManager private constructor(context: Context) {

    private val prefs = context.getSharedPreferences("isus_preference", Context.MODE_PRIVATE)

    var initialized: Boolean
        get() = prefs.getBoolean("initialized", false)
        set(value) = prefs.edit().putBoolean("initialized", value).apply()

    var server: String
        get() = prefs.getString("server", "")!!
        set(value) = prefs.edit().putString("server", value).apply()

    var schoolId: String
        get() = prefs.getString("schoolId", "")!!
        set(value) = prefs.edit().putString("schoolId", value).apply()

    var deviceId: String
        get() = prefs.getString("deviceId", "")!!
        set(value) = prefs.edit().putString("deviceId", value).apply()

    var cReaderType: Int
        get() = prefs.getInt("cReaderType", 1)
        set(value) = prefs.edit().putInt("cReaderType", value).apply()

    var syncCount: Int
        get() = prefs.getInt("syncCount", 0)
        set(value) = prefs.edit().putInt("syncCount", value).apply()

    val schoolName: String
        get() = prefs.getString("schoolName", "")!!

    val schoolLogo: String
        get() = prefs.getString("schoolLogo", "")!!

    companion object {
        private var instance: PreferenceManager? = null

        fun init(context: Context) {
            instance = PreferenceManager(context)
        }

        fun getInstance(): PreferenceManager = instance!!
    }
}
