/*
 * Renders the row of primary actions for a title's details screen: watch, optional download,
 * playlist and optional chat. TitlePrimaryActions decides which actions appear and in what order,
 * and gives each one its label, icon, test tag, callback and color. The private TitleAction draws
 * one item. Every item uses the watch color and has equal weight, so the row splits its width
 * evenly among the visible actions. Because the direction is forced to RTL, the first child,
 * watch, sits at the right edge and later children run leftward.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material.icons.outlined.PlayCircleOutline
import androidx.compose.material.icons.outlined.PlaylistAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.presentation.components.CinemaSendIcon

@Composable
fun TitlePrimaryActions(
    watchLabel: String,
    watchSubtitle: String?,
    playlistLabel: String,
    showChat: Boolean,
    showDownload: Boolean,
    onWatch: () -> Unit,
    onPlaylist: () -> Unit,
    onChat: () -> Unit,
    onDownload: () -> Unit,
    watchIcon: ImageVector = Icons.Outlined.PlayCircleOutline,
    watchColor: Color = Color(0xFF8B5CF6),
) {
    // The action row is always laid out right-to-left.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // Under RTL, Arrangement.Start packs children from the right. Every child has weight 1f,
        // so they fill the width regardless: three visible actions each get a third of what
        // remains after the 5.dp horizontal padding.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 5.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
        // Watch is always shown and is the only action that can carry a subtitle line, drawn only
        // when watchSubtitle is non-null.
        TitleAction(
            label = watchLabel,
            icon = watchIcon,
            testTag = "title-action-watch",
            modifier = Modifier.weight(1f),
            onClick = onWatch,
            color = watchColor,
            subtitle = watchSubtitle,
        )
        // Download sits between watch and playlist. When it is hidden, the remaining items widen
        // to share its space.
        if (showDownload) {
            TitleAction(
                label = "دانلود",
                icon = Icons.Outlined.FileDownload,
                testTag = "title-action-download",
                modifier = Modifier.weight(1f),
                onClick = onDownload,
                color = watchColor,
            )
        }
        // Playlist is always shown and takes its label from the caller, unlike download and chat,
        // whose labels are fixed here.
        TitleAction(
            label = playlistLabel,
            icon = Icons.Outlined.PlaylistAdd,
            testTag = "title-action-playlist",
            modifier = Modifier.weight(1f),
            onClick = onPlaylist,
            color = watchColor,
        )
        // Chat is added last, so in RTL it takes the leftmost slot.
        if (showChat) {
            TitleAction(
                label = "افزودن به چت",
                icon = CinemaSendIcon,
                testTag = "title-action-chat",
                modifier = Modifier.weight(1f),
                onClick = onChat,
                color = watchColor,
            )
        }
    }
    }
}

/**
 * Draws one action: a filled circle with a white icon above a one-line label and an optional
 * subtitle. The whole column is the click target.
 */
@Composable
private fun TitleAction(
    label: String,
    icon: ImageVector,
    testTag: String,
    modifier: Modifier,
    onClick: () -> Unit,
    color: Color,
    subtitle: String? = null,
) {
    // Clip comes before clickable so the press indication stays within the rounded corners.
    // Padding comes after clickable, so the vertical padding is still part of the tappable area.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable(role = Role.Button, onClick = onClick)
            .testTag(testTag)
            .padding(vertical = 2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(42.dp)
                .background(color, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The icon has no content description of its own; the label Text below is the visible
            // text for the action.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(19.dp),
                tint = Color.White,
            )
        }
        Spacer(Modifier.height(5.dp))
        // Limiting the label to one line with an ellipsis keeps all items the same height, so long
        // labels in narrow slots are cut short instead of wrapping.
        Text(
            text = label,
            color = Color(0xFFDFDFE8),
            fontSize = 10.sp,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // A null subtitle drops the second line entirely, while an empty string would still add an
        // empty Text.
        if (subtitle != null) {
            Text(
                text = subtitle,
                color = Color(0xFFB6B6C7),
                fontSize = 9.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}
