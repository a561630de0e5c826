package com.example.streamingapp.presentation.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.PlaylistOwnerFetchLabel(ownerBusy: Boolean) {
    Text(
        if (ownerBusy) "در حال دریافت\u2026" else "دریافت پروفایل",
        style = MaterialTheme.typography.labelSmall,
    )
}
