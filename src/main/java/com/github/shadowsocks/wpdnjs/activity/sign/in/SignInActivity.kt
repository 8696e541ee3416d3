/*
 * Sign-in screen: it collects an ID and password, checks that neither is empty, sends them through
 * CustomVolley, and on a success code stores the member index and session token before opening
 * MainActivity. The listeners are attached in reConnectedWidget, which runs on resume only when
 * the base class's isResumeReSet() returns true. The sign-up and password-reset links open web
 * pages through callMobileBrowser. The activity is added to the base class's live-activity list in
 * onCreate and removed from it in onDestroy, so those two calls must stay paired.
 */
package com.github.shadowsocks.wpdnjs.activity.sign.`in`

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.android.volley.VolleyError
import com.github.shadowsocks.MainActivity
import com.github.shadowsocks.wpdnjs.AppScheme
import com.github.shadowsocks.wpdnjs.BaseNativeActivity
import com.github.shadowsocks.wpdnjs.activity.sign.`in`.gson.signin.SignInGson
import com.github.shadowsocks.wpdnjs.comm.CommFunc
import com.github.shadowsocks.wpdnjs.data.AppPreference
import com.github.shadowsocks.wpdnjs.http.CustomVolley
import com.github.shadowsocks.wpdnjs.http.CustomVolleyResponse
import com.google.gson.Gson

import kr.one.vpn.android.R

