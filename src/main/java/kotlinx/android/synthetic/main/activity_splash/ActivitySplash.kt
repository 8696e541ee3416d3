// View accessors for layout activity_splash, written by hand the way the Kotlin Android Extensions
// plugin (Gradle-only) would generate them.
package kotlinx.android.synthetic.main.activity_splash

import android.app.Activity
import android.widget.Button
import kr.one.vpn.android.R

val Activity.btn_splash_change_base_url: Button get() = findViewById(R.id.btn_splash_change_base_url)
