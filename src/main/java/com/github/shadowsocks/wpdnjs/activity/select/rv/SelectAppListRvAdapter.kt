/*
 * Shows a list of apps in a RecyclerView, each row with an icon and a name, and reports taps
 * through SelectAppListClickListener. Every row is inflated from one layout and given full width.
 * Rows are filled by position from the DTO list. The adapter keeps the caller's ArrayList by
 * reference, so later changes to it appear only after the adapter is notified.
 */
package com.github.shadowsocks.wpdnjs.activity.select.rv

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kr.one.vpn.android.R

class SelectAppListRvAdapter(
    context: Context,
    // 리사이클러 아이템 배열
    private val dtoArrayList: ArrayList<SelectAppListRvDTO>,
    private val selectAppListClickListener: SelectAppListClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The view type i is ignored, because every row uses the same layout and holder.
     */
    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        i: Int
    ): RecyclerView.ViewHolder {
        //레이아웃 적용하는 곳으로 직접 적용한 viewholder가 아닌 뷰홀더 형태로 전달 됨.
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_app_favicon, null, false)
        val viewHolder = SelectAppListRvItemViewHolder(view, selectAppListClickListener)

        // The view was inflated without a parent, so it carries no layout params. They are set
        // here so each row spans the list width and wraps its content height.
        val layoutParams =
            RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        view.layoutParams = layoutParams
        return viewHolder

    }

    override fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        i: Int
    ) {
        // This cast holds because onCreateViewHolder creates only this holder type.
        val holder = viewHolder as SelectAppListRvItemViewHolder
        val selectAppListRvDTO = dtoArrayList[i]
        holder.iv_safevisit_app_icon.setImageDrawable(selectAppListRvDTO.appIcon)
        holder.tv_safevisit_app_title.text = selectAppListRvDTO.appName

    }

    override fun getItemCount(): Int {
        // 리사이클러 뷰 아이템 전체 개수
        return dtoArrayList.size
    }


    /**
     * 리사이클러뷰에 들어가는 아이템 변수 초기화시키는 곳.
     */
    inner class SelectAppListRvItemViewHolder(
        itemView: View,
        private val selectAppListClickListener: SelectAppListClickListener
    ) : RecyclerView.ViewHolder(itemView) {
        private val li_safevisit_item_root: LinearLayout
        val iv_safevisit_app_icon: ImageView
        val tv_safevisit_app_title: TextView

        init {
            li_safevisit_item_root = itemView.findViewById(R.id.li_safevisit_item_root)
            // The tap reads adapterPosition at click time rather than at bind time. This keeps the
            // reported index current after items move.
            li_safevisit_item_root.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    selectAppListClickListener.clickedPosition(adapterPosition)
                }
            })
            iv_safevisit_app_icon = itemView.findViewById(R.id.iv_safevisit_app_icon)
            tv_safevisit_app_title = itemView.findViewById(R.id.tv_safevisit_app_title)
        }
    }
}
