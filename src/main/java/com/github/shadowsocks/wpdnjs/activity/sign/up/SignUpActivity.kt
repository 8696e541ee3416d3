/*
 * Runs the sign-up screen: it collects an ID, password, country dial code, mobile number and SMS
 * code, and sends them to the server. The SMS-code button posts to the send-auth-code endpoint,
 * and a successful S001 reply leaves a server authcode in a field. The sign-up button then sends
 * that stored authcode together with the code the user typed. A successful sign-up saves the login
 * index and session token in AppPreference and replaces this screen with MainActivity. Listeners
 * are wired in onResume only when isResumeReSet() returns true, and the picker's listener keeps
 * selectCountryCode current for both requests.
 */
package com.github.shadowsocks.wpdnjs.activity.sign.up

import android.content.Context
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
import android.widget.LinearLayout
import android.widget.TextView

import com.android.volley.VolleyError
import com.github.shadowsocks.MainActivity
import com.github.shadowsocks.wpdnjs.AppScheme
import com.github.shadowsocks.wpdnjs.BaseNativeActivity
import com.github.shadowsocks.wpdnjs.activity.sign.`in`.SignInActivity
import com.github.shadowsocks.wpdnjs.activity.sign.up.gson.auth.RequestAuthSmsCode
import com.github.shadowsocks.wpdnjs.activity.sign.up.gson.signup.SignUpGson
import com.github.shadowsocks.wpdnjs.comm.CommFunc
import com.github.shadowsocks.wpdnjs.data.AppPreference
import com.github.shadowsocks.wpdnjs.http.CustomVolley
import com.github.shadowsocks.wpdnjs.http.CustomVolleyResponse
import com.google.gson.Gson
import com.hbb20.CountryCodePicker

import kr.one.vpn.android.R

/**
 * Base activity providing m_Context, showLoading, the live-activity registry and the resume reset
 * check used below.
 */
class SignUpActivity : BaseNativeActivity() {

