package com.github.shadowsocks.wpdnjs.activity.main

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import androidx.drawerlayout.widget.DrawerLayout

import com.android.volley.VolleyError
import com.github.shadowsocks.R.id
import com.github.shadowsocks.wpdnjs.AppScheme
import com.github.shadowsocks.wpdnjs.BaseNativeActivity
import com.github.shadowsocks.wpdnjs.data.AppPreference
import com.github.shadowsocks.wpdnjs.fcm.SendPushTokenJson
import com.github.shadowsocks.wpdnjs.http.CustomVolley
import com.github.shadowsocks.wpdnjs.http.CustomVolleyResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson

import kr.one.vpn.android.R

class MainActivity : BaseNativeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        addLiveActivity(this)
    }

    override fun onResume() {
        super.onResume()
        setCurrentActivity(this)
        // This runs on every resume but only requests a token when none is stored yet.
        getFcmToken()
        if (isResumeReSet) {
            reConnectedWidget()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyLiveActivity(this)
    }

    //다시 연결하는 부분
    private fun reConnectedWidget() {
        setDrawLayout()
        setVpnStartBtn()
    }

    private fun setDrawLayout() {
        val ivHomeBtn = findViewById<ImageView>(id.iv_main_home_btn)!!
        ivHomeBtn.setOnClickListener {
            val drawerLayout = findViewById<DrawerLayout>(id.drawer)!!
            drawerLayout.openDrawer(Gravity.START)
        }
    }
    private fun setVpnStartBtn() {
        val ivVpnOn = findViewById<ImageView>(id.iv_main_vpn_on)!!
        ivVpnOn.setOnClickListener {
            // The on and off images swap visibility, so exactly one of them is shown after each
            // tap.
            val ivVpnOn = findViewById<ImageView>(id.iv_main_vpn_on)!!
            ivVpnOn.visibility = View.GONE

            val ivVpnOff = findViewById<ImageView>(id.iv_main_vpn_off)!!
            ivVpnOff.visibility = View.VISIBLE
        }

        val ivVpnOff = findViewById<ImageView>(id.iv_main_vpn_off)!!
        ivVpnOff.setOnClickListener {
            val ivVpnOff = findViewById<ImageView>(id.iv_main_vpn_off)!!
            ivVpnOff.visibility = View.GONE

            val ivVpnOn = findViewById<ImageView>(id.iv_main_vpn_on)!!
            ivVpnOn.visibility = View.VISIBLE
        }
    }


    private fun sendPushToken(pushToken:String) {
        val url = AppScheme.SendPushToken.URL
        val customVolleyResponse = object : CustomVolleyResponse() {
            override fun response(response:String) {
                val json = Gson().fromJson(response, SendPushTokenJson::class.java)
                // The token is stored only after the server reports success. After any failure the
                // preference stays empty, so the next resume tries again.
                if(json.isResult())
                {
                    AppPreference.setPushToken(m_Context, pushToken)
                }
            }

            // Errors are ignored here. Because nothing is saved, the next onResume fetches and
            // sends the token again.
            override fun error(volleyError:VolleyError) {
            }
        }
        val customVolley =
            CustomVolley(applicationContext, url, customVolleyResponse)
        customVolley.addParam(AppScheme.SendPushToken.Param.PUSH_TOKEN, pushToken.toString())
        customVolley.callRequest()
    }

    private fun getFcmToken() {
        // getPushToken must not return null, or this throws. An empty string means no token has
        // been registered yet.
        val pushToken = AppPreference.getPushToken(m_Context)!!
        if(TextUtils.isEmpty(pushToken)){
            FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener(OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        // A failed lookup sends nothing, and the empty preference makes the next
                        // resume retry.
                        Log.e("getInstanceId failed : " , task.exception.toString())
                        return@OnCompleteListener
                    }

                    // Get new Instance ID token
                    val token = task.result!!.token
                    sendPushToken(token)
                })
        }
    }
}
