/*
 * Shows the VPN servers that came from the API (the Room rows stored with isUserAdd false) and
 * returns the row the user taps to the caller as an activity result. On resume it may wire up the
 * RecyclerView, back button and refresh controls, then reloads rows from Room on a worker thread
 * and swaps them into the shared arrayList on the UI thread. A refresh, by button or by swipe,
 * fetches the server list with Volley, replaces the stored API rows in Room, and then reloads the
 * adapter list the same way.
 */
package com.github.shadowsocks.wpdnjs.activity.main.list.getapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.volley.VolleyError
import com.github.shadowsocks.wpdnjs.AppScheme
import com.github.shadowsocks.wpdnjs.BaseNativeActivity
import com.github.shadowsocks.wpdnjs.activity.main.gson.vpninfo.ServerInfoList
import com.github.shadowsocks.wpdnjs.activity.main.list.VpnServerListItemDTO
import com.github.shadowsocks.wpdnjs.activity.main.list.getapi.rv.GetApiVpnServerListAdapter
import com.github.shadowsocks.wpdnjs.activity.main.list.getapi.rv.GetApiVpnServerListClickListener
import com.github.shadowsocks.wpdnjs.http.CustomVolley
import com.github.shadowsocks.wpdnjs.http.CustomVolleyResponse
import com.github.shadowsocks.wpdnjs.room.AppRoomDatabase
import com.github.shadowsocks.wpdnjs.room.vpn.entity.VpnServerEntity
import com.google.gson.Gson

import kr.one.vpn.android.R

