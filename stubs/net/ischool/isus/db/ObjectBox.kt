/*
 * Stand-in for the ISUS framework's local user store (net.ischool.isus, not served by any registry):
 * users kept by card number in SharedPreferences. sync stores what the framework's sync fetched and
 * counts the sync, as the framework does.
 */
package net.ischool.isus.db

import android.content.Context
import net.ischool.isus.ISUS
import net.ischool.isus.model.User
import net.ischool.isus.preference.PreferenceManager
import org.json.JSONObject

class ObjectBox {
    companion object {
        private fun store() = ISUS.getInstance().context.getSharedPreferences("isus_users", Context.MODE_PRIVATE)

        fun findUser(cardNum: String): User? {
            val json = JSONObject(store().getString(cardNum, null) ?: return null)
            return User(json.getLong("uid"), cardNum, json.getString("username"), json.getString("groupName"))
        }

        fun sync(users: List<User>) {
            val editor = store().edit()
            for (user in users) {
                editor.putString(user.cardNum, JSONObject()
                    .put("uid", user.uid).put("username", user.username).put("groupName", user.groupName).toString())
            }
            editor.apply()
            PreferenceManager.getInstance().syncCount += 1
        }
    }
}
