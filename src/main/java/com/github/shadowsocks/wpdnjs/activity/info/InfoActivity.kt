/*
 * Shows an info screen with a home button and a fixed version string. The activity registers with
 * the base class's live-activity tracking when created, leaves it when destroyed, and marks itself
 * current on each resume.
 */
package com.github.shadowsocks.wpdnjs.activity.info

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.github.shadowsocks.R.id
import com.github.shadowsocks.wpdnjs.BaseNativeActivity

import kr.one.vpn.android.R

class InfoActivity : BaseNativeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)
        addLiveActivity(this)
    }

    override fun onResume() {
        super.onResume()
        setCurrentActivity(this)
        // The widgets are wired only when isResumeReSet() returns true, so on other resumes the
        // home button gets no new handler and the version text is not set.
        if (isResumeReSet()) {
            reConnectedWidget()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyLiveActivity(this)
    }

    //다시 연결하는 부분
    private fun reConnectedWidget() {
        setBtn()
        setVersionCode()
    }

    private fun setBtn() {
        val ivHomeBtn = findViewById<ImageView>(id.iv_info_home_btn)
        ivHomeBtn.setOnClickListener {
            finish()
        }
    }

    private fun setVersionCode() {
        val tvVersionCode = findViewById<TextView>(id.tv_info_version_code)
        tvVersionCode.text = "1.0.6"
    }
}
