/*
 * Lists launchable apps so the user can pick one, whose package is then stored in FaviconDatabase.
 * On a reset resume it shows a loading dialog and then scans launcher activities on a worker
 * thread. Each entry gets its icon, package name and label, and the list is sorted. A main-looper
 * handler then attaches the adapter to the RecyclerView and dismisses the dialog. Tapping a row
 * inserts that package, and the activity finishes whatever the outcome, setting RESULT_OK only
 * when the insert succeeds.
 */
package com.github.shadowsocks.wpdnjs.activity.select

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.shadowsocks.R.id
import com.github.shadowsocks.wpdnjs.BaseNativeActivity
import com.github.shadowsocks.wpdnjs.activity.select.data.FaviconDatabase
import com.github.shadowsocks.wpdnjs.activity.select.data.FaviconInfoDTO
import com.github.shadowsocks.wpdnjs.activity.select.rv.SelectAppListClickListener
import com.github.shadowsocks.wpdnjs.activity.select.rv.SelectAppListRvAdapter
import com.github.shadowsocks.wpdnjs.activity.select.rv.SelectAppListRvDTO
import com.github.shadowsocks.wpdnjs.comm.Dlog

import dmax.dialog.SpotsDialog

import kr.one.vpn.android.R

class SelectAppListActivity : BaseNativeActivity() {
    /**
     * Assigned in showLoadingProcess and dismissed by AppListUiHandler, so showLoadingProcess must
     * run before setRecyclerView posts its message.
     */
    lateinit var loadingDialog : AlertDialog

    private var selectAppListRvAdapter: SelectAppListRvAdapter? = null
    /**
     * The worker thread fills this list, then the main thread reads it in the handler, and clicks
     * index into it by adapter position.
     */
    internal var dtoArrayList: ArrayList<SelectAppListRvDTO> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_app)
        addLiveActivity(this)
    }

    override fun onResume() {
        super.onResume()
        setCurrentActivity(this@SelectAppListActivity)
        // The app list is only built when isResumeReSet returns true.
        when (isResumeReSet()) {
            true -> {
                reConnectedWidget()
            }
            false -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyLiveActivity(this)
    }

    private fun showLoadingProcess() {
        val loadingDialogBuilder = SpotsDialog.Builder()
        loadingDialogBuilder.setContext(this)
        loadingDialogBuilder.setMessage(this.resources.getString(R.string.favicon_app_list_dialog_msg_find_apps))
        loadingDialog = loadingDialogBuilder.build()
        loadingDialog.show()
    }

    private fun reConnectedWidget() {
        // The dialog is created first because the handler that setRecyclerView triggers dismisses
        // it.
        showLoadingProcess()
        setRecyclerView()
        setTitle()
        setBtn()
    }

    private fun setTitle() {
        val title_tvBtn: TextView = findViewById(id.tv_select_app_title)
        title_tvBtn.text = this.resources.getString(R.string.select_app_list_activity_title)
    }

    private fun setBtn() {
        val btn_back: ImageView = findViewById(id.btn_select_app_back)
        btn_back.setOnClickListener {
            finish()
        }
    }
    private fun setRecyclerView() {
        // This keeps the package queries and icon loads off the main thread; views are only
        // touched later, in the handler.
        Thread {
            val pm: PackageManager = packageManager
            val i = Intent(Intent.ACTION_MAIN)
            i.addCategory(Intent.CATEGORY_LAUNCHER)
            // There is one result per launcher activity, so an app that has two launcher
            // activities appears twice.
            val packlist : List<ResolveInfo> = pm.queryIntentActivities(i, 0)
            for (resolveInfo : ResolveInfo in packlist) {
                val tmpDTO : SelectAppListRvDTO
                try {
                    val packageName : String = resolveInfo.activityInfo.packageName
                    val applicationInfo : ApplicationInfo? = packageManager.getApplicationInfo(packageName, 0)
                    // This label is kept only if getApplicationInfo returns null.
                    var appName : CharSequence = "(unknown)"
                    if (applicationInfo != null) {
                        appName  = pm.getApplicationLabel(applicationInfo)
                    }
                    tmpDTO = SelectAppListRvDTO(getPackageManager().getApplicationIcon(resolveInfo.activityInfo.packageName), packageName, appName.toString())
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    continue
                }
                dtoArrayList.add(tmpDTO)
            }
            // Sorting uses the DTO's own compareTo ordering, and it finishes before the handler is
            // signalled.
            dtoArrayList.sort()
            val uiHandler  = AppListUiHandler(Looper.getMainLooper())
            // The empty message only signals that the list is complete; the handler then runs on
            // the main thread, where views may be changed.
            uiHandler.sendMessage(uiHandler.obtainMessage())
        }.start()
    }

    /**
     * Declared inner so it can reach the activity's list, adapter, dialog and views.
     */
    inner class AppListUiHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            selectAppListRvAdapter = SelectAppListRvAdapter(m_Context, dtoArrayList,
                object : SelectAppListClickListener {
                    override fun clickedPosition(position: Int) {
                        // The position indexes dtoArrayList, which is the same list that was
                        // handed to the adapter.
                        val packageName : String = dtoArrayList[position].packageName
                        Dlog.e("packageName : " + packageName)

                        FaviconDatabase.instance.insertFaviconInfo(FaviconInfoDTO(0, packageName),
                            object : FaviconDatabase.InsertListener{
                                override fun result(insertStatus: FaviconDatabase.InsertListener.InsertStatus, obj: Any) {
                                    when(insertStatus) {
                                        // Only a successful insert sets RESULT_OK; on unique or
                                        // fail the activity finishes with its default result,
                                        // RESULT_CANCELED.
                                        FaviconDatabase.InsertListener.InsertStatus.success -> {
                                            setResult(Activity.RESULT_OK)
                                            finish()
                                        }
                                        FaviconDatabase.InsertListener.InsertStatus.unique -> {
                                            finish()
                                        }
                                        FaviconDatabase.InsertListener.InsertStatus.fail -> {
                                            finish()
                                        }
                                    }
                                }
                            }
                        )
                    }
                })
            findViewById<RecyclerView>(id.rv_select_app_list).adapter = selectAppListRvAdapter
            findViewById<RecyclerView>(id.rv_select_app_list).layoutManager = LinearLayoutManager(m_Context)
            // The dialog is closed only after the adapter and layout manager are attached.
            loadingDialog.dismiss()
        }
    }
}
