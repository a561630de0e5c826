/*
 * Holds the fixed list of preset avatars, maps a stored id back to its drawable, and draws a
 * horizontal picker over that same list. The picker keeps no state: the caller owns selectedId and
 * must pass the id from onSelect back in before the highlight moves.
 */
package com.example.streamingapp.presentation.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.example.streamingapp.R

/**
 * List order is the on-screen order. Ids must stay unique because they are the LazyRow keys and
 * the lookup returns the first match.
 */
val presetAvatars: List<PresetAvatar> = listOf(
    PresetAvatar("preset_avatar_01", R.drawable.preset_avatar_01),
    PresetAvatar("preset_avatar_02", R.drawable.preset_avatar_02),
    PresetAvatar("preset_avatar_03", R.drawable.preset_avatar_03),
    PresetAvatar("preset_avatar_04", R.drawable.preset_avatar_04),
    PresetAvatar("preset_avatar_05", R.drawable.preset_avatar_05),
    PresetAvatar("preset_avatar_06", R.drawable.preset_avatar_06),
    PresetAvatar("preset_avatar_07", R.drawable.preset_avatar_07),
    PresetAvatar("preset_avatar_08", R.drawable.preset_avatar_08),
    PresetAvatar("preset_avatar_09", R.drawable.preset_avatar_09),
    PresetAvatar("preset_avatar_10", R.drawable.preset_avatar_10),
    PresetAvatar("preset_avatar_11", R.drawable.preset_avatar_11),
    PresetAvatar("preset_avatar_12", R.drawable.preset_avatar_12),
    PresetAvatar("preset_avatar_13", R.drawable.preset_avatar_13),
    PresetAvatar("preset_avatar_14", R.drawable.preset_avatar_14),
    PresetAvatar("preset_avatar_15", R.drawable.preset_avatar_15),
)

/**
 * Returns null for a null or unknown id, such as "preset_avatar_16", so callers need a fallback
 * image. A null id never matches, since every listed id is non-null.
 */
fun presetAvatarResource(id: String?): Int? {
    return presetAvatars.firstOrNull { it.id == id }?.resourceId
}

@Composable
fun PresetAvatarPicker(
    selectedId: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyRow(
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Keying by id keeps each item's state with its avatar if the list is reordered.
        items(presetAvatars, key = { it.id }) { avatar ->
            val selected = avatar.id == selectedId
            // A selected avatar grows from 58 to 66 dp and its border goes from 1 to 3 dp.
            // Clipping before clickable keeps the touch ripple round.
            Image(
                painter = painterResource(id = avatar.resourceId),
                contentDescription = null,
                modifier = Modifier
                    .size(if (selected) 66.dp else 58.dp)
                    .clip(CircleShape)
                    .border(
                        width = if (selected) 3.dp else 1.dp,
                        color = if (selected) Color(0xFFAB63FF) else Color(0x556F7C9A),
                        shape = CircleShape,
                    )
                    .clickable(role = Role.RadioButton) { onSelect(avatar.id) }
                    .semantics {
                        // The Image's contentDescription is null, so this block gives the only
                        // spoken label. The label text changes with the selection state, next to
                        // the RadioButton role.
                        contentDescription = if (selected) {
                            "آواتار انتخاب\u200cشده"
                        } else {
                            "انتخاب آواتار"
                        }
                    },
            )
        }
    }
}
