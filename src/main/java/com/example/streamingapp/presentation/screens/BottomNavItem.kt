/*
 * One bottom bar entry; selectedColor defaults to null and badgeCount to zero when omitted.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class BottomNavItem(
    val route: String,
    val label: String,
    val icon: ImageVector,
    val selectedColor: Color? = null,
    val badgeCount: Int = 0
)
