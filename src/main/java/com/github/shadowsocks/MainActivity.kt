/*
 * Runs the main VPN screen. It binds to the background service through a ShadowsocksConnection,
 * restores the last chosen server from Room on a worker thread, and pushes that server into
 * Core.profile together with the bypass and per-app settings. Child screens for server choice,
 * options, app selection and the connection view report back through onActivityResult, each under
 * its own request code. Service callbacks swap the on/off images; on Connected they send a usage
 * ping and may open the connection screen. The FCM token is checked on every resume and uploaded
 * until the server accepts it.
 */
package com.github.shadowsocks

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout

import com.android.volley.VolleyError
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.wpdnjs.AppScheme
import com.github.shadowsocks.wpdnjs.BaseNativeActivity
import com.github.shadowsocks.wpdnjs.activity.connection.VpnConnectionActivity
import com.github.shadowsocks.wpdnjs.activity.individual.IndividualAppListActivity
import com.github.shadowsocks.wpdnjs.activity.info.InfoActivity
import com.github.shadowsocks.wpdnjs.activity.main.gson.myinfo.GetMyInfoGson
import com.github.shadowsocks.wpdnjs.activity.main.gson.recommend.SendRecommendGson
import com.github.shadowsocks.wpdnjs.activity.main.list.VpnServerListItemDTO
import com.github.shadowsocks.wpdnjs.activity.main.list.getapi.GetApiVpnListActivity
import com.github.shadowsocks.wpdnjs.activity.main.list.useradd.UserAddVpnListActivity
import com.github.shadowsocks.wpdnjs.activity.option.OptionActivity
import com.github.shadowsocks.wpdnjs.activity.select.SelectAppListActivity
import com.github.shadowsocks.wpdnjs.activity.select.data.FaviconDatabase
import com.github.shadowsocks.wpdnjs.activity.webview.WebViewWithTitleBarActivity
import com.github.shadowsocks.wpdnjs.comm.CommFunc
import com.github.shadowsocks.wpdnjs.comm.Dlog
import com.github.shadowsocks.wpdnjs.data.AppPreference
import com.github.shadowsocks.wpdnjs.data.VpnProfileDTO
import com.github.shadowsocks.wpdnjs.fcm.SendPushTokenJson
import com.github.shadowsocks.wpdnjs.http.Core_AppScheme
import com.github.shadowsocks.wpdnjs.http.Core_CustomVolley
import com.github.shadowsocks.wpdnjs.http.Core_CustomVolleyResponse
import com.github.shadowsocks.wpdnjs.http.CustomVolley
import com.github.shadowsocks.wpdnjs.http.CustomVolleyResponse
import com.github.shadowsocks.wpdnjs.http.data.VpnUsePingGson
import com.github.shadowsocks.wpdnjs.room.AppRoomDatabase
import com.github.shadowsocks.wpdnjs.room.vpn.entity.VpnServerEntity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson

import kr.one.vpn.android.R

/**
 * Receives service callbacks as the ShadowsocksConnection.Callback handed to connection.connect,
 * so onServiceConnected and stateChanged arrive here.
 */
class MainActivity : BaseNativeActivity(), ShadowsocksConnection.Callback {
    companion object {
        /**
         * Each child screen has a distinct code so onActivityResult can tell which one finished;
         * sharing a code would send its result down the wrong branch.
         */
        private const val REQUEST_CONNECTION = 2001
        private const val REQUEST_SELECT_SERVER = 2002
        private const val REQUEST_OPTION = 2003
        private const val REQUEST_SELECT_APP = 2004
    }

