/*
 * Base for this app's screens that links runtime permissions, QR scanning and screen bookkeeping.
 * A camera request goes through PermissionsManager, whose callbacks are fed by
 * onRequestPermissionsResult, and a grant starts the scanner, whose text comes back through
 * onActivityResult and is opened as a link. Pause and resume flags let subclasses run
 * userOnResumeActivity only on a resume that follows a pause. The boolean extra read in onCreate
 * sets isResumeReSet again after a restart. Helpers register screens with the application's
 * activity stack, record the current screen and toggle a shared loading overlay and the soft
 * keyboard.
 */
package com.github.shadowsocks.wpdnjs

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

import com.anthonycr.grant.PermissionsManager
import com.anthonycr.grant.PermissionsResultAction
import com.github.shadowsocks.MainAppCls
import com.github.shadowsocks.wpdnjs.activity.qr.QrCameraActivity
import com.github.shadowsocks.wpdnjs.comm.Dlog
import com.google.zxing.integration.android.IntentIntegrator

import kr.one.vpn.android.R

open class BaseActivity : AppCompatActivity() {

    /**
     * Set in onPause and cleared in onResume, so the first resume after onCreate skips the
     * subclass hook.
     */
    private var isOnPause : Boolean = false
    /**
     * Assigned only by setCurrentActivity; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var m_Context : Context

    private val DEF_INTENT_KEY_ON_RESUME_UI_RE_SET = "on_resume_ui_re_set"
    private val DEF_REQUEST_CODE_SCANNED_LINK = 1002
    /**
     * True until the first pause. For example, it is true at start, false after onPause, and after
     * onRestart it equals the extra, which is false when the extra is absent.
     */
    private var isResumeReSet = true
    private var isResumeStartOnOff = false

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // PermissionsManager matches these results to the PermissionsResultAction registered in
        // startQrCamera, so its onGranted or onDenied runs.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // parseActivityResult returns null for results that are not from the scanner, so those
        // results go to the else branch.
        val qrResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if(qrResult != null){
            val strContents = qrResult.contents
            // Scans with no contents, as when nothing was read, open nothing.
            if(strContents != null && !TextUtils.isEmpty(strContents)){
                Dlog.e("strContents : ${strContents}")
                // The scanned text is treated as a URI and handed to whatever app handles
                // ACTION_VIEW for it, for a result so that this app's own scheme screen sees it
                // came from here. Text that no app can view opens nothing.
                try {
                    startActivityForResult(Intent(Intent.ACTION_VIEW,Uri.parse(strContents)), DEF_REQUEST_CODE_SCANNED_LINK)
                } catch (e: ActivityNotFoundException) {
                    Dlog.e("no app views : ${strContents}")
                }
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This sets the process-wide default on every creation, so every screen stays in the light
        // theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        // Read once per creation and applied only in onRestart.
        isResumeStartOnOff = intent.getBooleanExtra(DEF_INTENT_KEY_ON_RESUME_UI_RE_SET, false)
    }

    override fun onPause() {
        super.onPause()
        isResumeReSet = false
        isOnPause = true
    }

    override fun onResume() {
        super.onResume()

        // Clearing the flag first means a second onResume without a pause in between does not call
        // the hook again.
        if(isOnPause){
            isOnPause = false
            userOnResumeActivity()
        }

        if(isOnPause)
            initWidget()
    }

    fun isResumeReSet() : Boolean{
        return isResumeReSet
    }

    /**
     * Empty by default; subclasses override it for work on returning to the screen.
     */
    open fun userOnResumeActivity(){ }

    override fun onRestart() {
        super.onRestart()

        // onRestart runs before onStart and onResume, so a subclass's onResume already sees the
        // restored flag.
        isResumeReSet = isResumeStartOnOff
    }

    /**
     * The cast throws ClassCastException if the application object is not a MainAppCls.
     */
    fun addLiveActivity(activity: BaseActivity){
        (applicationContext as MainAppCls).addActivityStack(activity)
    }

    fun setCurrentActivity(currentActivity: BaseActivity) {
        m_Context = currentActivity
        // Only the simple class name is stored globally, not the activity itself.
        MainAppCls.m_currentActivity = currentActivity.javaClass.simpleName
    }

    fun destroyLiveActivity(activity: BaseActivity){
        (applicationContext as MainAppCls).finishActivityStack(activity)
    }

    /**
     * The scan starts only once the camera is granted. A denial is silently dropped, and the
     * prompt text is carried through to the scanner.
     */
    fun startQrCamera(qrCameraTip: String) {
        PermissionsManager.getInstance()
            .requestPermissionsIfNecessaryForResult(
                this, Array(1){
                    android.Manifest.permission.CAMERA
                },
                object : PermissionsResultAction() {
                    override fun onGranted() {
                        callQrCamera(qrCameraTip)
                    }
                    override fun onDenied(permission: String) { }
                })
    }

    private fun callQrCamera(tip: String){
        // Accepts every barcode format, uses camera 0 with a locked orientation and no beep, and
        // shows the app's own capture screen.
        val integrator = IntentIntegrator(this).apply {
            setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
            setPrompt(tip)
            setCameraId(0)
            setOrientationLocked(true)
            setBeepEnabled(false)
            setCaptureActivity(QrCameraActivity::class.java)
        }
        // The scan result comes back through onActivityResult above.
        integrator.initiateScan()
    }

    fun initWidget(){ }

    interface QrCameraListener{}
    fun setQrCameraListener(listener: QrCameraListener){}

    fun showLoading(isShow : Boolean){
        // Callers on any thread can use this, because the view change is posted to the UI thread.
        runOnUiThread {
            val liLoading = findViewById<LinearLayout>(R.id.li_inc_loading_view)
            // Layouts without the included loading view are left unchanged.
            if (liLoading != null) {
                // The empty listener consumes taps, so views under the overlay get no clicks while
                // it shows.
                liLoading.setOnClickListener {  }
                if (isShow) {
                    liLoading.visibility = View.VISIBLE
                } else {
                    liLoading.visibility = View.GONE
                }
            }
        }
    }

    fun setFocusByEditText(editText : EditText){
        // Without focus in touch mode, requestFocus fails on a touch device and the keyboard would
        // not appear.
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(editText, 0)
    }
}
