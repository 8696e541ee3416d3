/*
 * Shows a password-entry screen and registers it with the base activity's live-activity
 * bookkeeping on create, removing it on destroy. On each resume it marks itself as the current
 * activity and, only when isResumeReSet() returns true, attaches its listeners. The show/hide
 * button then switches the field's input type and the button icon together.
 */
package com.github.shadowsocks.wpdnjs.activity.findpw

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton

import com.github.shadowsocks.wpdnjs.BaseNativeActivity

import kr.one.vpn.android.R

class FindPwActivity : BaseNativeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_pw)

        // Paired with destroyLiveActivity in onDestroy, so this activity stays registered only
        // between create and destroy.
        addLiveActivity(this)
    }

    override fun onResume() {
        super.onResume()
        setCurrentActivity(this)
        // Listeners are wired only on this path, so the button does nothing until a resume where
        // this check passes.
        if(isResumeReSet()){
            reConnectedWidget()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyLiveActivity(this)
    }

    private fun reConnectedWidget(){
        setShowPwBtn()
    }

    private fun setShowPwBtn(){
        this.findViewById<EditText>(R.id.et_find_pw_input_password).addTextChangedListener( object: TextWatcher{
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        // Toggles the password field between masked and plain text
        this.findViewById<ImageButton>(R.id.btn_find_pw_password_show).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                // The check is exact equality, so any input type other than plain TYPE_CLASS_TEXT
                // goes to the else branch. For example, 0x81 (TYPE_CLASS_TEXT 0x1 plus
                // TYPE_TEXT_VARIATION_PASSWORD 0x80) becomes plain text.
                if( this@FindPwActivity.findViewById<EditText>(R.id.et_find_pw_input_password).inputType
                    == InputType.TYPE_CLASS_TEXT ){
                    // The two flags share no bits, so adding them gives the same value as OR-ing
                    // them: 0x81.
                    this@FindPwActivity.findViewById<EditText>(R.id.et_find_pw_input_password).inputType = InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD
                    // The masked field shows the show icon, and the plain field below shows the
                    // hide icon.
                    this@FindPwActivity.findViewById<ImageButton>(R.id.btn_find_pw_password_show).background = resources.getDrawable(R.drawable.ic_pass_show_24dp)
                }else {
                    this@FindPwActivity.findViewById<EditText>(R.id.et_find_pw_input_password).inputType = InputType.TYPE_CLASS_TEXT
                    this@FindPwActivity.findViewById<ImageButton>(R.id.btn_find_pw_password_show).background = resources.getDrawable(R.drawable.ic_pass_hide_24dp)
                }
                // This moves the caret to the end of the text after the type change, so typing
                // resumes there. With five characters entered, the caret goes to index 5.
                this@FindPwActivity.findViewById<EditText>(R.id.et_find_pw_input_password).
                setSelection(this@FindPwActivity.findViewById<EditText>(R.id.et_find_pw_input_password).text.length)
            }
        })
    }
}
