/*
 * Hosts a barcode scanner built from the journeyapps CaptureManager bound to a
 * DecoratedBarcodeView. onCreate configures the manager from the launching intent and saved state,
 * then starts decode(). The resume, pause, destroy and save-state callbacks are each forwarded to
 * it, so the camera follows the activity's lifecycle. Key presses reach the scanner view first. On
 * resume, the toolbar with a back arrow is set up only when isResumeReSet() allows it, and its
 * home item closes the activity.
 */
package com.github.shadowsocks.wpdnjs.activity.qr

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.github.shadowsocks.wpdnjs.BaseNativeActivity
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import kr.one.vpn.android.R

class QrCameraActivity : BaseNativeActivity() {

    private lateinit var capture: CaptureManager
    private lateinit var barcodeScannerView: DecoratedBarcodeView
    private lateinit var qr_code_toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Live Activity 에 넣는다.
        addLiveActivity(this)

        setContentView(R.layout.activity_qr_camera)
        barcodeScannerView = findViewById<DecoratedBarcodeView>(R.id.qr_code_scanner)
        capture = CaptureManager(this, barcodeScannerView)
        // Reads scan settings from the launching intent and any saved state; this must run before
        // decode().
        capture.initializeFromIntent(intent, savedInstanceState)
        // Starts decoding. When a code is read, CaptureManager returns it as this activity's
        // result and finishes the activity.
        capture.decode()
    }

    override fun onResume() {
        super.onResume()

        // Resumes the camera preview; the onPause counterpart releases the camera while the
        // activity is in the background.
        capture.onResume()

        // Current Activity 에 넣는다.
        setCurrentActivity(this)
        // resume Result 조건
        if (isResumeReSet()) {
            reConnectedWidget()
        }
    }

    override fun onPause() {
        super.onPause()

        capture.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()

        capture.onDestroy()

        // Live Activity 에 뺀다.
        destroyLiveActivity(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Lets CaptureManager keep its state across recreation; initializeFromIntent reads it back
        // in onCreate.
        capture.onSaveInstanceState(outState)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The scanner view gets the first chance at the key; only keys it does not handle fall
        // through to default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    /**
     * reConnectedWidget
     *
     */
    private fun reConnectedWidget() {
        initToolbar()
    }

    /**
     * initToolbar
     *
     */
    private fun initToolbar() {
        qr_code_toolbar = findViewById<Toolbar>(R.id.qr_code_toolbar)
        qr_code_toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        qr_code_toolbar.setTitleTextColor(Color.WHITE)
        setSupportActionBar(qr_code_toolbar)
        // The !! would throw if no action bar existed, but setSupportActionBar just above installs
        // one.
        supportActionBar!!.let {
            it.setHomeButtonEnabled(true)
            it.setDisplayHomeAsUpEnabled(true)
            it.title = "QR Camera"
        }
    }

    /**
     * onOptionsItemSelected
     *
     * @param item
     * @return
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The back arrow closes the scanner without setting a result here, so the caller sees
            // RESULT_CANCELED unless CaptureManager already set one.
            android.R.id.home -> finish()
        }

        return super.onOptionsItemSelected(item)
    }
}
