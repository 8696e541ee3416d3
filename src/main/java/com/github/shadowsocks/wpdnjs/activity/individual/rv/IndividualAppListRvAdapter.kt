/*
 * Fills a RecyclerView with app rows, each an icon plus a switch labeled with the app name.
 * Binding copies appIcon, appName and isSelectIndividual from the shared list into the row, and
 * each holder forwards its switch clicks to the listener. The adapter never writes
 * isSelectIndividual itself, so a rebind resets the switch to whatever the list holds.
 */
package com.github.shadowsocks.wpdnjs.activity.individual.rv

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch

import androidx.recyclerview.widget.RecyclerView

import com.github.shadowsocks.wpdnjs.activity.individual.data.IndividualAppListRvDTO

import kr.one.vpn.android.R

class IndividualAppListRvAdapter(
    context: Context,
    private val dtoArrayList: ArrayList<IndividualAppListRvDTO>,
    private val individualAppListClickListener: IndividualAppListClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // With no parent given, the inflated root has no layout params, so full-width, wrap-height
        // params are set by hand just below.
        val itemView = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_app_individual, null, false)
        val params = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        itemView.layoutParams = params
        return IndividualAppListRvItemViewHolder(itemView, individualAppListClickListener)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as IndividualAppListRvItemViewHolder
        val dto = dtoArrayList.get(position)
        holder.iv_individual_app_icon.setImageDrawable(dto.appIcon)
        holder.sw_individual_app_title.text = dto.appName
        // The checked state is set on every bind because holders are reused, and a recycled switch
        // would otherwise show the previous app's state.
        holder.sw_individual_app_title.isChecked = dto.isSelectIndividual
    }

    override fun getItemCount(): Int {
        return dtoArrayList.size
    }

    inner class IndividualAppListRvItemViewHolder(itemView: View, private val individualAppListClickListener: IndividualAppListClickListener) : RecyclerView.ViewHolder(itemView) {

        val iv_individual_app_icon: ImageView = itemView.findViewById(R.id.iv_individual_app_icon)
        val sw_individual_app_title: Switch = itemView.findViewById(R.id.sw_individual_app_title)

        init {
            sw_individual_app_title.setOnClickListener {
                // adapterPosition is read when the click happens, and it is -1 (NO_POSITION) while
                // a layout change is pending.
                individualAppListClickListener.clickedPosition(
                    sw_individual_app_title, adapterPosition
                )
            }
        }
    }
}
