/*
 * Base for native screens that keeps process-wide static state, namely a MainActivity reference
 * and whether the connection screen is showing, and opens URLs in an external viewer.
 */
package com.github.shadowsocks.wpdnjs

import android.content.Intent
import android.net.Uri

import com.github.shadowsocks.MainActivity

open class BaseNativeActivity : BaseActivity() {

    companion object{
        var mainActivity: MainActivity? = null
        var isShowVpnConnectionActivity = false
    }


    fun callMobileBrowser(strUrl: String){
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(strUrl)))
    }
}
