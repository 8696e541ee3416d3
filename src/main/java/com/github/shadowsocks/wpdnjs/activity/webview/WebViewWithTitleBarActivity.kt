package com.github.shadowsocks.wpdnjs.activity.webview

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.github.shadowsocks.wpdnjs.BaseWebViewActivity
import com.github.shadowsocks.wpdnjs.comm.Dlog
import com.github.shadowsocks.wpdnjs.webview.UniChromeClient
import com.github.shadowsocks.wpdnjs.webview.UniWebClientInterface
import com.github.shadowsocks.wpdnjs.webview.UniWebClientInterface.WebViewStatus

import kotlinx.android.synthetic.main.webview_with_title_activity.*

import kr.one.vpn.android.R

/**
 * 타이틀 바가 있는 WebView
 */
class WebViewWithTitleBarActivity : BaseWebViewActivity() {
    // <editor-fold defaultstate="collapsed" desc="Bundle 데이터 관련">

    private var strActivityTitle: String? = null
    private var strWebViewUrl: String? = null

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="State Control 관련">

    override fun onCreate(savedInstanceState: Bundle?) {
        // Here the layout is set before the extras are read; either order works because widgets
        // are bound only on resume.
        super.onCreate(savedInstanceState)

        //보여질 화면 설정
        setContentView(R.layout.webview_with_title_activity)
        //Activity Intent 데이터 얻어내기
        getActivityData()

        // Live Activity 관리
        addLiveActivity(this)
    }

    override fun onResume() {
        super.onResume()

        //해당 메소드는 UniWebClientInterface 클레스에서 활용되는 WebView를 지속적으로 지정하는 메소드이다.
        setCurrentWebViewActivity(wv_title_bar, this)

        //재설정이 필요한 경우 위젯을 다시 연결
        if ( isResumeReSet() ) {
            // Only when a re-setup is flagged are the back arrow, the title and the WebView bound
            // again, and the starting URL loaded.
            reConnectedWidget()
        }
    }

    override fun userOnResumeActivity() {
        super.userOnResumeActivity()

        // Reloads only when on_resume was true or missing from the intent.
        if ( isOnResume() ) {
            wv_title_bar.reload()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Live Activity 관리
        destroyLiveActivity(this)
    }

    /**
     * webview_title may be absent; setTitle then falls back to the app name.
     */
    private fun getActivityData() {
        // WebView 타이틀 받아오기
        strActivityTitle = intent.getStringExtra("webview_title")

        // Web View 로딩할 주소 받아오기
        strWebViewUrl = intent.getStringExtra("web_view_url")

        // onResume 시 새로고침 여부
        setOnResume(intent.getBooleanExtra("on_resume", true))
    }

    private fun reConnectedWidget() {
        //WebView Back Click
        btn_webview_with_normal_title_back_arrow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                Dlog.e("call finish")
                // The back arrow closes the activity instead of stepping back through WebView
                // history.
                finish()
            }
        })

        //Activity 상단에 표시될 타이틀 입력
        setTitle()

        //WebView 표시하기 위한 WebView 관련 셋팅
        setWebView()
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Widget Control">

    private fun setTitle() {
        //전혀 타이틀 바에 대한 데이터가 수신 되지 못할 경우 기본 타이틀로 대체
        if ( TextUtils.isEmpty(strActivityTitle) ) {
            // TextUtils.isEmpty covers both a missing extra and an empty string, so either shows
            // the app name.
            strActivityTitle = m_Context.getString(R.string.app_name)
        }

        tv_webview_with_normal_title.text = strActivityTitle
    }

    private fun setWebView() {
        // 파라미터
        // this 는 현재 Activity
        // wv_title_bar 은 웹뷰를 알아내기 위한 부분
        // WebViewStatus 는 페이지 로딩 상태를 받기 위한 부분
        val uwci: UniWebClientInterface = UniWebClientInterface(this, wv_title_bar, object : WebViewStatus {
            // Page events are only logged here; unlike the untitled activity, nothing stops the
            // refresh spinner in this callback.
            override fun onPageStarted(strUrl: String) {
                Dlog.e("strUrl ${strUrl}")
            }

            override fun onPageFinished(strUrl: String) {
                Dlog.e("strUrl ${strUrl}")
            }
        })

        // 파라미터
        // SwipeRefreshLayout 를 얻어 오는 부분커스텀 Activity 에 상응하는 SwipeRefresh를 찾아야 한다. 그렇기 때문에 파라미터로 넘겨 주어야 한다.
        uwci.m_swipeRefreshLayout = srf_web_view_with_title_bar

        // 파라미터
        // 웹뷰 로딩 프로그래스 바를 얻어 오는 부분
        // 커스텀 Activity 에 상응하는 ProgressBar를 찾아야 한다. 그렇기 때문에 파라미터로 넘겨 주어야 한다.
        uwci.m_progress_main_webview = pb_web_view_with_title_bar
        // Both views are handed to the client before it is attached, so loading the first page
        // updates them.
        wv_title_bar.webViewClient = uwci

        // Web Chrome Client 설정
        uc = UniChromeClient(this@WebViewWithTitleBarActivity)

        wv_title_bar.webChromeClient = uc

        //WebView TouchEventListener
        wv_title_bar.setOnLongClickListener {
            // Returning true consumes the long press, so the WebView's default long-press
            // behaviour is skipped.
            Dlog.e("Press LongClick")
            true
        }
        // Always loads the starting URL, so each re-setup on resume returns to the first page.
        wv_title_bar.loadUrl(strWebViewUrl)
    }

    companion object {

    }

    // </editor-fold>
}
