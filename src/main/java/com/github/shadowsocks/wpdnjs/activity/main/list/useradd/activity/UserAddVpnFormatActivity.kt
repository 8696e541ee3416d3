/*
 * Shows a form for adding a new VPN server entry or editing an existing one, with fields for
 * title, IP, port, password and method. onCreate reads a UserAddFormatModeDTO from the launching
 * intent, and its isModify flag decides the mode. onResume then labels the screen, prefills the
 * fields and wires the buttons. Tapping the save button validates the fields and asks for
 * confirmation. A worker thread then either updates the stored row with the DTO's id or inserts a
 * new row, and closes the screen.
 */
package com.github.shadowsocks.wpdnjs.activity.main.list.useradd.activity

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.github.shadowsocks.wpdnjs.BaseNativeActivity
import com.github.shadowsocks.wpdnjs.activity.main.list.useradd.activity.data.UserAddFormatModeDTO
import com.github.shadowsocks.wpdnjs.comm.CommFunc.AppControl
import com.github.shadowsocks.wpdnjs.room.AppRoomDatabase
import com.github.shadowsocks.wpdnjs.room.vpn.dao.VpnServerDao
import com.github.shadowsocks.wpdnjs.room.vpn.entity.VpnServerEntity

import kr.one.vpn.android.R

class UserAddVpnFormatActivity : BaseNativeActivity(), View.OnClickListener
{
    // Set once in setFormatMode during onCreate. setUi reads it to prefill the fields in modify
    // mode, and setModifyVpnInfo reads its id to find the row to change. It is lateinit, so
    // reading it before onCreate throws.
    private lateinit var userAddFormatModeDTO : UserAddFormatModeDTO
    // Chooses the screen title and button text, whether the fields are prefilled, which
    // confirmation message is shown, and whether saving updates a row or inserts one.
    private var isModifyMode : Boolean = false

    // Id used by the next insert. setAddVpnInfo overwrites it from the last stored row before
    // inserting, so this starting value is used only when that lookup returns null.
    var saveId = 90000L

    companion object {}

