package com.github.shadowsocks

import com.android.volley.VolleyError
import com.github.shadowsocks.wpdnjs.AppScheme
import com.github.shadowsocks.wpdnjs.activity.main.gson.vpninfo.ServerInfoList
import com.github.shadowsocks.wpdnjs.http.CustomVolleyResponse
import com.google.gson.Gson

/**
 * The main screen's answer handler for the server list: a good list replaces the stored API
 * servers on a worker thread, then the current server is looked up again.
 */
class VpnServerListResponse(val mainActivity: MainActivity) : CustomVolleyResponse {
    override fun response(response: String) {
        val serverInfoList = Gson().fromJson(response, ServerInfoList::class.java)
        val data = serverInfoList.data
        if (serverInfoList.isResult && serverInfoList.code == AppScheme.GetServerInfo.ResultValue.S001 && data?.serverInfo != null) {
            Thread {
                VpnServerInsertRunnable(data, this).run()
                mainActivity.loadCurrentServer()
            }.start()
        }
    }

    override fun error(error: VolleyError) {
    }
}
