package com.github.shadowsocks.wpdnjs.activity.main.list.useradd.rv

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.github.shadowsocks.wpdnjs.activity.main.list.VpnServerListItemDTO

import kr.one.vpn.android.R

/**
 * Rows of the servers the user added, each with modify and delete buttons. The row whose id equals
 * selectVpnServerId shows the "selected" mark. The list is held by reference, so callers that
 * change it must notify the adapter.
 */
class UserAddVpnServerListAdapter(
    context: Context,
    private val dtoArrayList: ArrayList<VpnServerListItemDTO>,
    private val userAddVpnServerListClickListener: UserAddVpnServerListClickListener,
    private val selectVpnServerId: Long
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with a null parent drops the root's layout params, so they are set here.
        val itemView = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_vpn_server_user_add, null, false)
        itemView.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        return UserAddVpnServerItemViewHolder(itemView, userAddVpnServerListClickListener)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever builds this holder type.
        val holder = viewHolder as UserAddVpnServerItemViewHolder
        val dto = dtoArrayList[position]
        holder.tv_vpn_server_item_name.text = dto.name ?: ""
        holder.tv_vpn_server_item_country.text = dto.country_kind ?: ""
        // Set on every bind, because a recycled row keeps the previous row's visibility.
        holder.tv_vpn_server_item_selected.visibility =
            if (dto.id == selectVpnServerId) View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int {
        return dtoArrayList.size
    }

    inner class UserAddVpnServerItemViewHolder(
        itemView: View,
        private val clickListener: UserAddVpnServerListClickListener
    ) : RecyclerView.ViewHolder(itemView) {
        private val li_vpn_server_item_root: LinearLayout = itemView.findViewById(R.id.li_vpn_server_item_root)
        val tv_vpn_server_item_name: TextView = itemView.findViewById(R.id.tv_vpn_server_item_name)
        val tv_vpn_server_item_country: TextView = itemView.findViewById(R.id.tv_vpn_server_item_country)
        val tv_vpn_server_item_selected: TextView = itemView.findViewById(R.id.tv_vpn_server_item_selected)
        private val btn_vpn_server_item_modify: Button = itemView.findViewById(R.id.btn_vpn_server_item_modify)
        private val btn_vpn_server_item_delete: Button = itemView.findViewById(R.id.btn_vpn_server_item_delete)

        init {
            // adapterPosition is read at tap time, so it reflects moves since binding.
            li_vpn_server_item_root.setOnClickListener { clickListener.clickedItemPosition(adapterPosition) }
            btn_vpn_server_item_modify.setOnClickListener { clickListener.clickedUserAddModifyBtn(adapterPosition) }
            btn_vpn_server_item_delete.setOnClickListener { clickListener.clickedUserAddDeleteBtn(adapterPosition) }
        }
    }
}
