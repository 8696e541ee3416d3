package com.github.shadowsocks.wpdnjs.activity.webview

import android.os.Bundle

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.github.shadowsocks.wpdnjs.BaseWebViewActivity
import com.github.shadowsocks.wpdnjs.comm.Dlog
import com.github.shadowsocks.wpdnjs.webview.UniChromeClient
import com.github.shadowsocks.wpdnjs.webview.UniWebClientInterface
import com.github.shadowsocks.wpdnjs.webview.UniWebClientInterface.WebViewStatus

import kotlinx.android.synthetic.main.webview_with_none_title_activity.*

import kr.one.vpn.android.R

/**
 * 타이틀 바가 없는 WebView
 */
class WebViewWithNoneTitleBarActivity : BaseWebViewActivity() {
    // <editor-fold defaultstate="collapsed" desc="Bundle 데이터 관련">
    private var strWebViewUrl: String? = null
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="State Control 관련">
    override fun onCreate(savedInstanceState: Bundle?) {
        // The extras are read before the layout is set, but widgets are only wired up later, on
        // resume.
        super.onCreate(savedInstanceState)

        //Activity Intent 데이터 얻어내기
        getActivityData()

        //보여질 화면 설정
        setContentView(R.layout.webview_with_none_title_activity)

        // Live Activity 관리
        addLiveActivity(this)
    }

    override fun onResume() {
        super.onResume()

        //해당 메소드는 UniWebClientInterface 클레스에서 활용되는 WebView를 지속적으로 지정하는 메소드이다.
        setCurrentWebViewActivity(wv_non_title_bar, this)

        //재설정이 필요한 경우 위젯을 다시 연결
        if ( isResumeReSet() ) {
            // setWebView ends in loadUrl, so a re-setup returns to strWebViewUrl; otherwise the
            // current page is kept.
            reConnectedWidget()
        }

    }

    override fun userOnResumeActivity() {
        super.userOnResumeActivity()

        // on_resume defaults to true, so a caller must pass false to stop the page reloading here.
        if ( isOnResume() ) {
            wv_non_title_bar.reload()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Live Activity 관리
        destroyLiveActivity(this)
    }

    /**
     * strWebViewUrl stays null when the web_view_url extra is absent.
     */
    private fun getActivityData() {
        // Web View 로딩할 주소 받아오기
        strWebViewUrl = intent.getStringExtra("web_view_url")

        // onResume 시 새로고침 여부
        setOnResume(intent.getBooleanExtra("on_resume", true))
    }

    private fun reConnectedWidget() {
        setWebView()
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Widget Control">

    private fun setWebView() {
        // 파라미터
        // this 는 현재 Activity
        // wv_non_title_bar 은 웹뷰를 알아내기 위한 부분
        // WebViewStatus 는 페이지 로딩 상태를 받기 위한 부분
        val uwci: UniWebClientInterface = UniWebClientInterface(this, wv_non_title_bar, object : WebViewStatus {
            override fun onPageStarted(strUrl: String) {
            }

            override fun onPageFinished(strUrl: String) {
                // Stops the pull-to-refresh spinner once the loaded page finishes.
                srf_web_view_with_none_title_bar.setRefreshing(false)
            }
        })
        // 파라미터
        // SwipeRefreshLayout 를 얻어 오는 부분커스텀 Activity 에 상응하는 SwipeRefresh를 찾아야 한다. 그렇기 때문에 파라미터로 넘겨 주어야 한다.
        uwci.m_swipeRefreshLayout = srf_web_view_with_none_title_bar

        //SwipeRefresh Listener
        srf_web_view_with_none_title_bar.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // reload() repeats the current page, not strWebViewUrl, so a pull keeps in-site
                // navigation.
                wv_non_title_bar.reload()
            }
        })

        // 파라미터
        // 웹뷰 로딩 프로그래스 바를 얻어 오는 부분
        //커스텀 Activity 에 상응하는 ProgressBar를 찾아야 한다. 그렇기 때문에 파라미터로 넘겨 주어야 한다.
        uwci.m_progress_main_webview = pb_web_view_with_none_title_bar
        // The client gets its refresh layout and progress bar before it is attached and before
        // loadUrl, so the first page's events reach both.
        wv_non_title_bar.webViewClient = uwci

        // Web Chrome Client 설정
        uc = UniChromeClient(this@WebViewWithNoneTitleBarActivity)
        wv_non_title_bar.webChromeClient = uc

        //WebView TouchEventListener
        wv_non_title_bar.setOnLongClickListener {
            Dlog.e("Press LongClick")
            // Returning true consumes the long press, so the WebView's own long-press handling
            // does not run.
            true
        }

        //WebView Load
        wv_non_title_bar.loadUrl(strWebViewUrl)
    }

    companion object {
    }

    // </editor-fold>
}
