/*
 * Shows the device's launcher apps as a switch list and stores which ones are picked. An app
 * counts as picked while an IndividualAppEntity row exists for it, and unpicking deletes that row.
 * Each resume that isResumeReSet() allows runs reConnectedWidget, which opens a loading dialog and
 * starts a worker thread that fills both lists; IndividualAppListUiHandler then builds the adapter
 * on the main looper and dismisses the dialog. Switch taps, the select-all buttons and the search
 * box all change the same DTO objects, which both lists share, so a flag set through one list is
 * seen in the other.
 */
package com.github.shadowsocks.wpdnjs.activity.individual

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RadioGroup
import android.widget.Switch

import androidx.recyclerview.widget.LinearLayoutManager

import com.github.shadowsocks.wpdnjs.BaseNativeActivity
import com.github.shadowsocks.wpdnjs.activity.individual.data.IndividualAppListRvDTO
import com.github.shadowsocks.wpdnjs.activity.individual.rv.IndividualAppListClickListener
import com.github.shadowsocks.wpdnjs.activity.individual.rv.IndividualAppListRvAdapter
import com.github.shadowsocks.wpdnjs.comm.Dlog
import com.github.shadowsocks.wpdnjs.data.AppPreference
import com.github.shadowsocks.wpdnjs.room.AppRoomDatabase
import com.github.shadowsocks.wpdnjs.room.vpn.entity.IndividualAppEntity

import dmax.dialog.SpotsDialog

import kr.one.vpn.android.R

