/*
 * Holds three private composable content blocks for a dialog's slots, sharing no state. The first
 * is a close icon with no receiver. The second is a RowScope row with a person icon, a spacer and
 * a bold white label. The third is a RowScope text label.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val lambda1: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.Close,
        contentDescription = "بستن",
        tint = Color(0xFFA9B0CD)
    )
}

/**
 * A null contentDescription marks the icon as decorative, so accessibility services announce only
 * the following label, and the 8dp spacer keeps the icon and text apart.
 */
private val lambda2: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Outlined.Person,
        contentDescription = null,
        modifier = Modifier
            .size(23.dp),
        tint = Color.White
    )
    Spacer(
        modifier = Modifier
            .width(8.dp)
    )
    Text(
        text = "رفتن به پروفایل اجتماعی",
        color = Color.White,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * This label is 15sp and not bold, which sets it apart from the 14sp bold label in the block
 * above.
 */
private val lambda3: @Composable RowScope.() -> Unit = {
    Text(
        text = "بعداً",
        color = Color(0xFFF3F1FD),
        fontSize = 15.sp
    )
}
