/*
 * Stand-in for the ISUS device-management framework (net.ischool.isus), the maker's own library that no
 * registry serves: its entry point. init keeps the application context and opens the settings;
 * startService / destroy start and stop the framework's service.
 */
package net.ischool.isus

import android.content.Context
import android.content.Intent
import net.ischool.isus.preference.PreferenceManager
import net.ischool.isus.service.ISUSService

class ISUS private constructor(val context: Context) {

    fun startService() {
        context.startService(Intent(context, ISUSService::class.java))
    }

    fun destroy() {
        context.stopService(Intent(context, ISUSService::class.java))
    }

    companion object {
        private var instance: ISUS? = null

        fun init(context: Context) {
            instance = ISUS(context.applicationContext)
            PreferenceManager.init(context.applicationContext)
        }

        fun getInstance(): ISUS = instance!!
    }
}
