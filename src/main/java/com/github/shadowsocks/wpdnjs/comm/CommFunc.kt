/*
 * Gathers UI and system helpers in nested singletons: AppControl shows toasts and alert dialogs
 * and starts other activities, Util checks whether a package is installed, and DataControl clears
 * WebView cookies. The outer object keeps the Application in a lateinit field that
 * initApplicationContext fills. That call must come before clearCookie runs on devices below API
 * 22, or reading the field throws. Every dialog helper calls setCancelable(false), so the dialog
 * closes only through one of its buttons. The input dialogs hand the typed text back through
 * AlertInputTextListener when the positive button is pressed.
 */
package com.github.shadowsocks.wpdnjs.comm

import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import kr.one.vpn.android.R

object CommFunc {
    @JvmStatic
    lateinit var application: Application

    @JvmStatic
    fun initApplicationContext(application: Application) {
        this.application = application
    }

    object AppControl {

        /**
         * Callback for the input dialogs: inputText receives the EditText contents only from the
         * positive button, never when the user cancels.
         */
        interface AlertInputTextListener {
            fun inputText(text: String)
        }

        fun amToast(context: Context, strMessage: String, duration: Int) {
            // Only LENGTH_SHORT gives a short toast; any other value, such as LENGTH_LONG, gives a
            // long one.
            if (duration == Toast.LENGTH_SHORT) {
                Toast.makeText(context, strMessage, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, strMessage, Toast.LENGTH_LONG).show()
            }
        }

        /**
         * The OK button has a null listener, so pressing it only closes the dialog. Its label
         * comes from the ok string resource.
         */
        fun showSimpleAlert(currentContext: Context, strMsg: String) {
            val builder = AlertDialog.Builder(currentContext)
            builder.setCancelable(false)
            builder.setMessage(strMsg)
            builder.setPositiveButton(currentContext.getString(R.string.ok), null)
            builder.show()
        }

        fun show1BtnAlert(
            currentContext: Context,
            strMsg: String,
            strBtnTitle: String,
            positiveListener: (DialogInterface, Int) -> Unit
        ) {
            val builder = AlertDialog.Builder(currentContext)
            builder.setCancelable(false)
            builder.setMessage(strMsg)
            // The Kotlin function is wrapped in a click listener that passes on the dialog and the
            // button index unchanged.
            builder.setPositiveButton(strBtnTitle) { dialogInterface, i ->
                positiveListener(
                    dialogInterface,
                    i
                )
            }
            builder.show()
        }

        fun show2BtnAlert(
            currentContext: Context,
            strMsg: String,
            strPositiveBtnTitle: String,
            positiveListener: DialogInterface.OnClickListener,
            strNegativeBtnTitle: String,
            negativeListener: DialogInterface.OnClickListener
        ): AlertDialog.Builder {
            val builder = AlertDialog.Builder(currentContext)
            builder.setCancelable(false)
            builder.setMessage(strMsg)
            builder.setPositiveButton(strPositiveBtnTitle, positiveListener)
            builder.setNegativeButton(strNegativeBtnTitle, negativeListener)
            builder.show()
            // The builder is returned after show() has already opened one dialog; calling show()
            // on it again builds and opens a second dialog rather than reopening this one.
            return builder
        }

        /**
         * Url을 호출하는 것.
         * @param context
         * @param strUrl
         */
        fun callHttpUrl(context: Context, strUrl: String) {
            val uri = Uri.parse(strUrl)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application, start
            // the viewer; without the flag, startActivity from such a context throws. No handler
            // is checked for first, so a URI that no app can open makes startActivity throw
            // ActivityNotFoundException.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        fun getInputTextAlert(
            context: Context, strTitle: String, strMsg: String,
            strPositBtnTitle: String, strNegativeBtnTitle: String,
            listener: AlertInputTextListener
        ) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(strTitle)
            builder.setMessage(strMsg)
            val inflater = LayoutInflater.from(context)
            val inputView = inflater.inflate(R.layout.custom_input_dialog, null)
            // The layout is inflated with no parent and belongs to this dialog alone. The positive
            // handler reads the field when the button is clicked, so the listener gets the user's
            // last edit.
            val inputText = inputView.findViewById<EditText>(R.id.dialog_txt_name)
            builder.setView(inputView)
            builder.setCancelable(false)
            builder.setPositiveButton(
                strPositBtnTitle
            ) { _, _ ->
                val strInput = inputText.text.toString()
                listener.inputText(strInput)
            }
            // Cancelling only dismisses the dialog; the listener is not called.
            builder.setNegativeButton(strNegativeBtnTitle) { dialog, _ -> dialog.dismiss() }
            val dialog = builder.create()
            dialog.show()
        }

        fun setInputTextAlert(
            context: Context, inputValue: String, strTitle: String,
            strMsg: String, strPositBtnTitle: String, strNegativeBtnTitle: String,
            listener: AlertInputTextListener
        ) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(strTitle)
            builder.setMessage(strMsg)
            val inflater = LayoutInflater.from(context)
            val inputView = inflater.inflate(R.layout.custom_input_dialog, null)
            val inputText = inputView.findViewById<EditText>(R.id.dialog_txt_name)
            builder.setView(inputView)
            builder.setCancelable(false)
            // This is the same dialog as getInputTextAlert, except that the field starts out
            // holding inputValue. Pressing the positive button without editing therefore returns
            // inputValue unchanged.
            inputText.setText(inputValue)
            builder.setPositiveButton(
                strPositBtnTitle
            ) { _, _ ->
                val strInput = inputText.text.toString()
                listener.inputText(strInput)
            }
            builder.setNegativeButton(strNegativeBtnTitle) { dialog, _ -> dialog.dismiss() }
            val dialog = builder.create()
            dialog.show()
        }

        fun startAnotherApp(context: Context, strPackageName: String) {
            // The !! throws NullPointerException when the package is not installed or has no
            // launch activity, so both must hold before this is called.
            val mIntent = context.packageManager.getLaunchIntentForPackage(strPackageName)!!
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(mIntent)
        }
    }

    object Util {
        /**
         * 설치되어 있으면 false 아니면 True
         * @param context
         * @param strPackageName
         * @return
         */
        fun chkNotInstApp(context: Context, strPackageName: String): Boolean {
            val packageManager = context.packageManager
            // getApplicationInfo throws NameNotFoundException for a package that is missing, and
            // the catch turns that into true. Any other exception also yields true.
            return try {
                val applicationInfo =
                    packageManager.getApplicationInfo(strPackageName, PackageManager.GET_META_DATA)
                applicationInfo == null
            } catch (e: Exception) {
                true
            }
        }
    }

    object DataControl {
        fun clearCookie() {
            // On API 22 and above, cookies are removed asynchronously with no callback, and flush
            // persists the store. Below that, CookieSyncManager brackets the removal of all
            // cookies and session cookies, and sync writes the result out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                val cookieManager = CookieManager.getInstance()
                cookieManager.removeAllCookies(null)
                cookieManager.flush()
            } else {
                val cookieSyncMngr = CookieSyncManager.createInstance(application)
                cookieSyncMngr.startSync()
                val cookieManager = CookieManager.getInstance()
                cookieManager.removeAllCookie()
                cookieManager.removeSessionCookie()
                cookieSyncMngr.stopSync()
                cookieSyncMngr.sync()
            }
        }
    }
}
