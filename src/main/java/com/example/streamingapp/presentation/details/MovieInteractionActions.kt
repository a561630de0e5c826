/*
 * Renders the title-details row of like, dislike, save and seen/not-seen buttons from a
 * TitleInteractionUiState, plus a standalone seen/not-seen pair. Each button is an ActionTile
 * whose selected look, icon and accessibility state come from the nullable UserMovieInteraction,
 * so a null interaction shows every tile unselected. Every click checks state.isAuthenticated
 * first and calls onLoginRequired instead of the action when it is false. These composables keep
 * no state of their own, so a tile only changes after the caller supplies a new state.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material.icons.filled.ThumbDownOffAlt
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.filled.ThumbUpOffAlt
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.UserMovieInteraction
import com.example.streamingapp.domain.model.VideoScoreState
import com.example.streamingapp.presentation.theme.CinematicPalette
import com.example.streamingapp.presentation.theme.CinematicPillTab

/**
 * Stateless: selection comes only from state, and each tap is forwarded to its callback. Setting
 * showSeenActions to false drops the two seen tiles, leaving three equal-width tiles instead of
 * five.
 */
@Composable
fun MovieInteractionActions(
    state: TitleInteractionUiState,
    onLike: () -> Unit,
    onDislike: () -> Unit,
    onSave: () -> Unit,
    onSeen: () -> Unit,
    onNotSeen: () -> Unit,
    onLoginRequired: () -> Unit,
    modifier: Modifier = Modifier,
    showSeenActions: Boolean = true
) {
    val interaction: UserMovieInteraction? = state.interaction
    // Local helper shared by every tile, so the sign-in gate lives in one place. It reads
    // isAuthenticated from the state this composition received.
    fun ifAuthenticated(action: () -> Unit) {
        if (state.isAuthenticated) action() else onLoginRequired()
    }
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon lambda below repeats this same comparison, so the filled thumb and the
            // selected styling always agree.
            val likeSelected = interaction?.score == VideoScoreState.LIKED
            ActionTile(
                label = "پسندیدم",
                selected = likeSelected,
                accent = Color(0xFF53D1FF),
                stateDescription = if (likeSelected) "پسندیده" else "پسندیده نشده",
                modifier = Modifier.weight(1f),
                onClick = { ifAuthenticated { onLike() } }
            ) { Icon(if (interaction?.score == VideoScoreState.LIKED) Icons.Default.ThumbUp else Icons.Default.ThumbUpOffAlt, null) }

            val dislikeSelected = interaction?.score == VideoScoreState.DISLIKED
            ActionTile(
                label = "نپسندیدم",
                selected = dislikeSelected,
                accent = Color(0xFFFF4C92),
                stateDescription = if (dislikeSelected) "نپسندیده" else "نپسندیده نشده",
                modifier = Modifier.weight(1f),
                onClick = { ifAuthenticated { onDislike() } }
            ) { Icon(if (interaction?.score == VideoScoreState.DISLIKED) Icons.Default.ThumbDown else Icons.Default.ThumbDownOffAlt, null) }

            // Comparing with true maps both a null interaction and a null isBookmarked to not
            // saved.
            val saved = interaction?.isBookmarked == true
            ActionTile(
                label = "ذخیره",
                selected = saved,
                accent = CinematicPalette.accentLight,
                stateDescription = if (saved) "ذخیره شده" else "ذخیره نشده",
                modifier = Modifier.weight(1f),
                onClick = { ifAuthenticated { onSave() } }
            ) { Icon(if (saved) Icons.Default.Bookmark else Icons.Default.BookmarkBorder, null) }

            // seenAnswer has three outcomes here. true selects only the first tile, false selects
            // only the second, and null (or no interaction) selects neither, because null == false
            // is false.
            if (showSeenActions) {
                val seen = interaction?.seenAnswer == true
                ActionTile(
                    label = "دیدم",
                    selected = seen,
                    accent = Color(0xFF34D9FB),
                    stateDescription = if (seen) "انتخاب شده" else "انتخاب نشده",
                    modifier = Modifier.weight(1f),
                    onClick = { ifAuthenticated { onSeen() } }
                ) { Icon(if (seen) Icons.Filled.Visibility else Icons.Outlined.Visibility, null) }

                val notSeen = interaction?.seenAnswer == false
                ActionTile(
                    label = "ندیدم",
                    selected = notSeen,
                    accent = Color(0xFFFFB460),
                    stateDescription = if (notSeen) "انتخاب شده" else "انتخاب نشده",
                    modifier = Modifier.weight(1f),
                    onClick = { ifAuthenticated { onNotSeen() } }
                ) { Icon(if (notSeen) Icons.Filled.VisibilityOff else Icons.Outlined.VisibilityOff, null) }
            }
        }
    }
    // The error text sits outside the Column, so it is emitted after it as a sibling in whatever
    // layout the caller provides.
    state.error?.let { Text(it) }
}