    /**
     * Connected in onCreate and disconnected in onDestroy, so callbacks arrive only while this
     * activity exists.
     */
    private val connection = ShadowsocksConnection()
    /**
     * Null until loadCurrentServer or a selection fills it. While it is null, connectVpn returns
     * at once and the on button falls back to showing the service state.
     */
    private var currentServer: VpnServerListItemDTO? = null
    // The current server's name and id; -1 while none is chosen.
    var name: String? = null
    var id: Long = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        addLiveActivity(this)
        mainActivity = this
        connection.connect(this, this)
        // Room rejects queries on the main thread by default, so the lookup runs here and only its
        // result is posted back with runOnUiThread.
        Thread { loadCurrentServer() }.start()
        CustomVolley(applicationContext, AppScheme.VpnServerList.URL, VpnServerListResponse(this)).callRequest()
        requestMemberInfo()
        // Handles the extras of the launching intent; onNewIntent covers intents delivered to an
        // instance that is already running.
        getIntentData(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A push tap or recommend link that reaches a running instance gets the same handling it
        // would get at launch.
        getIntentData(intent)
    }

    override fun onResume() {
        super.onResume()
        setCurrentActivity(this)
        // This runs on every resume but only requests a token when none is stored yet.
        getFcmToken()
        // Listeners and favicons are rebuilt only when isResumeReSet returns true; otherwise the
        // views keep what they already have.
        if (isResumeReSet()) {
            reConnectedWidget()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyLiveActivity(this)
        connection.disconnect(this)
        // Cleared only if it still points here, so a newer instance's reference survives when an
        // older one is destroyed.
        if (mainActivity == this) mainActivity = null
    }

    //다시 연결하는 부분
    private fun reConnectedWidget() {
        // Each setter replaces the click listeners rather than adding to them, and loadFavicons
        // empties the row first, so calling this repeatedly does not stack handlers or icons.
        setDrawLayout()
        setVpnStartBtn()
        setServerBtn()
        setDrawerMenu()
        loadFavicons()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled child changes nothing. For example, backing out of the server list keeps the
        // current server.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // An OK result from the connection screen is taken as a request to disconnect.
            REQUEST_CONNECTION -> Core.stopService()
            // Null data or a missing extra is skipped without changing the selection.
            REQUEST_SELECT_SERVER -> data?.getParcelableExtra<VpnServerListItemDTO>("select_vpn_item")?.let { setCurrentSelectVpn(it) }
            // The route changed: the engine gets it, and a running engine reconnects with it.
            REQUEST_OPTION -> connectVpn()
            // Reloads the row so apps picked on the selection screen appear.
            REQUEST_SELECT_APP -> loadFavicons()
        }
    }

    /**
     * Keeps the chosen server, stores its id, shows its name and hands it to the engine. A running
     * engine switches to it.
     */
    fun setCurrentSelectVpn(dto: VpnServerListItemDTO) {
        currentServer = dto
        name = dto.name
        // A null id becomes -1 and is stored as "-1". With id 17, the preference becomes "17", and
        // the next launch looks up server 17.
        id = dto.id ?: -1
        AppPreference.setCurrentSelectVpn(this, id.toString())
        findViewById<TextView>(R.id.tv_main_select_server).text = name
        // Uses start=false, so the new server only replaces the profile unless the service is
        // already running.
        connectVpn()
    }

    /**
     * Runs on a worker thread: the stored server, or with none stored the first API server.
     */
    fun loadCurrentServer() {
        val dao = AppRoomDatabase.getInstance(this).vpnServerDao()
        // An empty preference means nothing was ever chosen, so the first non-user-added server is
        // used instead.
        val storedId = AppPreference.getCurrentSelectVpn(this)
        val entity: VpnServerEntity? = if (TextUtils.isEmpty(storedId)) dao.selectAllByIsUserAdd(false).firstOrNull()
            else dao.selectByDId(storedId!!.toLong())
        // If no row matches, for example because the stored server is gone, nothing is selected
        // and currentServer stays null.
        if (entity != null) runOnUiThread {
            // setCurrentSelectVpn touches views, so it is posted to the UI thread; it also writes
            // the same id back to the preference.
            setCurrentSelectVpn(VpnServerListItemDTO(false, entity.isUserAdd, 0, entity.countryKind, entity.title,
                entity.id, entity.ip, entity.port, entity.password, entity.method, "none", entity.latency))
        }
    }