    /**
     * Dial code sent with both requests; it changes only when the picker reports a country change,
     * so a user who never changes country sends 82.
     */
    var selectCountryCode : String = "82"
    /**
     * Stays empty until an S001 reply to the SMS-code request fills it, and is sent unchanged as
     * the AUTHCODE parameter on sign-up.
     */
    var authcode : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_signup)

        // Registered here and removed in onDestroy, so each instance is in the registry only while
        // it exists.
        addLiveActivity(this@SignUpActivity)
    }

    override fun onResume() {

        super.onResume()

        setCurrentActivity(this@SignUpActivity)

        // Widgets are wired on resume rather than in onCreate, and only when the base class asks
        // for a reset.
        if(isResumeReSet()){

            reConnectedWidget()
        }
    }

    override fun onDestroy() {

        super.onDestroy()

        destroyLiveActivity(this@SignUpActivity)
    }

    private fun reConnectedWidget(){

        // Reaching the sign-up screen clears the first-start flag in preferences.
        AppPreference.setIsFirstStart(m_Context, false)

        setCountryCodePicker()

        setShowPwBtn()

        setCallAuthCodeBtn()

        setBtnRequestSignUp()

        setBtnStartSignInActivity()

        setBackBtn()
    }

    private fun setBackBtn(){

        findViewById<ImageView>(R.id.btn_sign_up_back).setOnClickListener {

            finish()
        }
    }

    private fun setCountryCodePicker(){

        val ccpSignUp = findViewById<CountryCodePicker>(R.id.ccp_sign_up)

        ccpSignUp.setOnCountryChangeListener {

            val code = ccpSignUp.selectedCountryCode

            // Stored as the picker's code string for later requests, e.g. "1" after switching to a
            // country with that dial code.
            selectCountryCode= code
        }
    }

    private fun setShowPwBtn(){

        findViewById<EditText>(R.id.et_sign_up_input_password).addTextChangedListener(object : TextWatcher{

            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        // toggles the password field between plain text and hidden password input
        findViewById<ImageButton>(R.id.btn_password_show).setOnClickListener {

            // The check compares the exact inputType value, so any value other than
            // TYPE_CLASS_TEXT takes the else branch.
            val inputType = findViewById<EditText>(R.id.et_sign_up_input_password).inputType

            if(inputType == InputType.TYPE_CLASS_TEXT){

                // A plain-text field becomes a password field, and the icon switches to the show
                // image to offer revealing it again.
                findViewById<EditText>(R.id.et_sign_up_input_password).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

                findViewById<ImageButton>(R.id.btn_password_show).background = resources.getDrawable(R.drawable.ic_pass_show_24dp)

            }else{

                findViewById<EditText>(R.id.et_sign_up_input_password).inputType = InputType.TYPE_CLASS_TEXT

                findViewById<ImageButton>(R.id.btn_password_show).background = resources.getDrawable(R.drawable.ic_pass_hide_24dp)
            }

            // Changing inputType can move the cursor, so it is put back at the end of the current
            // text.
            findViewById<EditText>(R.id.et_sign_up_input_password).setSelection(findViewById<EditText>(R.id.et_sign_up_input_password).text.length)
        }
    }

    private fun setCallAuthCodeBtn(){

        findViewById<LinearLayout>(R.id.btn_sign_up_call_auth_code).setOnClickListener {

            // The only check is that the field is not empty; the raw text goes to the server
            // without formatting.
            val mobileNumber = findViewById<EditText>(R.id.et_sign_up_input_mobile_number).text.toString()

            if(TextUtils.isEmpty(mobileNumber)){

                CommFunc.AppControl.showSimpleAlert(m_Context, resources.getString(R.string.sign_up_alert_msg_please_input_mobile_number))

                return@setOnClickListener
            }

            // Uses the dial code chosen at click time, which may differ from the one sent later
            // with the sign-up request.
            requestSignUpSmsCode(selectCountryCode, mobileNumber)
        }
    }

    private fun requestSignUpSmsCode(country_code : String, phone : String){

        // The loading indicator is hidden in both the response and error callbacks, so it never
        // stays up after a reply.
        showLoading(true)

        val customVolley = CustomVolley(m_Context, AppScheme.JoinSendAuthCode.URL, object : CustomVolleyResponse{

            override fun response(response: String) {

                showLoading(false)

                val dataModel = Gson().fromJson<RequestAuthSmsCode>(response, RequestAuthSmsCode::class.java)

                val code = dataModel.code

                val msg = dataModel.msg

                // The server message is shown whenever it is non-empty, whatever the result or
                // code.
                if(!TextUtils.isEmpty(msg)){

                    CommFunc.AppControl.showSimpleAlert(m_Context, msg!!)
                }

                val data = dataModel.data

                if(dataModel.isResult){

                    // Only S001 stores the authcode; data and authcode are force-unwrapped, so a
                    // missing one throws NullPointerException.
                    if(code == AppScheme.JoinSendAuthCode.ResultValue.S001){

                        authcode = data!!.authcode!!
                    }

                }else{

                    if(code == AppScheme.JoinSendAuthCode.ResultValue.E999){

                    }
                }
            }

            override fun error(error: VolleyError) {

                showLoading(false)
            }
        })

        // Sends the dial code, the fixed SIGNUP usage kind and the phone number.
        customVolley.addParam(AppScheme.JoinSendAuthCode.Param.MOBILE_COUNTRY_DIAL, country_code)
        customVolley.addParam(AppScheme.JoinSendAuthCode.Param.USAGE_KIND, AppScheme.JoinSendAuthCode.DefaultValue.SIGNUP)
        customVolley.addParam(AppScheme.JoinSendAuthCode.Param.MOBILE_NUMBER, phone)

        customVolley.callRequest()
    }

    private fun setBtnRequestSignUp(){

        findViewById<TextView>(R.id.btn_sign_up_request_sign_up).setOnClickListener {

            // Fields are checked in order ID, password, mobile number, auth code; the first empty
            // one shows an alert, takes focus with the keyboard, and stops the click.
            val id = findViewById<EditText>(R.id.et_sign_up_input_id).text.toString()

            if(TextUtils.isEmpty(id)){

                CommFunc.AppControl.showSimpleAlert(m_Context, resources.getString(R.string.sign_up_alert_msg_please_input_id))

                // Making the field focusable in touch mode first lets requestFocus succeed on a
                // touch device before the keyboard is requested.
                findViewById<EditText>(R.id.et_sign_up_input_id).isFocusableInTouchMode = true

                findViewById<EditText>(R.id.et_sign_up_input_id).requestFocus()

                val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                // A flags value of 0 asks for the keyboard with no extra options.
                manager.showSoftInput(findViewById<EditText>(R.id.et_sign_up_input_id), 0)

                return@setOnClickListener
            }

            val pw = findViewById<EditText>(R.id.et_sign_up_input_password).text.toString()

            if(TextUtils.isEmpty(pw)){

                CommFunc.AppControl.showSimpleAlert(m_Context, resources.getString(R.string.sign_up_alert_msg_please_input_pw))

                findViewById<EditText>(R.id.et_sign_up_input_password).isFocusableInTouchMode = true

                findViewById<EditText>(R.id.et_sign_up_input_password).requestFocus()

                val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                manager.showSoftInput(findViewById<EditText>(R.id.et_sign_up_input_password), 0)

                return@setOnClickListener
            }

            val mobileNumber = findViewById<EditText>(R.id.et_sign_up_input_mobile_number).text.toString()

            if(TextUtils.isEmpty(mobileNumber)){

                CommFunc.AppControl.showSimpleAlert(m_Context, resources.getString(R.string.sign_up_alert_msg_please_input_mobile_number))

                findViewById<EditText>(R.id.et_sign_up_input_mobile_number).isFocusableInTouchMode = true

                findViewById<EditText>(R.id.et_sign_up_input_mobile_number).requestFocus()

                val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                manager.showSoftInput(findViewById<EditText>(R.id.et_sign_up_input_mobile_number), 0)

                return@setOnClickListener
            }

            val authCode = findViewById<EditText>(R.id.et_sign_up_input_auth_code).text.toString()

            if(TextUtils.isEmpty(authCode)){

                CommFunc.AppControl.showSimpleAlert(m_Context, resources.getString(R.string.sign_up_alert_msg_please_input_auth_code))

                findViewById<EditText>(R.id.et_sign_up_input_auth_code).isFocusableInTouchMode = true

                findViewById<EditText>(R.id.et_sign_up_input_auth_code).requestFocus()

                val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                manager.showSoftInput(findViewById<EditText>(R.id.et_sign_up_input_auth_code), 0)

                return@setOnClickListener
            }

            // All four fields are non-empty here; the dial code and the stored authcode come from
            // fields, not from inputs.
            callRequestSignUp(id, pw, selectCountryCode, mobileNumber, authCode)
        }
    }

    private fun setBtnStartSignInActivity(){

        findViewById<TextView>(R.id.tv_btn_call_sign_in_activity).setOnClickListener {

            startSignInActivity()
        }
    }

    private fun callRequestSignUp(id : String, pw : String, mobile_country_dial : String, mobile_number : String, sms_authcode : String){

        // Unlike the SMS request, no loading indicator is shown, and the error callback does
        // nothing.
        val customVolley = CustomVolley(m_Context, AppScheme.JoinMember.URL, object : CustomVolleyResponse{

            override fun response(response: String) {

                val dataModel = Gson().fromJson<SignUpGson>(response, SignUpGson::class.java)

                val code = dataModel.code

                val msg = dataModel.msg

                // Success needs both the result flag and code S001; any other successful code only
                // shows the message.
                if(dataModel.isResult){

                    if(code == AppScheme.JoinMember.ResultValue.S001){

                        val data = dataModel.data

                        // Both data and sessionToken are force-unwrapped, so an S001 reply without
                        // them throws instead of logging in.
                        val loginIdx = data!!.loginIdx

                        val session_token = dataModel.data!!.sessionToken!!

                        // The login index is stored as text via toString, e.g. 42 becomes "42".
                        AppPreference.setLoginIdx(m_Context, loginIdx.toString())

                        AppPreference.setSessionToken(m_Context, session_token)

                        // Called before the message below, so an alert may be shown on an activity
                        // that is already finishing.
                        startMainActivity()
                    }

                }else{

                    // E502 moves focus to the mobile number field without opening the keyboard,
                    // while the server message below explains the error.
                    if(code == AppScheme.JoinMember.ResultValue.E502){

                        findViewById<EditText>(R.id.et_sign_up_input_mobile_number).isFocusableInTouchMode = true

                        findViewById<EditText>(R.id.et_sign_up_input_mobile_number).requestFocus()

                    }else if(code == AppScheme.JoinMember.ResultValue.E999){

                    }
                }

                // Runs after every branch, so success and failure replies both surface their
                // message.
                if(!TextUtils.isEmpty(msg)){

                    CommFunc.AppControl.showSimpleAlert(m_Context, msg!!)
                }
            }

            override fun error(error: VolleyError) {

            }
        })

        customVolley.addParam(AppScheme.JoinMember.Param.MemberId, id)
        customVolley.addParam(AppScheme.JoinMember.Param.PW, pw)
        customVolley.addParam(AppScheme.JoinMember.Param.MOBILE_COUNTRY_DIAL, mobile_country_dial)
        customVolley.addParam(AppScheme.JoinMember.Param.MOBILE_NUMBER, mobile_number)
        customVolley.addParam(AppScheme.JoinMember.Param.SMS_AUTHCODE, sms_authcode)
        // Sent alongside the user-typed SMS code; it is whatever the last S001 reply stored, or
        // empty if none came.
        customVolley.addParam(AppScheme.JoinMember.Param.AUTHCODE, authcode)
        // Marks the request as a sign-up, the same usage kind sent with the SMS-code request.
        customVolley.addParam(AppScheme.JoinMember.Param.USAGE_KIND, AppScheme.JoinMember.DefaultValue.SIGNUP)

        customVolley.callRequest()
    }

    private fun startSignInActivity(){

        // Finishing after the start removes sign-up from the back stack, so Back from sign-in does
        // not return here.
        val intent = Intent(m_Context, SignInActivity::class.java)

        startActivity(intent)

        finish()
    }

    private fun startMainActivity(){

        // Finishing after the start removes sign-up from the back stack, so Back from the main
        // screen does not reopen the form.
        val intent = Intent(m_Context, MainActivity::class.java)

        startActivity(intent)

        finish()
    }
}
