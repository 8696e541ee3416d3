package com.github.shadowsocks.wpdnjs.activity.select.rv

import android.graphics.drawable.Drawable

/**
 * 리사이클러뷰 내 아이템 클래스
 * 리사이클러뷰에 들어갈 아이템 개수만큼 List(ArrayList) 생성해야한다
 */
class SelectAppListRvDTO(
    val appIcon: Drawable,
    val packageName: String,
    val appName: String
) : Comparable<SelectAppListRvDTO> {

    /**
     * Case-sensitive ordering by appName, so "Zoom" sorts before "apple". packageName is ignored,
     * so two apps with the same name compare equal.
     */
    override fun compareTo(selectAppListRvDTO: SelectAppListRvDTO): Int {
        return appName.compareTo(selectAppListRvDTO.appName)
    }
}
