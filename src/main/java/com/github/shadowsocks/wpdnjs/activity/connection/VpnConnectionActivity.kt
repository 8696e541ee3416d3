/*
 * Connection screen that binds to the VPN service and shows the live receive and send rates in
 * readable units. It also shows the selected server's name, taken from the shared mainActivity,
 * and lets the user pick another server through GetApiVpnListActivity with request code 1001.
 * After two seconds it loads an ad page in a WebView. Both the disconnect button and Back ask for
 * confirmation and then finish with RESULT_OK. onCreate binds the connection and sets the showing
 * flag, and onDestroy undoes both.
 */
package com.github.shadowsocks.wpdnjs.activity.connection

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.webkit.WebView
import android.widget.TextView

import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.wpdnjs.BaseNativeActivity
import com.github.shadowsocks.wpdnjs.activity.main.list.VpnServerListItemDTO
import com.github.shadowsocks.wpdnjs.activity.main.list.getapi.GetApiVpnListActivity
import com.github.shadowsocks.wpdnjs.comm.CommFunc
import com.github.shadowsocks.wpdnjs.comm.Dlog
import com.github.shadowsocks.wpdnjs.webview.UniChromeClient
import com.github.shadowsocks.wpdnjs.webview.UniWebClientInterface

import java.text.DecimalFormat

import kotlin.math.pow

import kr.one.vpn.android.R

class VpnConnectionActivity : BaseNativeActivity(), ShadowsocksConnection.Callback {

    /**
     * This handler is created while the activity is constructed on the main thread, so it uses the
     * main looper; it is given to the connection.
     */
    private val handler = Handler()
    private val connection = ShadowsocksConnection(handler, true)

    /**
     * The rates are Longs that are turned into strings and parsed back in byteCalculation.
     */
    override fun trafficUpdated(profileId: Long, stats: TrafficStats) {
        super.trafficUpdated(profileId, stats)

        Dlog.e("stats.rxTotal ${stats.rxTotal}")
        Dlog.e("stats.txTotal ${stats.txTotal}")
        // 받은 패킷의 양 B/S
        Dlog.e("stats.rxRate ${stats.rxRate}")
        // 보낸 패킷의 양 B/S
        Dlog.e("stats.txRate ${stats.txRate}")
        
        
        // 받는 속도 rx
        findViewById<TextView>(R.id.tv_vpn_connection_rx_total).text = byteCalculation(stats.rxRate.toString())
        // 보내는 속도 tx
        findViewById<TextView>(R.id.tv_vpn_connection_tx_total).text = byteCalculation(stats.txRate.toString())
    }

    override fun trafficPersisted(profileId: Long) {
        super.trafficPersisted(profileId)
    }

    override fun onServiceDisconnected() {
        super.onServiceDisconnected()
    }

    override fun onBinderDied() {
        super.onBinderDied()
    }

