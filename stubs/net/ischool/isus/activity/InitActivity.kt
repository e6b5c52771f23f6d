/*
 * Stand-in for the ISUS framework's setup screen (net.ischool.isus, not served by any registry): a plain
 * form for the server address, school id, device id and card-reader type. OK stores them, marks the
 * device initialised and returns RESULT_OK; an empty server address is refused. Back returns
 * RESULT_CANCELED.
 */
package net.ischool.isus.activity

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import net.ischool.isus.preference.PreferenceManager

class InitActivity : Activity() {

    private lateinit var form: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = PreferenceManager.getInstance()
        form = LinearLayout(this)
        form.orientation = LinearLayout.VERTICAL
        field("server", "服务器地址", prefs.server, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI)
        field("schoolId", "学校ID", prefs.schoolId, InputType.TYPE_CLASS_TEXT)
        field("deviceId", "设备ID", prefs.deviceId, InputType.TYPE_CLASS_TEXT)
        field("readerType", "读卡器类型", prefs.cReaderType.toString(), InputType.TYPE_CLASS_NUMBER)
        val ok = Button(this)
        ok.text = "确定"
        ok.setOnClickListener { save() }
        form.addView(ok)
        setContentView(form)
    }

    private fun field(tag: String, hint: String, value: String, type: Int) {
        val edit = EditText(this)
        edit.tag = tag
        edit.hint = hint
        edit.inputType = type
        edit.setText(value)
        form.addView(edit)
    }

    private fun text(tag: String) = form.findViewWithTag<EditText>(tag).text.toString().trim()

    private fun save() {
        if (text("server").isEmpty()) {
            Toast.makeText(this, "请输入服务器地址", Toast.LENGTH_SHORT).show()
            return
        }
        val prefs = PreferenceManager.getInstance()
        prefs.server = text("server")
        prefs.schoolId = text("schoolId")
        prefs.deviceId = text("deviceId")
        prefs.cReaderType = text("readerType").toIntOrNull() ?: prefs.cReaderType
        prefs.initialized = true
        setResult(RESULT_OK)
        finish()
    }
}
