/*
 * Draws the trailing half of a copy control inside a caller's Row: a small white label, a 5 dp
 * gap, then an outlined copy icon whose accessibility description carries a card number.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun RowScope.BankCopyIcon(index: Int) {
    Text(
        text = "کپی",
        color = Color.White,
        fontSize = 12.sp,
    )
    Spacer(modifier = Modifier.width(5.dp))
    // The index is zero-based, so index 0 is announced as card 1; the visible label shows no
    // number at all.
    Icon(
        imageVector = Icons.Outlined.ContentCopy,
        contentDescription = "کپی شماره کارت ${index + 1}",
        modifier = Modifier.size(18.dp),
        tint = Color.White,
    )
}