    /**
     * State changes and the bound service are ignored here; this screen only shows traffic.
     */
    override fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) {
    }

    override fun onServiceConnected(service: IShadowsocksService) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 1001 matches the request code used by the server list button in setBtn.
        if(requestCode == 1001 && resultCode == Activity.RESULT_OK){
            if(data != null){
                // The key must match what the list screen returns. The !! below throws if the
                // extra is missing.
                val vpnServerListItemDTO = data.getParcelableExtra<VpnServerListItemDTO>("select_vpn_item")
                Dlog.e("vpnServerListItemDTO.toString() : ${vpnServerListItemDTO!!.toString()}")
                if(mainActivity != null){
                    mainActivity!!.setCurrentSelectVpn(vpnServerListItemDTO)
                    setCurrentServerName()
                }else{
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Other screens read this static flag, and onDestroy clears it.
        isShowVpnConnectionActivity = true

        // The activity is registered in the application's stack here and removed in onDestroy.
        addLiveActivity(this)
        setContentView(R.layout.activity_vpn_connection)

        setConnectionInfo()

        // This runs after setContentView, since its steps look up views in that layout.
        reConnectedWidget()
    }

    private fun setConnectionInfo(){
        // This activity is passed both as the context and as the callback that receives traffic
        // updates.
        connection.connect(this, this)
        // Sets the bandwidth timeout that drives trafficUpdated; onDestroy sets it back to 0.
        connection.setBandwidthTimeout(500)
    }

    private fun reConnectedWidget() {
        setBtn()
        setCurrentServerName()
        setWebView()
    }

    private fun setWebView(){
        val webViewStatus = object : UniWebClientInterface.WebViewStatus {
            override fun onPageStarted(strUrl: String) {
                Dlog.e("strUrl ${strUrl}")
            }

            override fun onPageFinished(strUrl: String) {
                Dlog.e("strUrl ${strUrl}")
            }
        }

        val adWebViewForClient = UniWebClientInterface(this,findViewById<WebView>(R.id.wv_vpn_connection_ad_page),webViewStatus)
        findViewById<WebView>(R.id.wv_vpn_connection_ad_page).setWebViewClient(adWebViewForClient)
        val uniChromeClient = UniChromeClient(this)
        findViewById<WebView>(R.id.wv_vpn_connection_ad_page).setWebChromeClient(uniChromeClient)
        // Returning true consumes the long press, so the WebView's default long-press handling
        // does not run.
        findViewById<WebView>(R.id.wv_vpn_connection_ad_page).setOnLongClickListener {
            Dlog.e("Press LongClick")
            true
        }

        // The ad page loads on the main thread two seconds after setup.
        Handler().postDelayed(object : Runnable{
            override fun run() {
                findViewById<WebView>(R.id.wv_vpn_connection_ad_page).loadUrl("https://www.app-service.example/go/appDisplay?menu=ad")
            }
        },2000)
    }

    private fun setCurrentServerName(){
        // With no mainActivity, as after the process was killed, the screen closes.
        if(mainActivity == null){
            finish()
            return
        }
        findViewById<TextView>(R.id.btn_vpn_connection_list).text = mainActivity!!.name
    }

    private fun setBtn(){
        findViewById<TextView>(R.id.btn_vpn_connection_disconnect).setOnClickListener {
            stopVpnService()
        }

        findViewById<TextView>(R.id.btn_vpn_connection_list).setOnClickListener {
            if(mainActivity != null){
                val intent = Intent(m_Context, GetApiVpnListActivity::class.java)
                // Passes the current server id to the list screen, whose pick comes back under
                // request code 1001.
                intent.putExtra("select_vpn_unique_id",mainActivity!!.id)
                startActivityForResult(intent,1001)
            }else{
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Setting this on each resume keeps m_Context set before the button handlers and the
        // dialog use it.
        setCurrentActivity(this)
    }



    private fun stopVpnService(){
        // Disconnect reuses the Back handling, so both go through the same confirmation.
        onBackPressed()
    }

    override fun onBackPressed() {
        // Back never closes the screen directly. Only OK sets RESULT_OK and finishes, and Cancel
        // leaves the screen open.
        CommFunc.AppControl.show2BtnAlert(m_Context,resources.getString(R.string.connect_ask_disconnect),resources.getString(R.string.ok),
        DialogInterface.OnClickListener { _,_ ->
                setResult(Activity.RESULT_OK)
                finish()
            },resources.getString(R.string.cancel), DialogInterface.OnClickListener { _, _ ->  })
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyLiveActivity(this)

        // Unbinds the service and sets the bandwidth timeout back to 0, pairing with
        // setConnectionInfo.
        connection.disconnect(this)
        connection.setBandwidthTimeout(0)

        isShowVpnConnectionActivity = false
    }

    /**
     * The exponent e is floor(ln(value) / ln(1024)), and the value is divided by 1024^e with at
     * most two decimals and grouped thousands. For example, 1536 gives e = 1 and then 1536 / 1024
     * = 1.5, which shows as "1.5 KB/S".
     */
    fun byteCalculation(bytes: String): String {
        val value = java.lang.Double.parseDouble(bytes)
        val s = arrayOf("B/S", "KB/S", "MB/S", "GB/S", "TB/S", "PB/S")
        val e: Int
        var retTxt = ""

        // The string "0" is handled separately, because ln(0) is negative infinity.
        if (bytes != "0") {
            e = Math.floor(kotlin.math.ln(value) / kotlin.math.ln(1024.0)).toInt()
            retTxt = DecimalFormat("#,###.##")
                .format(value / 1024.0.pow(Math.floor(e.toDouble())))+
                " "+ s[e]
        } else {
            retTxt = "0 ${s[0]}"
        }
        return retTxt
    }
}
