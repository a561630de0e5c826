/*
 * Shows a heading and three switches for the co-watching flags of a draft SocialProfile held in
 * caller-owned MutableState; each switch reads its flag from the current draft and writes a
 * changed copy back.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.SocialProfile

@Composable
internal fun ColumnScope.SocialProfileWatchSection(
    draftState: MutableState<SocialProfile>
) {
    val state = draftState
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        SocialSectionHeading("تماشای مشترک", ProfileGlyph.SAVED)
        // Each callback copies from state.value at toggle time rather than a captured snapshot, so
        // toggling different switches in quick succession does not drop earlier changes.
        SocialSwitch("نمایش پخش فعلی", state.value.allowPublicWatchVisibility) { value ->
            state.value = state.value.copy(allowPublicWatchVisibility = value)
        }
        SocialSwitch("دریافت درخواست تماشای مشترک", state.value.allowWatchRequests) { value ->
            state.value = state.value.copy(allowWatchRequests = value)
        }
        SocialSwitch("نمایش آواتار در با هم ببینیم", state.value.showInWatchTogether) { value ->
            state.value = state.value.copy(showInWatchTogether = value)
        }
    }
}
