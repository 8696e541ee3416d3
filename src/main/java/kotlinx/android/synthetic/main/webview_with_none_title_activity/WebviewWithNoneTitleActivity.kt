// View accessors for layout webview_with_none_title_activity, written by hand the way the Kotlin
// Android Extensions plugin (Gradle-only) would generate them.
package kotlinx.android.synthetic.main.webview_with_none_title_activity

import android.app.Activity
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kr.one.vpn.android.R

val Activity.wv_non_title_bar: WebView get() = findViewById(R.id.wv_non_title_bar)
val Activity.srf_web_view_with_none_title_bar: SwipeRefreshLayout get() = findViewById(R.id.srf_web_view_with_none_title_bar)
val Activity.pb_web_view_with_none_title_bar: ProgressBar get() = findViewById(R.id.pb_web_view_with_none_title_bar)
