/*
 * Builds the ordered bottom navigation list from three feature flags, pairing each route string
 * with a Persian label and an outlined icon; the order of add calls is the list order.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.School
import androidx.compose.material.icons.outlined.Search
import androidx.compose.ui.graphics.Color

object BottomNavDefaults {
    /**
     * With the defaults the result is home, discovery, search, chats, profile; with social and
     * discovery both off it is home, search, blog.
     */
    fun items(
        learningModeEnabled: Boolean = false,
        discoveryEnabled: Boolean = true,
        socialEnabled: Boolean = true
    ): List<BottomNavItem> = buildList {
        add(BottomNavItem("home", "خانه", Icons.Outlined.Home))
        // Search is added exactly once: here, before the discovery or blog slot, when social is
        // off, and otherwise after that slot.
        if (!socialEnabled) add(BottomNavItem("search", "جستجو", Icons.Outlined.Search))
        // بعد از خانه: اکتشاف یا بلاگ بسته به وضعیت دیسکاوری
        if (discoveryEnabled) {
            add(BottomNavItem("discovery", "اکتشاف", Icons.Outlined.Explore))
        } else {
            add(BottomNavItem("blog", "بلاگ", Icons.Outlined.Info))
        }
        if (socialEnabled) {
            add(BottomNavItem("search", "جستجو", Icons.Outlined.Search))
            add(BottomNavItem("chats", "اجتماعی", Icons.Outlined.Groups))
            add(BottomNavItem("profile", "پروفایل", Icons.Outlined.Person))
            // دیکشنری فقط با حالت یادگیری و زمانی که اکتشاف فعال نباشد
            if (learningModeEnabled && !discoveryEnabled) {
                // The only entry with a custom selectedColor; with social and learning on and
                // discovery off the list has six items.
                add(BottomNavItem("dictionary", "دیکشنری", Icons.Outlined.School, Color(0xFF26C6DA)))
            }
        }
    }
}
