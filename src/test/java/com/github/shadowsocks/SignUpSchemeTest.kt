package com.github.shadowsocks

import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.view.View
import android.widget.EditText
import com.github.shadowsocks.wpdnjs.activity.scheme.SchemeActivity
import com.github.shadowsocks.wpdnjs.activity.sign.`in`.SignInActivity
import com.github.shadowsocks.wpdnjs.activity.sign.up.SignUpActivity
import com.github.shadowsocks.wpdnjs.data.AppPreference
import com.hbb20.CountryCodePicker
import kr.one.vpn.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignUpSchemeTest {
    @Before
    fun setUp() = freshApp()

    /**
     * Set by each test before any helper below runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var screen: SignUpActivity

    private fun field(id: Int) = screen.findViewById<EditText>(id)

    private fun click(id: Int) = screen.findViewById<View>(id).performClick()

    /** Asks for an SMS code for a fresh number and types in the code the server made. */
    private fun requestCode(mobile: String) {
        field(R.id.et_sign_up_input_mobile_number).setText(mobile)
        click(R.id.btn_sign_up_call_auth_code)
        // The code is typed only after the screen holds an authcode and has shown the sent
        // message; the typed value is what api.smsCode returns for that authcode.
        waitFor("authcode") { screen.authcode.isNotEmpty() }
        assertEquals(listOf("A verification code was sent.", "OK"), dialogTexts())
        field(R.id.et_sign_up_input_auth_code).setText(api.smsCode(screen.authcode))
    }

    private fun fill(id: String, mobile: String) {
        field(R.id.et_sign_up_input_id).setText(id)
        field(R.id.et_sign_up_input_password).setText("secret1")
        requestCode(mobile)
        click(R.id.btn_sign_up_request_sign_up)
    }

    @Test
    fun signUpWithTheSmsCodeStoresTheLoginAndOpensMain() {
        screen = launch<SignUpActivity>().get()
        assertFalse(AppPreference.isFirstStart(app)!!)
        click(R.id.btn_sign_up_call_auth_code)
        assertEquals(listOf("Please enter your mobile number.", "OK"), dialogTexts())

        // The untouched picker shows the country whose code the screen sends.
        val picker = screen.findViewById<CountryCodePicker>(R.id.ccp_sign_up)
        // Left untouched, the picker shows KR and the screen's code is 82; picking JP changes the
        // code to 81.
        assertEquals("KR" to "82", picker.selectedCountryNameCode to screen.selectCountryCode)
        picker.setCountryForNameCode("JP")
        assertEquals("81", screen.selectCountryCode)

        // nanoTime makes the ID unique, and its last 9 digits serve as a fresh mobile number.
        fill("new" + System.nanoTime(), System.nanoTime().toString().takeLast(9))
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(screen.isFinishing)
        // After sign-up the stored login index is positive and a session token is stored.
        assertTrue(AppPreference.getLoginIdx(app)!!.toInt() > 0)
        assertTrue(AppPreference.getSessionToken(app)!!.isNotEmpty())
        assertEquals(listOf("Welcome! Your account was created.", "OK"), dialogTexts())
    }

    @Test
    fun signUpChecksFieldsInOrderAndFocusesMobileWhenTheIdIsTaken() {
        screen = launch<SignUpActivity>().get()
        val steps = listOf(R.id.et_sign_up_input_id to "Please enter an ID.",
            R.id.et_sign_up_input_password to "Please enter a password.",
            R.id.et_sign_up_input_mobile_number to "Please enter your mobile number.",
            R.id.et_sign_up_input_auth_code to "Please enter the verification code.")
        // Each press of submit alerts the first empty field in the order ID, password, mobile,
        // code, and focuses it. The loop fills that field before the next press.
        for ((id, alert) in steps) {
            click(R.id.btn_sign_up_request_sign_up)
            assertEquals(listOf(alert, "OK"), dialogTexts())
            assertTrue(field(id).isFocused)
            field(id).setText("taken" + id)
        }

        val taken = "taken" + System.nanoTime()
        // The first sign-up with this ID succeeds, and nextStarted consumes its start of
        // MainActivity. A second sign-up with the same ID and a new number gets the server's
        // message, focuses the mobile field and starts nothing.
        fill(taken, System.nanoTime().toString().takeLast(9))
        nextStarted()
        screen = launch<SignUpActivity>().get()
        fill(taken, System.nanoTime().toString().takeLast(9))
        waitFor("server message") { "This ID is already registered." in dialogTexts() }
        assertTrue(field(R.id.et_sign_up_input_mobile_number).isFocused)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /** Opens a scheme link, as from [caller] (this app's own QR scan, or null for a web page). */
    private fun link(action: String, vararg params: Pair<String, String>, caller: String? = app.packageName): SchemeActivity {
        val uri = Uri.parse("vpnapp://link").buildUpon().appendQueryParameter("action", action)
        params.forEach { (k, v) -> uri.appendQueryParameter(k, v) }
        val controller = Robolectric.buildActivity(SchemeActivity::class.java, Intent(Intent.ACTION_VIEW, uri.build()))
        // The calling package is set before setup, so onCreate already sees it.
        shadowOf(controller.get()).setCallingPackage(caller)
        return controller.setup().get()
    }

    @Test
    fun changeApiBaseUrlLinkStoresTheUrlAndRestartsToMain() {
        val open = launch<SignInActivity>().get()
        val url = "http://10.1.2.3:8080/api/v1/App"
        // The URL goes into base_url Base64-encoded, without line breaks.
        val encoded = Base64.encodeToString(url.toByteArray(), Base64.NO_WRAP)
        val before = AppPreference.getApiBaseUrl(app)
        // From no caller or from another app, the link finishes without changing the stored URL or
        // closing the open sign-in screen.
        for (caller in listOf(null, "other.app")) {
            assertTrue(link("change_api_base_url", "base_url" to encoded, caller = caller).isFinishing)
            assertEquals("a link from outside the app changes nothing", before, AppPreference.getApiBaseUrl(app))
            assertFalse(open.isFinishing)
        }
        // From this app the URL is stored, both screens finish, and MainActivity starts with
        // FLAG_ACTIVITY_NEW_TASK.
        val scheme = link("change_api_base_url", "base_url" to encoded)
        assertEquals(url, AppPreference.getApiBaseUrl(app))
        assertTrue(open.isFinishing && scheme.isFinishing)
        val main = nextStarted()
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, main.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun addRecommendLinkOpensMainWithTheCode() {
        // Without recommend_idx nothing starts. With it, MainActivity receives the code as
        // recommend_info.
        link("add_recommend")
        assertNull(shadowOf(app).nextStartedActivity)

        val scheme = link("add_recommend", "recommend_idx" to "R42")
        val main = nextStarted()
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("R42", main.getStringExtra("recommend_info"))
        assertTrue(scheme.isFinishing)
    }
}