    private fun setServerBtn() {
        findViewById<TextView>(R.id.tv_main_select_server).setOnClickListener {
            // Passes the current id, which is -1 when none is chosen; the chosen item comes back
            // under REQUEST_SELECT_SERVER.
            startActivityForResult(Intent(this, GetApiVpnListActivity::class.java)
                .putExtra("select_vpn_unique_id", this.id), REQUEST_SELECT_SERVER)
        }
    }

    private fun setDrawerMenu() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer)
        // Maps each drawer entry to its action. Both server lists share REQUEST_SELECT_SERVER, so
        // an item returned from either list goes through setCurrentSelectVpn.
        val menu = mapOf<Int, () -> Unit>(
            R.id.tv_main_drawer_server_list to { startActivityForResult(Intent(this, GetApiVpnListActivity::class.java)
                .putExtra("select_vpn_unique_id", this.id), REQUEST_SELECT_SERVER) },
            R.id.tv_main_drawer_user_server to { startActivityForResult(Intent(this, UserAddVpnListActivity::class.java)
                .putExtra("select_vpn_unique_id", this.id), REQUEST_SELECT_SERVER) },
            R.id.tv_main_drawer_individual to { startActivity(Intent(this, IndividualAppListActivity::class.java)) },
            R.id.tv_main_drawer_option to { startActivityForResult(Intent(this, OptionActivity::class.java), REQUEST_OPTION) },
            R.id.tv_main_drawer_info to { startActivity(Intent(this, InfoActivity::class.java)) })
        for ((viewId, open) in menu) {
            findViewById<TextView>(viewId).setOnClickListener {
                // The drawer closes before the next screen opens, so it is shut when the user
                // comes back.
                drawerLayout.closeDrawer(Gravity.START)
                open()
            }
        }
    }

    /**
     * Hands the engine the current server with the bypass and per-app choices. A running engine
     * reconnects with them; a stopped one starts only when [start] is set (the on button).
     */
    private fun connectVpn(start: Boolean = false) {
        val server = currentServer ?: return
        // Requires id, host, port, password and method to be non-null; a server missing any of
        // them throws here.
        val profile = VpnProfileDTO(server.id!!, server.host!!, server.port!!, server.pw!!, server.method!!)
        val bypassMainlandChina = AppPreference.isByPassMainLandChina(this)
        // The per-app screen stores false for its "apply" choice.
        val proxyApps = !AppPreference.isIndividualSelectAppApply(this)
        Thread {
            // The package list is read only when proxyApps is true. For example, a stored "apply"
            // of false gives proxyApps true and loads the table; otherwise the list is empty.
            val packages = if (proxyApps) AppRoomDatabase.getInstance(this).individualAppDao().selectAll().map { it.packageName }
                else emptyList()
            runOnUiThread {
                // Built on the UI thread after the query finishes; a null server name becomes "".
                Core.profile = Core.Profile(profile.id, server.name ?: "", profile.host, profile.remotePort,
                    profile.password, profile.method, bypassMainlandChina, proxyApps, packages)
                // An on tap passes start=true and always reloads. A server change while the
                // service is stopped only swaps the profile, because canStop is false.
                if (start || Core.state.canStop) Core.reloadService()
            }
        }.start()
    }

    private fun showVpnState(state: BaseService.State) {
        // canStop true shows the off image (tap to stop) and hides the on image. The reverse holds
        // otherwise, so exactly one is visible.
        findViewById<ImageView>(R.id.iv_main_vpn_on).visibility = if (state.canStop) View.GONE else View.VISIBLE
        findViewById<ImageView>(R.id.iv_main_vpn_off).visibility = if (state.canStop) View.VISIBLE else View.GONE
    }

    override fun onServiceConnected(service: IShadowsocksService) {
        // The service reports its state as an int that indexes BaseService.State.values(), so both
        // sides must agree on the enum order.
        showVpnState(BaseService.State.values()[service.state])
    }

    override fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) {
        showVpnState(state)
        if (state == BaseService.State.Connected) {
            // Sent on every transition into Connected, including reconnects caused by
            // reloadService.
            sendUsagePing()
            // The connection screen opens only while isShowVpnConnectionActivity is false; its OK
            // result later stops the service.
            if (!isShowVpnConnectionActivity) {
                startActivityForResult(Intent(this, VpnConnectionActivity::class.java), REQUEST_CONNECTION)
            }
        }
    }

    private fun sendUsagePing() {
        Core_CustomVolley(applicationContext, Core_AppScheme.SendPing.URL, object : Core_CustomVolleyResponse {
            override fun response(body: String) {
                val json = Gson().fromJson(body, VpnUsePingGson::class.java)
                // The ping time is only logged, and only for a success result with code S001;
                // other bodies and errors are ignored.
                if (json.isResult && json.code == Core_AppScheme.SendPing.ResultValue.S001) {
                    Dlog.e("ping_time : ${json.data?.pingTime}")
                }
            }

            override fun error(volleyError: VolleyError) {
            }
        }).callRequest()
    }

    private fun requestMemberInfo() {
        CustomVolley(applicationContext, AppScheme.GetMemberInfo.URL, object : CustomVolleyResponse {
            override fun response(response: String) {
                val json = Gson().fromJson(response, GetMyInfoGson::class.java)
                val memberInfo = json.data?.memberInfo
                // The drawer's member id is filled only when the call succeeds and memberInfo is
                // present; otherwise the view keeps its text.
                if (json.isResult && memberInfo != null) {
                    findViewById<TextView>(R.id.tv_main_drawer_member_id).text = memberInfo.memberId
                }
            }

            override fun error(error: VolleyError) {
            }
        }).callRequest()
    }

    private fun getIntentData(intent: Intent) {
        // Both extras are handled independently, so one intent can send a recommendation and open
        // the web view.
        intent.getStringExtra("recommend_info")?.let { sendRecommend(it) }
        intent.getStringExtra("push_click_url")?.let {
            startActivity(Intent(this, WebViewWithTitleBarActivity::class.java).putExtra("web_view_url", it))
        }
    }

    private fun sendRecommend(recommendIdx: String) {
        val customVolley = CustomVolley(applicationContext, AppScheme.SendRecommSet.URL, object : CustomVolleyResponse {
            override fun response(response: String) {
                val json = Gson().fromJson(response, SendRecommendGson::class.java)
                if (json.isResult && json.code == AppScheme.SendRecommSet.ResultValue.S001) {
                    // The index is saved only on S001 success, but any non-empty msg is shown
                    // whatever the result.
                    AppPreference.setRecommendIdx(this@MainActivity, recommendIdx)
                }
                if (!TextUtils.isEmpty(json.msg)) {
                    CommFunc.AppControl.showSimpleAlert(this@MainActivity, json.msg!!)
                }
            }

            override fun error(error: VolleyError) {
            }
        })
        customVolley.addParam(AppScheme.SendRecommSet.Param.RECOM_IDX, recommendIdx)
        customVolley.callRequest()
    }

    /**
     * The stored favourite apps as a row of icons: a tap launches one, a long press offers to
     * remove it.
     */
    private fun loadFavicons() {
        val faviconList = findViewById<LinearLayout>(R.id.li_main_favicon_list)
        // Clearing first lets this run again after a delete or a new pick without duplicating
        // icons.
        faviconList.removeAllViews()
        for (faviconInfo in FaviconDatabase.instance.selectFaviconInfoList()) {
            // Entries without a package name, and apps that are no longer installed
            // (NameNotFoundException), are skipped rather than shown blank.
            val packageName = faviconInfo.packageName ?: continue
            val icon = try {
                packageManager.getApplicationIcon(packageName)
            } catch (e: PackageManager.NameNotFoundException) {
                continue
            }
            val iconView = ImageView(this)
            iconView.setImageDrawable(icon)
            iconView.contentDescription = packageName
            // Width and height both use the platform's app icon size, so every icon is a uniform
            // square.
            iconView.layoutParams = LinearLayout.LayoutParams(resources.getDimensionPixelSize(android.R.dimen.app_icon_size),
                resources.getDimensionPixelSize(android.R.dimen.app_icon_size))
            iconView.setOnClickListener { CommFunc.AppControl.startAnotherApp(this, packageName) }
            iconView.setOnLongClickListener {
                CommFunc.AppControl.show2BtnAlert(this, getString(R.string.main_favicon_ask_delete), getString(R.string.ok),
                    DialogInterface.OnClickListener { _, _ ->
                        FaviconDatabase.instance.deleteFaviconInfo(faviconInfo)
                        // After a delete, the whole row is rebuilt from the database so it matches
                        // what is stored.
                        loadFavicons()
                    }, getString(R.string.cancel), LongClickFaviconActionListener)
                // Returning true consumes the long press, so the click listener does not also
                // launch the app.
                true
            }
            faviconList.addView(iconView)
        }
        // The picker's OK result reaches REQUEST_SELECT_APP, which reloads this row.
        findViewById<ImageView>(R.id.iv_main_favicon_add).setOnClickListener {
            startActivityForResult(Intent(this, SelectAppListActivity::class.java), REQUEST_SELECT_APP)
        }
    }

    private fun setDrawLayout() {
        // The home image opens the drawer from the start edge, the same edge the menu actions
        // close.
        val ivHomeBtn = findViewById<ImageView>(R.id.iv_main_home_btn)!!
        ivHomeBtn.setOnClickListener {
            val drawerLayout = findViewById<DrawerLayout>(R.id.drawer)!!
            drawerLayout.openDrawer(Gravity.START)
        }
    }
    private fun setVpnStartBtn() {
        val ivVpnOn = findViewById<ImageView>(R.id.iv_main_vpn_on)!!
        ivVpnOn.setOnClickListener {
            // The on and off images swap visibility, so exactly one of them is shown after each
            // tap.
            ivVpnOn.visibility = View.GONE

            // Swaps the images at once instead of waiting for stateChanged, which later sets them
            // from the real service state.
            val ivVpnOff = findViewById<ImageView>(R.id.iv_main_vpn_off)!!
            ivVpnOff.visibility = View.VISIBLE
            // Without a server nothing connects, and the images show the engine's state again.
            if (currentServer == null) showVpnState(Core.state) else connectVpn(true)
        }

        val ivVpnOff = findViewById<ImageView>(R.id.iv_main_vpn_off)!!
        ivVpnOff.setOnClickListener {
            ivVpnOff.visibility = View.GONE

            ivVpnOn.visibility = View.VISIBLE
            // Stopping the service is followed by a stateChanged callback, which confirms the
            // images already swapped here.
            Core.stopService()
        }
    }


    private fun sendPushToken(pushToken:String) {
        val url = AppScheme.SendPushToken.URL
        val customVolleyResponse = object : CustomVolleyResponse {
            override fun response(response:String) {
                val json = Gson().fromJson(response, SendPushTokenJson::class.java)
                // The token is stored only after the server reports success. After any failure the
                // preference stays empty, so the next resume tries again.
                if(json.isResult)
                {
                    AppPreference.setPushToken(m_Context, pushToken)
                }
            }

            // Errors are ignored here. Because nothing is saved, the next onResume fetches and
            // sends the token again.
            override fun error(volleyError:VolleyError) {
            }
        }
        val customVolley =
            CustomVolley(applicationContext, url, customVolleyResponse)
        // The token is the only parameter; the preference is updated from the response, not here.
        customVolley.addParam(AppScheme.SendPushToken.Param.PUSH_TOKEN, pushToken)
        customVolley.callRequest()
    }

    private fun getFcmToken() {
        // getPushToken must not return null, or this throws. An empty string means no token has
        // been registered yet.
        val pushToken = AppPreference.getPushToken(m_Context)!!
        // Once a token is stored, resumes skip Firebase entirely, so each installation uploads its
        // token only until one send succeeds.
        if(TextUtils.isEmpty(pushToken)){
            FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener(OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        // A failed lookup sends nothing, and the empty preference makes the next
                        // resume retry.
                        Log.e("getInstanceId failed : " , task.exception.toString())
                        return@OnCompleteListener
                    }

                    // Get new Instance ID token
                    val token = task.result!!.token
                    // The token goes to the server first; sendPushToken stores it only after a
                    // successful reply.
                    sendPushToken(token)
                })
        }
    }
}
