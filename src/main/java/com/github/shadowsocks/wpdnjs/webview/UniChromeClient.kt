package com.github.shadowsocks.wpdnjs.webview

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebView

class UniChromeClient(private val m_Context: Context): WebChromeClient() {

    companion object {
        private var FILECHOOSER_LOLLIPOP_REQ_CODE: Int = 2
    }

    private var filePathCallbackLollipop: ValueCallback<Array<Uri>>? = null

    /**
     * Returning true tells WebView this alert is handled here. The page waits until confirm(),
     * which is why the dialog cannot be dismissed another way.
     */
    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        AlertDialog.Builder(m_Context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { dialog, which -> result.confirm() }
                .setCancelable(false)
                .create()
                .show()
        return true
    }

    /**
     * Opens an image picker; any pending callback is cancelled first.
     */
    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
        // A still-pending callback is answered with null so the page that opened it is not left
        // waiting.
        if (this.filePathCallbackLollipop != null) {
            this.filePathCallbackLollipop!!.onReceiveValue(null)
            this.filePathCallbackLollipop = null
        }
        this.filePathCallbackLollipop = filePathCallback
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"

        (m_Context as Activity).startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_LOLLIPOP_REQ_CODE)
        return true
    }

    /**
     * The chooser's result, handed on by the activity: the picked files go to the page's kept
     * callback, a cancelled chooser gives it null.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == FILECHOOSER_LOLLIPOP_REQ_CODE) {
            // The one picked file, as FileChooserParams.parseResult gives it for this single-file
            // chooser; that call needs the device's WebView provider, which the host may lack.
            val picked = if (resultCode == Activity.RESULT_OK) data?.data?.let { arrayOf(it) } else null
            this.filePathCallbackLollipop?.onReceiveValue(picked)
            this.filePathCallbackLollipop = null
        }
    }

}
