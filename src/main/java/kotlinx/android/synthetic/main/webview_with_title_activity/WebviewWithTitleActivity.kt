// View accessors for layout webview_with_title_activity, written by hand the way the Kotlin Android
// Extensions plugin (Gradle-only) would generate them.
package kotlinx.android.synthetic.main.webview_with_title_activity

import android.app.Activity
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kr.one.vpn.android.R

val Activity.wv_title_bar: WebView get() = findViewById(R.id.wv_title_bar)
val Activity.srf_web_view_with_title_bar: SwipeRefreshLayout get() = findViewById(R.id.srf_web_view_with_title_bar)
val Activity.pb_web_view_with_title_bar: ProgressBar get() = findViewById(R.id.pb_web_view_with_title_bar)
val Activity.tv_webview_with_normal_title: TextView get() = findViewById(R.id.tv_webview_with_normal_title)
val Activity.btn_webview_with_normal_title_back_arrow: ImageView get() = findViewById(R.id.btn_webview_with_normal_title_back_arrow)