class IndividualAppListActivity : BaseNativeActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_individual_app)
		addLiveActivity(this)
	}

	/**
	 * Widgets are set up here rather than in onCreate, and only when isResumeReSet() returns true;
	 * each such run opens a new dialog and starts a new load.
	 */
	override fun onResume() {
		super.onResume()
		setCurrentActivity(this)
		if (isResumeReSet())
			reConnectedWidget()
	}

	override fun onDestroy() {
		super.onDestroy()
		destroyLiveActivity(this)
	}

	/**
	 * Every launcher app that was found, in sorted order; the search rebuilds the shown list from
	 * it.
	 */
	internal val originalIndividualArrayList = ArrayList<IndividualAppListRvDTO>()
	/**
	 * The rows handed to the adapter, picked apps first, holding the same DTO objects as
	 * originalIndividualArrayList.
	 */
	internal val showIndividualArrayList = ArrayList<IndividualAppListRvDTO>()
	/**
	 * Replaced on each showLoadingProcess call; the UI handler dismisses whichever dialog was made
	 * last.
	 */
	lateinit var loadingDialog: AlertDialog
	private fun showLoadingProcess() {
		loadingDialog = SpotsDialog.Builder()
				.setContext(this)
				.setMessage(resources.getString(R.string.favicon_app_list_dialog_msg_find_apps))
				.build()
		loadingDialog.show()
	}

	private fun reConnectedWidget() {

		// The dialog is built before setRecyclerView starts its thread, because the handler that
		// the thread triggers dismisses loadingDialog and would throw if this lateinit were still
		// unset.
		showLoadingProcess()
		setRecyclerView()
		setToolbar()
		setIndividualRadioGroup()
		setSelectAllBtn()
	}

	/**
	 * Set while a select-all or unselect-all thread runs, so a second tap on either button is
	 * ignored until the UI thread clears the flag.
	 */
	private var isChangeTotal = false
	private fun setSelectAllBtn() {
		findViewById<androidx.appcompat.widget.AppCompatButton>(R.id.btn_individual_select_all).setOnClickListener(object : View.OnClickListener{
			override fun onClick(view: View?) {

				if (isChangeTotal)
					return

				isChangeTotal = true
				// Acts only on the rows currently shown, so with a search active only the filtered
				// apps are stored. They are copied here, on the UI thread, because a search
				// refills the shown list while the thread runs.
				val shownRows = ArrayList(showIndividualArrayList)
				Thread(object : Runnable{
					override fun run() {

						for (dto in shownRows) {
							AppRoomDatabase.getInstance(m_Context)!!.individualAppDao()
									.insert(IndividualAppEntity(dto.packageName, true))
							dto.isSelectIndividual = true
						}

						// The flag is cleared even before the list has loaded and has no adapter.
						runOnUiThread(object : Runnable {
							override fun run() {
								individualAppListRvAdapter?.notifyDataSetChanged()
								isChangeTotal = false
							}
						})
					}
				}).start()
			}
		})


		// Mirror of select all: deletes the stored row of each shown app and clears its flag.
		findViewById<androidx.appcompat.widget.AppCompatButton>(R.id.btn_individual_un_select_all).setOnClickListener(object : View.OnClickListener{
			override fun onClick(view: View?) {

				if (isChangeTotal)
					return


				isChangeTotal = true
				val shownRows = ArrayList(showIndividualArrayList)
				Thread(object : Runnable{
					override fun run() {

						for (dto in shownRows) {
							AppRoomDatabase.getInstance(m_Context)!!.individualAppDao()
									.deleteByPackageName(dto.packageName)
							dto.isSelectIndividual = false
						}

						// The flag is cleared even before the list has loaded and has no adapter.
						runOnUiThread(object : Runnable {
							override fun run() {
								individualAppListRvAdapter?.notifyDataSetChanged()
								isChangeTotal = false
							}
						})
					}
				}).start()
			}
		})


	}

	/**
	 * The radio group shows the opposite of the stored flag: a true preference checks the
	 * not-apply button, and checking apply stores false.
	 */
	private fun setIndividualRadioGroup() {

		if(AppPreference.isIndividualSelectAppApply(m_Context)){
			findViewById<RadioGroup>(R.id.rg_individual_app).check(R.id.rb_individual_select_app_not_apply)
		}
		else {
			findViewById<RadioGroup>(R.id.rg_individual_app).check(R.id.rb_individual_select_app_apply)
		}

		findViewById<RadioGroup>(R.id.rg_individual_app).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
			override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {

				when(checkedId){
					R.id.rb_individual_select_app_apply -> {
						AppPreference.setIndividualSelectAppApply(m_Context, false)
					}
					R.id.rb_individual_select_app_not_apply -> {
						AppPreference.setIndividualSelectAppApply(m_Context, true)
					}
				}
			}
		})
	}


	private fun setToolbar() {
		setSupportActionBar(findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar_individual_app))

		val ab = supportActionBar
		if (ab != null) {
			ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
			ab.setDisplayShowHomeEnabled(true)
			ab.setDisplayHomeAsUpEnabled(true)
		}
	}



	/**
	 * The up arrow closes the screen, and the item is still passed on to the superclass.
	 */
	override fun onOptionsItemSelected(item: MenuItem?): Boolean {

		if(item != null) {
			if (item.itemId == android.R.id.home) {
				Dlog.e("home is Clicked")
				finish()
			}
		}
		return super.onOptionsItemSelected(item)
	}


	lateinit var toolBarSearchView : androidx.appcompat.widget.SearchView
	/**
	 * Returns true so the toolbar menu with its search view is shown.
	 */
	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		menuInflater.inflate(R.menu.individual_app_toolbar, menu)

		if(menu != null) {
			toolBarSearchView = menu.findItem(R.id.individual_app_search).actionView as androidx.appcompat.widget.SearchView
			toolBarSearchView.setOnQueryTextListener(object : androidx.appcompat.widget.SearchView.OnQueryTextListener {
				override fun onQueryTextSubmit(query: String?): Boolean {
					Dlog.e("onQueryTextSubmit : $query")
					return false
				}

				// Rebuilds the shown list with every picked app first, whether or not it matches,
				// then each unpicked app whose name contains the query, ignoring case. A null or
				// empty query becomes "", which every name contains, so all apps come back.
				// Example: Alpha (picked), Beta and Gamma with query "ta" give Alpha, Beta.
				override fun onQueryTextChange(query: String?): Boolean {
					Dlog.e("onQueryTextChange : $query")
					val newText = if (TextUtils.isEmpty(query)) "" else query!!

					showIndividualArrayList.clear()

					for (dto in originalIndividualArrayList) {
						if (dto.isSelectIndividual)
							showIndividualArrayList.add(dto)
					}

					for (dto in originalIndividualArrayList) {
						val appName = dto.appName
						if (appName.contains(newText, true) && !dto.isSelectIndividual) {
							showIndividualArrayList.add(dto)
						}
					}

					if(individualAppListRvAdapter != null)
						individualAppListRvAdapter?.notifyDataSetChanged()

					return false
				}
			})
		}


		return true
	}

	/**
	 * Runs on a worker thread: reads the stored picks, lists activities in the launcher category
	 * and builds one DTO for each one whose package resolves.
	 */
	private fun setRecyclerView() {

		Thread(object : Runnable {
			override fun run() {

				individualAppEntityList = AppRoomDatabase.getInstance(m_Context)!!.individualAppDao().selectAll()
				val pm: PackageManager = packageManager
				val i = Intent(Intent.ACTION_MAIN, null)
				i.addCategory(Intent.CATEGORY_LAUNCHER)

				val apps = pm.queryIntentActivities(i, 0)
				for (ri in apps) {
					try {

						val appPackageName: String = ri.activityInfo.packageName
						val ai: ApplicationInfo? = packageManager.getApplicationInfo(appPackageName, 0)
						val applicationName = (if (ai != null) pm.getApplicationLabel(ai) else "(unknown)").toString()
						val appIcon: Drawable = packageManager.getApplicationIcon(ri.activityInfo.packageName)

						// The app's own package is left out of the list.
						if ((appPackageName == packageName)) continue

						// An app is picked when any stored entity has its package name; only the
						// presence of a row is checked, not the stored boolean.
						var defaultIsSelectIndividual = false
						if(individualAppEntityList != null) {
							for (entity in individualAppEntityList!!) {
								if (entity.packageName == appPackageName)
									defaultIsSelectIndividual = true
							}
						}
						val appData = IndividualAppListRvDTO(
							appIcon = appIcon,
							packageName = appPackageName,
							appName = applicationName,
							defaultIsSelectIndividual
						)
						originalIndividualArrayList.add(appData)

					} catch (excep: PackageManager.NameNotFoundException) {
						excep.printStackTrace()
					}
				}

				// Sorted by the DTO's own ordering. Picked apps are then put in front with add(0),
				// which reverses their order: sorted A, B, C with A and C picked gives C, A, B.
				originalIndividualArrayList.sort()
				for (dto in originalIndividualArrayList) {
					if(dto.isSelectIndividual)
						showIndividualArrayList.add(0, dto)
					else
						showIndividualArrayList.add(dto)
				}

				// Both lists are complete before this message is sent, and the handler touches the
				// views on the main looper, since views may only be changed on the UI thread.
				val individualAppListUiHandler = IndividualAppListUiHandler(Looper.getMainLooper())
				individualAppListUiHandler.sendMessage(individualAppListUiHandler.obtainMessage())
			}
		}).start()
	}

	/**
	 * Stored picks read by the load thread; null until that read finishes.
	 */
	var individualAppEntityList : List<IndividualAppEntity>? = null
	/**
	 * Handles the single message sent after loading by building the adapter over
	 * showIndividualArrayList and attaching it to the RecyclerView.
	 */
	inner class IndividualAppListUiHandler(looper: Looper): Handler(looper){
		override fun handleMessage(msg: Message) {
			individualAppListRvAdapter = IndividualAppListRvAdapter(m_Context, showIndividualArrayList, object : IndividualAppListClickListener{
				override fun clickedPosition(view: View, position: Int) {

					// The row is taken now, because a search may refill the shown list before the
					// thread runs.
					val dto = showIndividualArrayList.get(position)
					val packageName = dto.packageName
					Dlog.e("packageName : $packageName")

					// 클릭시 스위치의 상태를 저장하기
					Thread(object : Runnable{
						override fun run() {

							// The Switch state is read on the worker thread after the tap: checked
							// inserts a row, unchecked deletes it, and the DTO flag then follows
							// so a later search groups the app correctly.
							val isChecked = (view as Switch).isChecked

							if (isChecked) {
								AppRoomDatabase.getInstance(m_Context)!!.individualAppDao()
									.insert(
										IndividualAppEntity(
											packageName,
											isChecked
										)
									)

							} else {
								AppRoomDatabase.getInstance(m_Context)!!.individualAppDao()
									.deleteByPackageName(packageName)
							}

							dto.isSelectIndividual = isChecked

						}
					}).start()

				}
			})
			findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_individual_app_list).adapter = individualAppListRvAdapter

			findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_individual_app_list).layoutManager = LinearLayoutManager(m_Context)

			// Closes the dialog opened by showLoadingProcess once the list is attached.
			loadingDialog.dismiss()
		}
	}

	/**
	 * Null until the first load finishes, so callers reach it through ?. and skip the refresh
	 * before then.
	 */
	private var individualAppListRvAdapter: IndividualAppListRvAdapter? = null

}
