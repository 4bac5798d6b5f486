/*
 * Picks a Chinese time-of-day greeting from the device's current local hour.
 */
package com.dratetia.garbageclassification.permission

import java.util.Calendar

object GreetingProvider {

    fun getGreeting(): String {
        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)

        // Hour 3 lands in the first branch, and hour 14 lands in 13..17.
        return when (hour) {
            in 3..7 -> "早上好"
            in 8..10 -> "上午好"
            in 11..12 -> "中午好"
            in 13..17 -> "下午好"
            in 18..24, in 0..2 -> "晚上好"
            else -> "早上好"
        }
    }
}
