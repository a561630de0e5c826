/*
 * Shows a heading and two switches that edit the public-bio and public-group-recommendation flags
 * of a draft SocialProfile held in caller-owned MutableState, reading current values from it and
 * writing changes back.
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
internal fun ColumnScope.SocialProfileDiscoverySection(
    draftState: MutableState<SocialProfile>
) {
    val state = draftState
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        SocialSectionHeading("حضور در کشف", ProfileGlyph.TASTE)
        // Writing a copy with one flag changed replaces the whole draft, so every reader of the
        // state recomposes while all other fields keep their values.
        SocialSwitch("نمایش معرفی عمومی", state.value.showPublicBio) { value ->
            state.value = state.value.copy(showPublicBio = value)
        }
        SocialSwitch("پیشنهاد گروه‌های عمومی", state.value.allowPublicGroupRecommendations) { value ->
            state.value = state.value.copy(allowPublicGroupRecommendations = value)
        }
    }
}
