/*
 * Turns a numeric garbage type code from 1 to 4 into the icon resource, hex colour string and
 * display name used for it. All three lookups use the same codes, so a new type has to be added to
 * each of them.
 */
package com.dratetia.garbageclassification.permission

import com.dratetia.garbageclassification.R

/**
 * 垃圾类型 Mapper
 */
object GarbageTypeMapper {

    fun getIconRes(type: Int): Int {
        // Any code outside 1..4 returns 0, which is not a valid Android resource id.
        var iconRes = 0

        when (type) {
            1 -> {
                iconRes = R.drawable.icon_recyclable_garbage
            }
            2 -> {
                iconRes = R.drawable.icon_harmfun_garbage
            }
            3 -> {
                iconRes = R.drawable.icon_wet_garbage
            }
            4 -> {
                iconRes = R.drawable.icon_dry_garbage
            }
            else -> {
            }
        }

        return iconRes
    }

    fun getColor(type: Int): String {
        // An unknown code returns an empty string instead of a colour.
        var color = ""

        when (type) {
            1 -> {
                color = "#34a2f1"
            }
            2 -> {
                color = "#ff6051"
            }
            3 -> {
                color = "#b7715d"
            }
            4 -> {
                color = "#6a6b63"
            }
            else -> {
            }
        }

        return color
    }

    fun getTypeName(type: Int): String {
        // An unknown code returns an empty name.
        var typeName = ""

        when (type) {
            1 -> {
                typeName = "可回收物"
            }
            2 -> {
                typeName = "有害垃圾"
            }
            3 -> {
                typeName = "湿垃圾"
            }
            4 -> {
                typeName = "干垃圾"
            }
            else -> {
            }
        }

        return typeName
    }
}
