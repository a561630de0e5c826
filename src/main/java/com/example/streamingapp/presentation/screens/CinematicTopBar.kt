/*
 * Draws a one-row app header that puts branding on the start side and a set of optional action
 * buttons on the end side. Each optional control appears only when its callback is passed, so
 * callers pick which buttons show by passing or leaving out lambdas rather than by flags. The one
 * required callback, onPlaylists, backs the first end-side button whenever no back handler is
 * given, so that slot is never empty. Sizes are fixed in dp and sp, and colours come from
 * CinematicPalette.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.PlaylistPlay
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.R
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.theme.CinematicPalette

/**
 * Stateless header: every click is passed straight to the caller's lambda, and visibility follows
 * the nullability of each callback. The exception is hasUnreadNotifications, which has no effect
 * unless onNotifications is also non-null.
 */
@Composable
fun CinematicTopBar(
    onPlaylists: () -> Unit,
    onSearch: (() -> Unit)? = null,
    onProfile: (() -> Unit)? = null,
    avatarUrl: String? = null,
    onNotifications: (() -> Unit)? = null,
    hasUnreadNotifications: Boolean = false,
    onBack: (() -> Unit)? = null,
) {
    // The start group is weighted, so it takes all width left after the action row is measured.
    // That leaves SpaceBetween no free space to share out, and the actions sit against the 12dp
    // end padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // Because of weight(1f), the branding shrinks, not the buttons, when the row is narrow.
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Adds a 48dp tap target before the logo only when a search callback is supplied.
            if (onSearch != null) {
                IconButton(
                    onClick = onSearch,
                    modifier = Modifier.size(48.dp),
                ) { }
            }
            // The logo has a null content description, so screen readers skip it.
            Image(
                painter = painterResource(R.drawable.absolute_cinema_logo),
                contentDescription = null,
                modifier = Modifier.size(28.dp),
            )
            // This second weight fills only the width left after the optional search target and
            // the 28dp logo. With one line and ellipsis, a long app name is cut off instead of
            // pushing the logo or the buttons.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 4.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(R.string.app_name),
                    color = CinematicPalette.textPrimary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Falls back to the playlists action when there is no back handler
            IconButton(
                onClick = onBack ?: onPlaylists,
            ) {
                // The icon and its description test the same onBack condition as the click
                // handler. This keeps the glyph, the spoken label and the action in step.
                Icon(
                    imageVector = if (onBack != null) Icons.Outlined.ChevronLeft else Icons.AutoMirrored.Outlined.PlaylistPlay,
                    contentDescription = if (onBack != null) "بازگشت" else "پلی‌لیست‌ها",
                    modifier = Modifier.size(22.dp),
                    tint = CinematicPalette.textPrimary,
                )
            }
            if (onNotifications != null) {
                IconButton(
                    onClick = onNotifications,
                ) {
                    // The Box aligns children to TopStart by default, but the dot overrides this
                    // with its own TopEnd alignment. The dot then overlaps the bell's upper
                    // corner.
                    Box(contentAlignment = Alignment.TopStart) {
                        Icon(
                            imageVector = Icons.Outlined.Notifications,
                            contentDescription = "اعلان‌ها",
                            modifier = Modifier.size(22.dp),
                        )
                        // The 5dp dot is drawn only for a true flag. It is drawn inside the
                        // notification button, so it never shows when onNotifications is null.
                        if (hasUnreadNotifications) {
                            Surface(
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .size(5.dp),
                                shape = CircleShape,
                                color = CinematicPalette.accentLight,
                            ) { }
                        }
                    }
                }
            }
            if (onProfile != null) {
                IconButton(
                    onClick = onProfile,
                ) {
                    // isNullOrBlank sends null, empty and whitespace-only URLs to the plain
                    // placeholder circle, so a blank string never reaches the image loader.
                    if (!avatarUrl.isNullOrBlank()) {
                        // clip comes after size, so the loaded image is cut to a 30dp circle that
                        // matches the placeholder's footprint.
                        MovieBoxImage(
                            "header-avatar",
                            "پروفایل",
                            Modifier
                                .size(30.dp)
                                .clip(CircleShape),
                            remoteUrl = avatarUrl,
                        )
                    } else {
                        // The placeholder keeps the profile button at the same size whether or not
                        // an avatar URL is present.
                        Surface(
                            modifier = Modifier.size(30.dp),
                            shape = CircleShape,
                            color = CinematicPalette.surface,
                        ) { }
                    }
                }
            }
        }
    }
}
