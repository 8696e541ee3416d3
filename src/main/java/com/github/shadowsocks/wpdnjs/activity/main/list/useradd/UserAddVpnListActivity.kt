/*
 * Shows the servers the user added, loads them from the Room database, and lets the user pick,
 * edit, delete or add one. Each onResume reloads the rows on a worker thread and copies them into
 * arrayList on the UI thread. arrayList is the list the adapter was built on, so the adapter must
 * already exist by then. Tapping a row returns that row's DTO with RESULT_OK and closes the
 * screen, while delete asks first, deletes by id in the database, then drops the row from the
 * list. Add and modify both open UserAddVpnFormatActivity with a UserAddFormatModeDTO that differs
 * in isModify and in whether the fields are filled.
 */
package com.github.shadowsocks.wpdnjs.activity.main.list.useradd

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.shadowsocks.R.id
import com.github.shadowsocks.wpdnjs.BaseActivity
import com.github.shadowsocks.wpdnjs.BaseNativeActivity
import com.github.shadowsocks.wpdnjs.activity.main.list.VpnServerListItemDTO
import com.github.shadowsocks.wpdnjs.activity.main.list.useradd.activity.UserAddVpnFormatActivity
import com.github.shadowsocks.wpdnjs.activity.main.list.useradd.activity.data.UserAddFormatModeDTO
import com.github.shadowsocks.wpdnjs.activity.main.list.useradd.rv.UserAddVpnServerListAdapter
import com.github.shadowsocks.wpdnjs.activity.main.list.useradd.rv.UserAddVpnServerListClickListener
import com.github.shadowsocks.wpdnjs.comm.CommFunc.AppControl
import com.github.shadowsocks.wpdnjs.room.AppRoomDatabase

import kr.one.vpn.android.R

class UserAddVpnListActivity : BaseNativeActivity(), View.OnClickListener {

    /**
     * Only the back button id is handled here; any other view, or a null view, falls through with
     * no effect.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_vpn_list_btn_back -> {
                finish()
            }
        }
    }

    /**
     * Read from the intent in getIntentData and stays -1 when the extra is absent; setRecyclerView
     * hands it to the adapter as its last argument.
     */
    private var selectVpnServerId: Long = -1
    /**
     * Shared by reference with the adapter, so it is changed only on the UI thread, and each
     * change is followed by notifyDataSetChanged.
     */
    val arrayList = ArrayList<VpnServerListItemDTO>()
    /**
     * Created in setRecyclerView; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var vpnServerListAdapter: UserAddVpnServerListAdapter



    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_add_vpn_list)
        addLiveActivity(this)
        // Runs before onResume, so selectVpnServerId is already set when setRecyclerView passes it
        // to the adapter.
        getIntentData()
    }

    private fun getIntentData(){
        this.selectVpnServerId = intent.getLongExtra("select_vpn_unique_id", -1)
    }


    override fun onResume() {
        super.onResume()
        setCurrentActivity(this)
        // The widgets and adapter are rebuilt only when isResumeReSet() returns true, but the list
        // reload below runs on every resume.
        if(isResumeReSet()){
            reConnectedWidget()
        }
        // Reloading on every resume picks up rows that were added, changed or deleted while this
        // screen was hidden, for example by the form activity.
        loadUserAddVpnList()
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyLiveActivity(this)
    }

    private fun reConnectedWidget(){
        setRecyclerView()
        setBackBtn()
        setToolbarBtn()
    }

    private fun setToolbarBtn(){
        // add a server by scanning a QR code
        findViewById<ImageView>(id.btn_vpn_list_call_qr).setOnClickListener {
            callCreateQrCamera()
        }

        // add a server by entering it manually
        findViewById<ImageView>(id.btn_vpn_list_insert_user).setOnClickListener {
            insertUserBtn()
        }
    }

    private fun loadUserAddVpnList(){
        // The database query runs off the main thread. The adapter's list is changed only on the UI
        // thread, where the RecyclerView reads it.
        Thread(
            Runnable {
                // A blocking database query, kept off the main thread so the UI does not stall
                // while it runs.
                val rows = addUserAddServerList()
                runOnUiThread {
                    // Clear followed by addAll replaces the contents without swapping the list
                    // object that the adapter holds.
                    arrayList.clear()
                    arrayList.addAll(rows)
                    vpnServerListAdapter.notifyDataSetChanged()
                }
            }
        ).start()
    }

    // add the user-added servers stored in the database
    private fun addUserAddServerList() : ArrayList<VpnServerListItemDTO>{
        val rows = ArrayList<VpnServerListItemDTO>()
        // The getInstance result is force-unwrapped, so a null database throws
        // NullPointerException on the worker thread.
        val repo = AppRoomDatabase.getInstance(m_Context)!!
        // position is the row's index in the query result, so the third stored server gets
        // position 2; status and latency get the same fixed values on every row.
        repo.vpnServerDao().selectAllByIsUserAdd(true).forEachIndexed { position, vpnServer ->
            rows.add(
                VpnServerListItemDTO(
                    false,
                    true,
                    position = position,
                    country_kind = vpnServer.countryKind,
                    name = vpnServer.title,
                    id = vpnServer.id,
                    host = vpnServer.ip,
                    port = vpnServer.port,
                    pw = vpnServer.password,
                    method = vpnServer.method,
                    status = "none",
                    latency = 1000000
                )
            )
        }
        return rows
    }

    private fun callCreateQrCamera() {
        val qrCameraDescription = resources.getString(R.string.tip_qr_camera_activity)
        startQrCamera(qrCameraDescription)
        setQrCameraListener(object : BaseActivity.QrCameraListener {
        })
    }

    /**
     * Opens the form in add mode, with isModify false and every field null, under the same extra
     * key that the modify path uses.
     */
    private fun insertUserBtn(){
        val goCreateFormat =
            Intent(m_Context, UserAddVpnFormatActivity::class.java)
        goCreateFormat.putExtra(
            "format_mode_data",
            UserAddFormatModeDTO(
                isModify = false,
                id = null,
                title = null,
                ip = null,
                port = null,
                pw = null,
                method = null
            )
        )
        startActivity(goCreateFormat)
    }

