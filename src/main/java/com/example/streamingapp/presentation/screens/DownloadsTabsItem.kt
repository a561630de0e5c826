/*
 * Draws a rounded, bordered bar of three equal-width tabs, each an icon plus a label, and
 * highlights the one whose index matches the shared tab state. Clicking a tab writes its index
 * into that state, then uses the given coroutine scope to ask the matching BringIntoViewRequester
 * to scroll its section into view. The caller owns the tab state and can read or change it. The
 * anchors list must hold at least three requesters, in tab order.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LazyItemScope.DownloadsTabsItem(
    scope: kotlinx.coroutines.CoroutineScope,
    anchors: List<BringIntoViewRequester>,
    tab: MutableIntState,
) {
    // Each inner row takes weight 1f inside this full-width row, so the three tabs split the width
    // equally.
    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(DownloadPanel).border(1.dp, DownloadLine, RoundedCornerShape(18.dp)), verticalAlignment = Alignment.Top) {
        // List order sets each tab's index and which anchor it scrolls to; for example, tapping
        // the third pair sets the tab state to 2 and brings anchors[2] into view.
        listOf("صف دانلودها" to Icons.Outlined.Download, "دانلودشده‌ها" to Icons.Outlined.CheckCircle, "تنظیمات" to Icons.Outlined.Settings).forEachIndexed { index, (label, icon) ->
            // Selecting a tab also scrolls its section into view
            Row(Modifier.weight(1f).clip(RoundedCornerShape(17.dp)).background(if (tab.intValue == index) Brush.horizontalGradient(listOf(DownloadPurple, Color(0xFF6827E9))) else Brush.horizontalGradient(listOf(Color.Transparent, Color.Transparent))).clickable { tab.intValue = index; scope.launch { anchors[index].bringIntoView() } }.padding(horizontal = 4.dp, vertical = 16.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                // The selected tab shows white content on the purple gradient; the others use
                // DownloadMuted over a transparent brush, so both branches pass the same Brush
                // type to background.
                Icon(icon, null, Modifier.size(17.dp), tint = if (tab.intValue == index) Color.White else DownloadMuted)
                Text(label, Modifier.padding(start = 4.dp), color = if (tab.intValue == index) Color.White else DownloadMuted, fontSize = 10.sp)
            }
        }
    }
}