class GetApiVpnListActivity
    : BaseNativeActivity()
    , View.OnClickListener {

    override fun onClick(view: View?) {
        if(view != null){
            when(view.id){
                R.id.iv_vpn_list_btn_back -> {
                    finish()
                }
            }
        }
    }

    // Never changed in this class, so it stays 0 and list positions start at 1.
    private var currentItemPosition = 0
    // Holds -1 when the launching intent has no "select_vpn_unique_id" extra; the adapter receives
    // it, presumably to mark the current server.
    private var selectVpnServerId = -1L
    // This same list instance is handed to the adapter, so it is only ever cleared and refilled
    // and never reassigned.
    private val arrayList = ArrayList<VpnServerListItemDTO>()
    private lateinit var vpnServerListAdapter: GetApiVpnServerListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_api_vpn_list)
        addLiveActivity(this)
        getIntentData()
    }

    private fun getIntentData() {
        selectVpnServerId = intent.getLongExtra("select_vpn_unique_id", -1L)
    }


    override fun onResume() {
        super.onResume()
        setCurrentActivity(this)
        // The adapter must exist before loadApiVpnList runs, because vpnServerListAdapter is
        // lateinit and is notified from that call.
        if(isResumeReSet()){
            reConnectedWidget()
        }
        loadApiVpnList()
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyLiveActivity(this)
    }


    private fun reConnectedWidget(){
        setRecyclerView()
        setBackBtn()
        setRefreshApiVpnList()
    }

    private fun setRefreshApiVpnList() {
        findViewById<TextView>(R.id.btn_vpn_list_refresh).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                requestConnectionVpnServerAndRefresh()
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.srf_vpn_list).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                requestConnectionVpnServerAndRefresh()
            }
        })
    }

    internal fun loadApiVpnList(){
        // Room is queried off the main thread. The adapter's list is cleared and refilled on the UI
        // thread, where the RecyclerView reads it.
        Thread{
            val rows = addApiServerList()
            runOnUiThread{
                arrayList.clear()
                arrayList.addAll(rows)
                vpnServerListAdapter.notifyDataSetChanged()
            }
        }.start()
    }

    // Runs on the worker thread that loadApiVpnList starts. Each API row becomes a DTO with
    // isGroup and isUserAdd set to false, status "none", and latency 1*1000*1000 = 1000000.
    // Position is currentItemPosition+index+1, so with currentItemPosition at 0 the third row
    // (index 2) gets position 3.
    private fun addApiServerList() : ArrayList<VpnServerListItemDTO>{
        val rows = ArrayList<VpnServerListItemDTO>()
        val localDB = AppRoomDatabase.getInstance(m_Context)!!
        val serverInfoList = localDB.vpnServerDao().selectAllByIsUserAdd(false)
        for((index,item) in serverInfoList.withIndex()){
            val listItem = VpnServerListItemDTO(
                false,
                false,
                currentItemPosition+index+1,
                item.countryKind,
                item.title,
                item.id,
                item.ip,
                item.port,
                item.password,
                item.method,
                "none",
                1*1000*1000
            )
            rows.add(listItem)
        }
        return rows
    }

    private fun setBackBtn() {
        findViewById<ImageView>(R.id.iv_vpn_list_btn_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    private fun setRecyclerView() {
        vpnServerListAdapter = GetApiVpnServerListAdapter(this,
            arrayList, object : GetApiVpnServerListClickListener {
            override fun clickedUserAddDeleteBtn(position: Int) {
            }

            override fun clickedUserAddModifyBtn(position: Int) {
            }

            // The tapped DTO goes back under "select_vpn_item"; this works only because
            // VpnServerListItemDTO is Parcelable.
            override fun clickedItemPosition(position: Int) {
                val vpnInfo = arrayList[position]
                val intent = Intent()
                intent.putExtra("select_vpn_item",vpnInfo)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }

        },selectVpnServerId)
        findViewById<RecyclerView>(R.id.rv_vpn_list).adapter = vpnServerListAdapter
        findViewById<RecyclerView>(R.id.rv_vpn_list).layoutManager = LinearLayoutManager(this)
    }

    // Both refresh controls land here. The response callback parses the JSON, and the error
    // callback only clears the loading and swipe indicators.
    private fun requestConnectionVpnServerAndRefresh(){
        showLoading(true)
        val customVolleyResponse = object : CustomVolleyResponse {
            override fun response(responseString: String) {
                val serverInfoList = Gson().fromJson(responseString, ServerInfoList::class.java)
                val resultCode = serverInfoList.code
                val resultValue = serverInfoList.data
                val msg = serverInfoList.msg
                // Room is rewritten only when the flag is set, the code equals S001, and
                // serverInfo is present; any other response leaves the stored rows untouched.
                if(serverInfoList.isResult && resultCode == AppScheme.GetServerInfo.ResultValue.S001 && resultValue?.serverInfo != null ){
                    Thread{
                        val localDB = AppRoomDatabase.getInstance(m_Context)!!
                        // Deleting every non-user row first makes the API list replace the old one
                        // instead of adding to it, while user-added servers stay in the table.
                        localDB.vpnServerDao().deleteByIsUserAdd(false)

                        for(item in resultValue.serverInfo){
                            AppRoomDatabase.getInstance(m_Context)!!.vpnServerDao().insert(
                                VpnServerEntity(
                                    item.serverIdx!!.toLong(),
                                    false,
                                    item.serverCountry!!,
                                    item.serverName!!,
                                    item.serverHost!!,
                                    item.serverPort,
                                    item.serverPw!!,
                                    item.method!!,
                                    20
                                )
                            )
                        }
                        // Calling this from the worker thread is fine, because it starts its own
                        // thread and posts the list update to the UI thread.
                        loadApiVpnList()
                    }.start()
                }
                // This runs right after the database thread starts, so the loading indicator is
                // hidden before the new rows are written and shown.
                showLoading(false)
                findViewById<SwipeRefreshLayout>(R.id.srf_vpn_list).isRefreshing = false
            }
            override fun error(volleyError: VolleyError) {
                showLoading(false)
                findViewById<SwipeRefreshLayout>(R.id.srf_vpn_list).isRefreshing = false
            }
        }
        val customVolley = CustomVolley(applicationContext, AppScheme.VpnServerList.URL,customVolleyResponse)
        customVolley.callRequest()
        showLoading(true)
    }
}