    private fun setBackBtn(){
        findViewById<ImageView>(id.iv_vpn_list_btn_back).setOnClickListener {
            finish()
        }
    }

    private fun setRecyclerView(){
        vpnServerListAdapter = UserAddVpnServerListAdapter(this, arrayList, object : UserAddVpnServerListClickListener {
            override fun clickedItemPosition(position: Int) {
                // The tapped row's DTO is sent back under select_vpn_item, and the caller reads it
                // from the RESULT_OK result.
                val dto = arrayList[position]
                val selectResultIntent = Intent()
                selectResultIntent.putExtra(
                    "select_vpn_item",
                    dto
                )
                this@UserAddVpnListActivity.setResult(RESULT_OK, selectResultIntent)
                this@UserAddVpnListActivity.finish()
            }

            override fun clickedUserAddDeleteBtn(position: Int) {
                AppControl.show2BtnAlert(m_Context, resources.getString(
                    R.string.vpn_list_user_add_click_delete_msg),
                    getString(R.string.ok),
                    { _, _ ->
                        // The row is removed from the database by its id, then from the list on
                        // the UI thread.
                        val dto = arrayList[position]
                        // The row is read when OK is pressed, not when the dialog opens, and a
                        // null id throws here before any thread starts.
                        val id = dto.id!!
                        Thread {
                            val repo = AppRoomDatabase.getInstance(m_Context)!!
                            // Runs on a worker thread, so the list is only updated after the
                            // database row is gone.
                            repo.vpnServerDao().deleteById(id)
                            runOnUiThread {
                                // remove(dto) drops the first element equal to dto, rather than
                                // the element at position, because the list may have changed since
                                // the dialog opened.
                                arrayList.remove(dto)
                                vpnServerListAdapter.notifyDataSetChanged()
                            }
                        }.start()
                    }, getString(
                    R.string.cancel), { _, _ -> })
            }

            override fun clickedUserAddModifyBtn(position: Int) {
                val mGoCreateModifyFormat =
                    Intent(m_Context, UserAddVpnFormatActivity::class.java)
                // Fills the form from the tapped row, mapping name to title and host to ip.
                val dto = arrayList[position]
                mGoCreateModifyFormat.putExtra(
                    "format_mode_data",
                    UserAddFormatModeDTO(
                        isModify = true,
                        id = dto.id,
                        title = dto.name,
                        ip = dto.host,
                        port = dto.port,
                        pw = dto.pw,
                        method = dto.method
                    )
                )
                startActivity(mGoCreateModifyFormat)
            }

        }, this.selectVpnServerId)
        // The adapter is attached with the arrayList reference; the background load in onResume
        // fills that list afterwards and notifies the adapter.
        findViewById<RecyclerView>(id.rv_vpn_list).adapter = vpnServerListAdapter
        findViewById<RecyclerView>(id.rv_vpn_list).layoutManager = LinearLayoutManager(this)
    }


}
