/*
 * Shows the splash screen and sends a version-check request. From the answer it either shows an
 * update dialog or routes to sign-in or the main screen. When isResumeReSet allows it, each resume
 * sends that request and starts a timer that reveals a QR camera button after seven seconds. The
 * timer is shared state: each resume replaces it and onDestroy cancels it.
 */
package com.github.shadowsocks.wpdnjs.activity.splash

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View

import com.android.volley.VolleyError
import com.github.shadowsocks.MainActivity
import com.github.shadowsocks.wpdnjs.AppScheme.VersionCheck
import com.github.shadowsocks.wpdnjs.BaseNativeActivity
import com.github.shadowsocks.wpdnjs.activity.sign.`in`.SignInActivity
import com.github.shadowsocks.wpdnjs.activity.splash.gson.versioncheck.VersionCheckGson
import com.github.shadowsocks.wpdnjs.comm.CommFunc.AppControl
import com.github.shadowsocks.wpdnjs.data.AppPreference
import com.github.shadowsocks.wpdnjs.http.CustomVolley
import com.github.shadowsocks.wpdnjs.http.CustomVolleyResponse
import com.google.gson.Gson

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_splash.*

import kr.one.vpn.android.R

class SplashActivity : BaseNativeActivity() {
    private var timer: Timer? = null
    /**
     * Delay in seconds before the QR camera button appears; scheduling multiplies it by 1000, so 7
     * gives 7000 ms.
     */
    private val showBtnTime: Long = 7; // 7초

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        addLiveActivity(this)
    }

    override fun onResume() {
        super.onResume()

        setCurrentActivity(this)
        if (isResumeReSet()) reConnectedWidget()
    }

    public override fun onDestroy() {
        super.onDestroy()
        destroyLiveActivity(this)
        // Cancelling discards a pending task, so it cannot touch the views after the activity is
        // destroyed.
        timer?.cancel()
    }

    /**
     * widget 초기화
     */
    private fun reConnectedWidget() {
        checkVersion()
        startShowQrCameraBtn()
    }

    /**
     * 버전 체크
     */
    private fun checkVersion() {
        CustomVolley(m_Context, VersionCheck.URL, object : CustomVolleyResponse {
            override fun response(response: String) {
                val gson = Gson().fromJson(response, VersionCheckGson::class.java)
                val code = gson.code

                // A false isResult skips the update check and goes straight to startApp.
                if (gson.isResult) {
                    if (code == VersionCheck.ResultValue.S001) {
                        // The update fields are read with !!, so a success reply that lacks data,
                        // update or updateType throws here.
                        val data = gson.data!!
                        val update = data.update!!

                        val updateType = update.updateType
                        val updateUrl = update.updateUrl
                        val updateMsg = update.updateMsg

                        showUpdateMsg(updateMsg, updateUrl, updateType!!)
                    }
                } else {
                    // 에러처리
                    startApp()
                }
            }

            override fun error(error: VolleyError) {
            }
        }).callRequest()
    }

    /**
     * @param updateMsg
     * @param updateUrl
     * @param updateType
     */
    private fun showUpdateMsg(updateMsg: String?, updateUrl: String?, updateType: String) {
        // NONE continues at once. Any other type shows a two-button alert, where OK passes
        // updateUrl (non-null asserted) to callHttpUrl. Cancel continues for RECOM, closes the
        // splash for FORCE and does nothing for other types.
        if (updateType == "NONE") startApp()
        else AppControl.show2BtnAlert(m_Context, updateMsg.orEmpty(), getString(R.string.ok),
                DialogInterface.OnClickListener { _, _ -> AppControl.callHttpUrl(m_Context, updateUrl!!) },
                getString(R.string.cancel), DialogInterface.OnClickListener { _, _ ->
            when (updateType) {
                "RECOM" -> startApp()
                "FORCE" -> finish()
            }
        })
    }

    /**
     * SharedPreferenced 값을 통해 App 시작
     */
    private fun startApp() {
        // A null first-start flag throws here because of !!.
        val isFirstStart = AppPreference.isFirstStart(m_Context)!!

        if (isFirstStart) {
            // BASE: first start
            startActivity(Intent(m_Context, SignInActivity::class.java))
        } else { // BASE: 2 start or more..
            val loginIdx = AppPreference.getLoginIdx(m_Context)
            val sessionToken = AppPreference.getSessionToken(m_Context)

            // Sign-in opens only when both the login index and the session token are empty, so an
            // empty index with a stored token still opens MainActivity.
            if (TextUtils.isEmpty(loginIdx) && TextUtils.isEmpty(sessionToken)) {
                // BASE: login 여부 확인용
                startActivity(Intent(m_Context, SignInActivity::class.java))
            } else {
                startActivity(Intent(m_Context, MainActivity::class.java))
            }
        }

        // Finishing removes the splash, so pressing back on the next screen does not return here.
        finish()
    }

    /**
     * 카메라 버튼 show 타이머
     */
    private fun startShowQrCameraBtn() {
        // A timer from an earlier resume is cancelled, so only one is ever waiting.
        timer?.cancel()
        timer = Timer()
        val timerTask = object : TimerTask() {
            override fun run() {
                showQrCameraBtn() // show btn
            }
        }

        // It is scheduled without a period, so showQrCameraBtn runs once per timer.
        timer?.schedule(timerTask, showBtnTime * 1000)
    }

    /**
     * qr 촬영 버튼 show
     */
    private fun showQrCameraBtn() {
        // TimerTask.run executes on the Timer's own thread, and views may only change on the main
        // thread, so the work is posted to a Handler on the main looper.
        val mainHandler = Handler(Looper.getMainLooper())

        val myRunnable = object : Runnable {
            override fun run() {
                btn_splash_change_base_url.visibility = View.VISIBLE
                btn_splash_change_base_url.setOnClickListener {
                    startQrCamera(resources.getString(R.string.tip_qr_camera_activity))
                }
            }
        }

        mainHandler.post(myRunnable)
    }
}