    // Handles only the save button; the back and password buttons have their own listeners.
    // Validation runs before any dialog, so the confirmation appears only when every field passes.
    override fun onClick(v: View?)
    {
        if(v != null)
        {
            if(v.id == R.id.btn_user_add_vpn_format_modify)
            {
                ///Valid............
                if(!checkEmptyEditText())
                {
                    return;
                }

                // In both branches the database work starts only from the dialog's OK button.
                // Cancel has an empty listener, so the dialog closes and nothing is written.
                if(isModifyMode)
                {
                    AppControl.show2BtnAlert(m_Context
                        , resources.getString(R.string.vpn_list_user_add_format_msg_ask_modify)
                        , resources.getString(R.string.ok)
                        , object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int)
                            {
                                ///Modify...............
                                setModifyVpnInfo();
                            }
                        },
                        resources.getString(R.string.cancel)
                        , object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {}
                        })
                }
                else
                {
                    AppControl.show2BtnAlert(m_Context
                        , resources.getString(R.string.vpn_list_user_add_format_msg_ask_add)
                        , resources.getString(R.string.ok)
                        , object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int)
                            {
                                ///ADD...............
                                setAddVpnInfo();
                            }
                        },
                        resources.getString(R.string.cancel)
                        , object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {}
                        })
                }
            }
        }
    }

    // Fields are checked in a fixed order: title, ip, port, pw, method. The check stops at the
    // first empty one, shows its alert and focuses it. Only an empty length fails, so text made
    // only of spaces passes; the port also fails when it is not a whole number that fits an Int.
    private fun checkEmptyEditText() : Boolean
    {
        val et_title = findViewById<EditText>(R.id.et_user_add_vpn_format_input_title)
        if(TextUtils.isEmpty(et_title.text.toString()))
        {
            AppControl.showSimpleAlert(m_Context
                , resources.getString(R.string.vpn_list_user_add_format_alert_please_insert_title))
            setFocusByEditText(findViewById<EditText>(R.id.et_user_add_vpn_format_input_title));
            return false
        }

        val et_ip = findViewById<EditText>(R.id.et_user_add_vpn_format_input_ip)
        if(TextUtils.isEmpty(et_ip.text.toString()))
        {
            AppControl.showSimpleAlert(m_Context
                , resources.getString(R.string.vpn_list_user_add_format_alert_please_insert_ip))
            setFocusByEditText(findViewById<EditText>(R.id.et_user_add_vpn_format_input_ip));
            return false
        }

        val et_port = findViewById<EditText>(R.id.et_user_add_vpn_format_input_port)
        // For example, "8388" passes, while "80a" or "99999999999" fail here and show the port
        // alert.
        if(TextUtils.isEmpty(et_port.text.toString()) || et_port.text.toString().toIntOrNull() == null)
        {
            AppControl.showSimpleAlert(m_Context
                , resources.getString(R.string.vpn_list_user_add_format_alert_please_insert_port))
            setFocusByEditText(findViewById<EditText>(R.id.et_user_add_vpn_format_input_port));
            return false
        }

        val et_pw = findViewById<EditText>(R.id.et_user_add_vpn_format_input_pw)
        if(TextUtils.isEmpty(et_pw.text.toString()))
        {
            AppControl.showSimpleAlert(m_Context
                , resources.getString(R.string.vpn_list_user_add_format_alert_please_insert_pw))
            setFocusByEditText(findViewById<EditText>(R.id.et_user_add_vpn_format_input_pw));
            return false
        }

        val et_method = findViewById<EditText>(R.id.et_user_add_vpn_format_input_method)
        if(TextUtils.isEmpty(et_method.text.toString()))
        {
            AppControl.showSimpleAlert(m_Context
                , resources.getString(R.string.vpn_list_user_add_format_alert_please_insert_method))
            setFocusByEditText(findViewById<EditText>(R.id.et_user_add_vpn_format_input_method));
            return false
        }

        return true
    }

    // Loads the stored row by the DTO's id and overwrites its five user fields with the current
    // inputs. Columns the form does not show keep their stored values. It then updates the row and
    // closes the screen. The work runs on a new thread, because Room by default rejects database
    // calls on the main thread.
    private fun setModifyVpnInfo()
    {
        object : Thread()
        {
            override fun run()
            {
                // Throws if the DTO was built without an id, so modify mode needs a DTO that
                // carries the row's id.
                val id = userAddFormatModeDTO.id!!
                val db: AppRoomDatabase = AppRoomDatabase.getInstance(m_Context)!!
                val dao: VpnServerDao = db.vpnServerDao()

                val vpnServer = dao.selectByDId(id)

                val et_title = findViewById<EditText>(R.id.et_user_add_vpn_format_input_title)
                vpnServer.title = et_title.text.toString()
                val et_ip = findViewById<EditText>(R.id.et_user_add_vpn_format_input_ip)
                vpnServer.ip = et_ip.text.toString()
                val et_port = findViewById<EditText>(R.id.et_user_add_vpn_format_input_port)
                // toInt relies on checkEmptyEditText having already rejected any text that
                // toIntOrNull cannot parse.
                vpnServer.port = et_port.text.toString().toInt()
                val et_pw = findViewById<EditText>(R.id.et_user_add_vpn_format_input_pw)
                vpnServer.password = et_pw.text.toString()
                val et_method = findViewById<EditText>(R.id.et_user_add_vpn_format_input_method)
                vpnServer.method = et_method.text.toString()

                dao.update(vpnServer)

                finish()
            }
        }.start()
    }

    // Builds a new VpnServerEntity from the five inputs, inserts it on a background thread and
    // then closes the screen. The id lookup and the insert are separate calls, so the new id is
    // computed just before the write.
    private fun setAddVpnInfo()
    {
        object : Thread()
        {
            override fun run()
            {
                val db: AppRoomDatabase = AppRoomDatabase.getInstance(m_Context)!!
                // The new id is the last user-added id + 1. For example, a last id of 90005 gives
                // 90006. With no user-added rows, saveId stays 90000.
                val lastEntity = db.vpnServerDao().getByLastId()

                if(lastEntity != null)
                {
                    saveId = lastEntity.id + 1
                }

                val et_title = findViewById<EditText>(R.id.et_user_add_vpn_format_input_title)
                val saveTitle = et_title.text.toString()

                val et_ip = findViewById<EditText>(R.id.et_user_add_vpn_format_input_ip)
                val saveIp = et_ip.text.toString()

                val et_port = findViewById<EditText>(R.id.et_user_add_vpn_format_input_port)
                // toInt here relies on the same earlier port check that setModifyVpnInfo depends
                // on.
                val savePort = et_port.text.toString().toInt()

                val et_pw = findViewById<EditText>(R.id.et_user_add_vpn_format_input_pw)
                val savePw = et_pw.text.toString()

                val et_method = findViewById<EditText>(R.id.et_user_add_vpn_format_input_method)
                val saveMethod = et_method.text.toString()

                // The five form values go into positions four to eight of the constructor, after
                // saveId. The remaining arguments are the same fixed values for every insert.
                db.vpnServerDao()
                        .insert(
                            VpnServerEntity(saveId,
                                                true,
                                                "",
                                          saveTitle,
                                                       saveIp,
                                                       savePort,
                                                       savePw,
                                                       saveMethod,
                                                       1000000
                            )
                        )

                finish()
            }
        }.start()
    }

    // setFormatMode must run here, before onResume calls setUi, because setUi reads both
    // isModifyMode and the DTO. Android calls onCreate before onResume.
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        addLiveActivity(this)

        setContentView(R.layout.activity_user_add_vpn_format)
        setFormatMode()
    }

    private fun setFormatMode()
    {
        // Throws if the intent has no parcelable under "format_mode_data" or if its isModify is
        // null. Any caller must supply both.
        userAddFormatModeDTO = getIntent().getParcelableExtra<UserAddFormatModeDTO>("format_mode_data")!!

        isModifyMode = userAddFormatModeDTO.isModify!!
    }

    override fun onResume()
    {
        super.onResume()
        setCurrentActivity(this)

        // The listeners and the prefilled text are applied only when BaseNativeActivity's
        // isResumeReSet returns true for this resume.
        if(isResumeReSet())
        {
            reConnectedWidget();
        }
    }

    override fun onDestroy()
    {
        super.onDestroy()
        destroyLiveActivity(this)
    }

    // Groups the widget setup that onResume repeats: first the labels, prefill and buttons, then
    // the password visibility toggle.
    private fun reConnectedWidget()
    {
        setUi()
        setShowPwBtn()
    }

    private fun setUi()
    {
        findViewById<ImageView>(R.id.btn_user_add_vpn_back).setOnClickListener(
            object : View.OnClickListener
            {
                override fun onClick(v: View?)
                {
                    finish()
                }
            })

        if(isModifyMode)
        {
            findViewById<TextView>(R.id.tv_user_add_vpn_format_title)
                .setText(resources.getString(R.string.vpn_list_user_add_format_modify_title))
            findViewById<AppCompatButton>(R.id.btn_user_add_vpn_format_modify)
                .setText(resources.getString(R.string.vpn_list_user_add_format_modify_btn_title))

            // Copies the DTO's values into the inputs. The port is an Int, so it is turned into
            // text first; for example, 8388 becomes "8388".
            findViewById<EditText>(R.id.et_user_add_vpn_format_input_title).setText(userAddFormatModeDTO.title)
            findViewById<EditText>(R.id.et_user_add_vpn_format_input_ip).setText(userAddFormatModeDTO.ip)
            findViewById<EditText>(R.id.et_user_add_vpn_format_input_port).setText(userAddFormatModeDTO.port.toString())
            findViewById<EditText>(R.id.et_user_add_vpn_format_input_pw).setText(userAddFormatModeDTO.pw)
            findViewById<EditText>(R.id.et_user_add_vpn_format_input_method).setText(userAddFormatModeDTO.method)

        }
        else
        {
            findViewById<TextView>(R.id.tv_user_add_vpn_format_title).setText(resources.getString(R.string.vpn_list_user_add_format_add_title))
            findViewById<AppCompatButton>(R.id.btn_user_add_vpn_format_modify).setText(resources.getString(R.string.vpn_list_user_add_format_add_btn_title))
        }

        // The same button serves both modes. Only its text differs, and onClick branches on
        // isModifyMode.
        findViewById<AppCompatButton>(R.id.btn_user_add_vpn_format_modify).setOnClickListener(this)

        // The default method only applies to a new entry; modify mode keeps the stored one
        if(!isModifyMode)
        {
            setAddModeInitText()
        }
    }

    // Runs whenever setUi runs in add mode, so each run replaces whatever method is in the field
    // with this default.
    private fun setAddModeInitText()
    {
        findViewById<EditText>(R.id.et_user_add_vpn_format_input_method).setText("aes-256-cfb");
    }

    private fun setShowPwBtn()
    {
        findViewById<EditText>(R.id.et_user_add_vpn_format_input_pw).addTextChangedListener(object : TextWatcher
        {
            override fun afterTextChanged(s: Editable)
            {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int)
            {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
            {

            }
        })
        // The icon tracks the new state. Masking the password shows ic_pass_show_24dp, and
        // revealing it shows ic_pass_hide_24dp.
        findViewById<ImageButton>(R.id.btn_user_add_vpn_format_password_show).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                // TYPE_CLASS_TEXT alone shows the text; with TYPE_TEXT_VARIATION_PASSWORD it is
                // masked. Any other type, including the layout's starting type, goes to the else
                // branch, so that tap switches to visible text.
                if( findViewById<EditText>(R.id.et_user_add_vpn_format_input_pw).getInputType() == InputType.TYPE_CLASS_TEXT)
                {
                    findViewById<EditText>(R.id.et_user_add_vpn_format_input_pw).setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    findViewById<ImageButton>(R.id.btn_user_add_vpn_format_password_show).setBackground(resources.getDrawable(R.drawable.ic_pass_show_24dp))
                }
                else
                {
                    findViewById<EditText>(R.id.et_user_add_vpn_format_input_pw).setInputType(InputType.TYPE_CLASS_TEXT)
                    findViewById<ImageButton>(R.id.btn_user_add_vpn_format_password_show).setBackground(resources.getDrawable(R.drawable.ic_pass_hide_24dp))
                }

                // Changing the input type can move the cursor, so it is set back after the last
                // character of the password.
                findViewById<EditText>(R.id.et_user_add_vpn_format_input_pw).setSelection(findViewById<EditText>(R.id.et_user_add_vpn_format_input_pw).getText().length)
            }
        })
    }
}
