/*
 * Starts the app under Robolectric. It checks that the application class is MainAppCls and that
 * the launcher intent opens SplashActivity, whose layout builds the base URL button.
 */
package com.github.shadowsocks

import android.content.Intent
import com.github.shadowsocks.wpdnjs.activity.splash.SplashActivity
import kr.one.vpn.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Before
    fun setUp() = freshApp()

    @Test
    fun launcherStartsTheApplicationThenTheSplashScreen() {
        assertTrue(app is MainAppCls)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)

        // setup() runs the activity through create, start and resume, so the layout is inflated
        // before the view lookup.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        assertNotNull(splash.findViewById(R.id.btn_splash_change_base_url))
        assertEquals(Intent.ACTION_MAIN, launch.action)
    }
}
