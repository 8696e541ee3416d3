/*
 * Options screen with one switch for the mainland-China bypass preference. The switch starts from
 * the stored AppPreference value and writes each change straight back. Two fields track whether
 * the value now differs from the one shown on opening. Back navigation turns that into RESULT_OK
 * or RESULT_CANCELED for the launching activity. The home button is wired in onResume, only when
 * isResumeReSet() returns true.
 */
package com.github.shadowsocks.wpdnjs.activity.option

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import com.github.shadowsocks.R.id
import com.github.shadowsocks.wpdnjs.BaseNativeActivity
import com.github.shadowsocks.wpdnjs.data.AppPreference
import kr.one.vpn.android.R

class OptionActivity : BaseNativeActivity() {

    /**
     * Baseline read from AppPreference in setOptionBtn; every later switch change is compared
     * against it.
     */
    private var isInitCheckedByPassMainLandChina: Boolean = true
    private var isChangeCheckedByPassMainLandChina: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_option)

        // Live Activity 에 넣는다.
        addLiveActivity(this)

        setOptionBtn()
    }

    override fun onResume() {
        super.onResume()

        // Current Activity 에 넣는다.
        setCurrentActivity(this)
        // resume Result 조건
        if (isResumeReSet()) {
            // The home button listener is attached here only; when isResumeReSet() is false this
            // class leaves the button without one.
            reConnectedWidget()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Live Activity 에 뺀다.
        destroyLiveActivity(this)
    }

    override fun onBackPressed() {
        if (isChangeCheckedByPassMainLandChina) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    /**
     * reConnectedWidget
     *
     */
    private fun reConnectedWidget() {
        setBtn()
    }

    /**
     * setBtn
     *
     */
    private fun setBtn() {
        // Home button
        findViewById<ImageView>(id.iv_option_home_btn).setOnClickListener {
            // Goes through onBackPressed, so the home button reports the same OK/CANCELED result
            // as the back key.
            onBackPressed()
        }
    }

    /**
     * setOptionBtn
     *
     */
    private fun setOptionBtn() {

        isInitCheckedByPassMainLandChina = AppPreference.isByPassMainLandChina(this)
        findViewById<SwitchCompat>(id.sc_option_bypass_mainland_china).isChecked = isInitCheckedByPassMainLandChina
        findViewById<SwitchCompat>(id.sc_option_bypass_mainland_china).setOnCheckedChangeListener { buttonView, isChecked ->
            AppPreference.setByPassMainLandChina(this, isChecked)
            // Compared with the initial value, not toggled. Switching on then off again gives
            // false, so back returns RESULT_CANCELED even though the preference was written twice.
            isChangeCheckedByPassMainLandChina = isInitCheckedByPassMainLandChina != isChecked
        }
    }
}