class SignInActivity : BaseNativeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signin)

        addLiveActivity(this@SignInActivity)

    }

    override fun onResume() {
        super.onResume()
        setCurrentActivity(this@SignInActivity)

        // When isResumeReSet() returns false, no listeners are attached on this resume, and the
        // buttons keep whatever listeners they already had.
        if (isResumeReSet()) {
            reConnectedWidget()
        }

    }

    override fun onDestroy() {
        super.onDestroy()

        destroyLiveActivity(this@SignInActivity)
    }

    private fun reConnectedWidget() {
        setShowPwBtn()
        setBtnCallSignUp()
        setBtnRequestSignIn()
        setBackBtn()
        setFindPwBtn()
    }

    private fun setFindPwBtn() {
        findViewById<TextView>(R.id.tv_sign_in_find_pw_link).setOnClickListener {
            callMobileBrowser("https://www.service.example/Auth/memberPwWrite")
        }
    }

    private fun setBackBtn() {
        findViewById<ImageView>(R.id.btn_sign_in_back).setOnClickListener {
            finish()
        }
    }

    private fun setShowPwBtn() {

        findViewById<EditText>(R.id.et_sign_in_input_password).addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })

        // Toggles the password field between plain text and masked input
        findViewById<ImageButton>(R.id.btn_sign_in_password_show).setOnClickListener {
            // Only the exact value TYPE_CLASS_TEXT counts as visible. Any other inputType, such as
            // TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_PASSWORD, goes to the else branch, so a tap
            // on a masked field reveals its text.
            if(findViewById<EditText>(R.id.et_sign_in_input_password).inputType == InputType.TYPE_CLASS_TEXT)
            {
                findViewById<EditText>(R.id.et_sign_in_input_password).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                findViewById<ImageButton>(R.id.btn_sign_in_password_show).setBackground(resources.getDrawable(
                        R.drawable.ic_pass_show_24dp))
            }
            else
            {
                findViewById<EditText>(R.id.et_sign_in_input_password).inputType = InputType.TYPE_CLASS_TEXT
                findViewById<ImageButton>(R.id.btn_sign_in_password_show).setBackground(resources.getDrawable(
                        R.drawable.ic_pass_hide_24dp))
            }

            // Moves the cursor to the end after the input type changes. With 8 characters typed,
            // the selection is set to index 8.
            findViewById<EditText>(R.id.et_sign_in_input_password).setSelection(findViewById<EditText>(R.id.et_sign_in_input_password).text.length)

        }

    }

    private fun setBtnCallSignUp() {
        findViewById<TextView>(R.id.tv_btn_call_sign_up_activity).setOnClickListener {
            callMobileBrowser("https://www.service.example/Auth/memberWrite")
        }
    }

    private fun setBtnRequestSignIn() {
        findViewById<TextView>(R.id.btn_sign_in_request_sign_in).setOnClickListener {
            val inputId = findViewById<EditText>(R.id.et_sign_in_input_id).text.toString()

            // The ID is checked first. When it is empty, the password is never read and no request
            // is sent. TextUtils.isEmpty only checks length, so an ID of spaces passes.
            if (TextUtils.isEmpty(inputId))
            {
                CommFunc.AppControl.showSimpleAlert(m_Context, resources.getString(R.string.sign_in_alert_msg_please_input_id))
                // The field is made focusable in touch mode so that requestFocus can take effect
                // and the soft keyboard can open on it.
                findViewById<EditText>(R.id.et_sign_in_input_id).setFocusableInTouchMode(true)
                findViewById<EditText>(R.id.et_sign_in_input_id).requestFocus()
                (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(findViewById<EditText>(R.id.et_sign_in_input_id),0)
                return@setOnClickListener
            }

            val inputPw = findViewById<EditText>(R.id.et_sign_in_input_password).text.toString()

            if (TextUtils.isEmpty(inputPw))
            {
                CommFunc.AppControl.showSimpleAlert(m_Context, resources.getString(R.string.sign_in_alert_msg_please_input_pw))
                findViewById<EditText>(R.id.et_sign_in_input_password).setFocusableInTouchMode(true)
                findViewById<EditText>(R.id.et_sign_in_input_password).requestFocus()
                (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(findViewById<EditText>(R.id.et_sign_in_input_password),0)
                return@setOnClickListener
            }

            // This line is reached only when both fields are non-empty.
            requestSignIn(inputId,inputPw)

        }
    }

    private fun requestSignIn(id: String, password: String) {
        // The loading indicator stays up until response or error hides it. Both callbacks call
        // showLoading(false) first.
        showLoading(true)

        val callVolley = CustomVolley(m_Context, AppScheme.RequestSignIn.URL, object: CustomVolleyResponse{
            override fun response(response: String) {
                showLoading(false)
                val gson = Gson().fromJson(response, SignInGson::class.java)

                val resultCode = gson.code
                val resultData = gson.data

                // A success result acts only on codes S001 or S002. Any other success code just
                // hides the loading indicator and leaves the user on this screen.
                if (gson.isResult)
                {
                    if (resultCode == AppScheme.RequestSignIn.ResultValue.S001 || resultCode == AppScheme.RequestSignIn.ResultValue.S002)
                    {
                        // The !! operators throw a NullPointerException if the parsed data, login,
                        // memberIdx or sessionToken is missing from a success response.
                        val resultLoginIdx = resultData!!.login!!.memberIdx!!
                        val resultSessionToken = resultData.login!!.sessionToken!!

                        AppPreference.setLoginIdx(m_Context, resultLoginIdx)
                        AppPreference.setSessionToken(m_Context, resultSessionToken)
                        // Marks that the app has started before, after the login index and token
                        // are saved.
                        AppPreference.setIsFirstStart(m_Context, false)

                        startMainActivity()
                    }

                }
                else
                {
                    // For E002, E003 and E004 the server's userMsg is shown as an alert. E999 and
                    // any other failure code show nothing.
                    if (resultCode == AppScheme.RequestSignIn.ResultValue.E002 || resultCode == AppScheme.RequestSignIn.ResultValue.E003 || resultCode == AppScheme.RequestSignIn.ResultValue.E004)
                    {
                        val resultMsg = resultData!!.login!!.userMsg!!

                        CommFunc.AppControl.showSimpleAlert(m_Context, resultMsg)
                    }
                    else if (resultCode == AppScheme.RequestSignIn.ResultValue.E999)
                    {

                    }
                }
            }

            // A network or HTTP failure only hides the loading indicator. No message is shown, and
            // the entered values stay in the fields for a retry.
            override fun error(volleyError: VolleyError) {
                showLoading(false)

            }

        })

        // Both parameters must be added before callRequest sends the request.
        callVolley.addParam(AppScheme.RequestSignIn.Param.ID, id)
        callVolley.addParam(AppScheme.RequestSignIn.Param.PW, password)

        callVolley.callRequest()
    }

    private fun startMainActivity() {
        startActivity(Intent(m_Context, MainActivity::class.java))
        // Finishing removes the sign-in screen from the back stack, so pressing Back in
        // MainActivity does not return here.
        finish()
    }


}