/**
 * Shared tile used by both public composables. The default width only applies when the caller
 * passes no modifier; MovieSeenActions relies on it, while MovieInteractionActions overrides it.
 */
@Composable
private fun ActionTile(
    label: String,
    selected: Boolean,
    accent: Color,
    stateDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier.width(82.dp),
    icon: @Composable () -> Unit
) {
    // A transparent Surface gives click handling with no background fill, so selection shows only
    // through the icon color.
    Surface(
        onClick = onClick,
        modifier = modifier
            .heightIn(min = 70.dp)
            .semantics {
                this.stateDescription = stateDescription
                this.selected = selected
            },
        color = Color.Transparent
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 1.dp, vertical = 5.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Material3 Icon tints with LocalContentColor by default, so this recolors only the
            // icon: white when selected, accent otherwise. The Text below keeps the Surface's
            // content color.
            CompositionLocalProvider(
                LocalContentColor provides if (selected) Color.White else accent
            ) { icon() }
            Text(
                text = label,
                style = MaterialTheme.typography.labelSmall,
                textAlign = TextAlign.Center,
                maxLines = 2
            )
        }
    }
}

/**
 * Standalone seen/not-seen pair with fixed-width tiles centered 10.dp apart. It applies the same
 * sign-in rule as MovieInteractionActions, written inline.
 */
@Composable
fun MovieSeenActions(
    state: TitleInteractionUiState,
    onSeen: () -> Unit,
    onNotSeen: () -> Unit,
    onLoginRequired: () -> Unit
) {
    val interaction: UserMovieInteraction? = state.interaction
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Top
    ) {
        // A null interaction or a null seenAnswer leaves both tiles unselected.
        val seen = interaction?.seenAnswer == true
        ActionTile(
            label = "دیده\u200cام",
            selected = seen,
            accent = Color(0xFF43D19E),
            stateDescription = if (seen) "انتخاب شده" else "انتخاب نشده",
            onClick = { if (state.isAuthenticated) onSeen() else onLoginRequired() }
        ) { Icon(if (seen) Icons.Filled.Visibility else Icons.Outlined.Visibility, null) }

        val notSeen = interaction?.seenAnswer == false
        ActionTile(
            label = "ندیده\u200cام",
            selected = notSeen,
            accent = Color(0xFFFFA24C),
            stateDescription = if (notSeen) "انتخاب شده" else "انتخاب نشده",
            onClick = { if (state.isAuthenticated) onNotSeen() else onLoginRequired() }
        ) { Icon(if (notSeen) Icons.Filled.VisibilityOff else Icons.Outlined.VisibilityOff, null) }
    }
}

/**
 * Draws a CinematicPillTab at least 48.dp tall and gives it a selected or unselected state
 * description for accessibility services.
 */
@Composable private fun InteractionChip(label: String, selected: Boolean, onClick: () -> Unit, icon: (@Composable () -> Unit)? = null) {
    CinematicPillTab(
        label,
        selected,
        onClick,
        Modifier.heightIn(min = 48.dp).semantics { stateDescription = if (selected) "انتخاب شده" else "انتخاب نشده" }
    )
}
