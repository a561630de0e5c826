/*
 * Adds a heading and a set of choice chips for activity visibility straight into the caller's
 * ColumnScope, reading the selected key from a draft SocialProfile and storing the chosen key back
 * into it.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.SocialProfile

@Composable
internal fun ColumnScope.SocialProfileActivitySection(
    draftState: MutableState<SocialProfile>
) {
    val state = draftState
    SocialSectionHeading("نمایش فعالیت‌ها", ProfileGlyph.ALERTS)
    // With no inner Column providing spacing, this spacer alone supplies the 10dp gap under the
    // heading.
    Spacer(Modifier.height(10.dp))
    val visibilityOptions = listOf(
        "PUBLIC" to "همه",
        "FOLLOWERS" to "دنبال‌کننده‌ها",
        "PRIVATE" to "فقط من"
    )
    val selected = state.value.activityVisibility
    ChoiceChips(visibilityOptions, selected) { key ->
        state.value = state.value.copy(activityVisibility = key)
    }
}
