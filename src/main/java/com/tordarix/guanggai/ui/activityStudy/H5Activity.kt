/*
 * Shows a web page in a JavaScript-enabled WebView under a title taken from the "typeValue" extra,
 * with an optional agreement checkbox below it. The "showChecked" extra decides whether the box is
 * visible, and the "type" extra sets its starting state. Leaving through the title bar's left
 * button or the back key finishes with RESULT_OK and an "agree" extra holding the checkbox state
 * at that moment.
 */
package com.tordarix.guanggai.ui.activityStudy

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.tordarix.guanggai.R

class H5Activity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_h5)
        // The caller's agreement state arrives under the key "type" and only seeds the checkbox;
        // the value returned is whatever the box holds when the page closes.
        val agreed = intent.getBooleanExtra("type", false)
        val showChecked = intent.getBooleanExtra("showChecked", false)
        val typeValue = intent.getStringExtra("typeValue")
        val cbXiyi = findViewById<AppCompatCheckBox>(R.id.cb_xiyi)
        findViewById<TitleBar>(R.id.title_bar).setTitle(typeValue)
        // Even a hidden checkbox gets isChecked set below, so when it is hidden the incoming
        // "type" value is echoed back unchanged as "agree".
        if (showChecked) {
            cbXiyi.visibility = View.VISIBLE
        } else {
            cbXiyi.visibility = View.GONE
        }
        cbXiyi.isChecked = agreed
        findViewById<TitleBar>(R.id.title_bar).setOnTitleBarListener(object : OnTitleBarListener {
            // Builds the same result as the back key in onKeyDown; both exits must stay in step so
            // the caller gets "agree" however the page is left.
            override fun onLeftClick(v: View?) {
                val intent = Intent()
                intent.putExtra("agree", cbXiyi.isChecked)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            override fun onTitleClick(v: View?) {}

            override fun onRightClick(v: View?) {}

        })
        val webSettings = findViewById<LollipopFixedWebView>(R.id.webView).settings
        //允许JS执行
        webSettings.javaScriptEnabled = true

         // Only the exact privacy-policy title picks the first page; any other title, including a
         // null one, loads the second page.
         when (typeValue) {
            "隐私政策" -> findViewById<LollipopFixedWebView>(R.id.webView)?.loadUrl("https://app.example/secret.html")
            else -> findViewById<LollipopFixedWebView>(R.id.webView)?.loadUrl("https://app.example/agreement.html")
        }
    }

    /**
     * Back returns true after finishing with the result, so the default back handling is skipped;
     * every other key goes to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var handled: Boolean = false
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                val intent = Intent()
                intent.putExtra("agree", findViewById<AppCompatCheckBox>(R.id.cb_xiyi).isChecked)
                setResult(Activity.RESULT_OK, intent)
                finish()
                handled = true
            } else handled = super.onKeyDown(keyCode, event)
        return handled
    }
}
