/*
 * Draws a rounded, bordered header row with up to two equal-width tappable halves, one for people
 * and one for chats, each acting as a tab. The caller owns the selection through isChatsSelected
 * and gets taps back through onPeople and onChats. The showPeople and showChats flags decide which
 * halves appear. HeaderHalf builds each half as a stack of layers: a backdrop, a dimming scrim
 * whose strength follows selection, and then a centred icon with two lines of text.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.R
import com.example.streamingapp.presentation.components.CinemaSendIcon

import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected

/** Compact header row split into a people half and a chats half. */
@Composable
fun SplitChatDiscoveryHeader(
    isChatsSelected: Boolean,
    showChats: Boolean,
    onPeople: () -> Unit,
    onChats: () -> Unit,
    showPeople: Boolean = true,
) {
    // The same shape feeds both clip and border, so the outline follows the clipped rounded
    // corners.
    val shape = RoundedCornerShape(22.dp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(108.dp)
            .clip(shape)
            .border(1.dp, Color(0xFF8D68BF).copy(alpha = .70f), shape),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Both halves use weight(1f), so when only one is shown it takes the whole width. The
        // people half counts as selected whenever isChatsSelected is false, whether or not the
        // chats half is visible.
        if (showPeople) HeaderHalf(
            isChats = false,
            selected = !isChatsSelected,
            onClick = onPeople,
            modifier = Modifier.weight(1f),
        )
        if (showChats) {
            // The 1dp divider is drawn only when both halves are present. If both flags are false,
            // the row stays an empty bordered strip 108dp tall.
            if (showPeople) Box(
                modifier = Modifier
                    .width(1.dp)
                    .fillMaxHeight()
                    .background(Color(0xFF9873CC).copy(alpha = .60f))
            )
            HeaderHalf(
                isChats = true,
                selected = isChatsSelected,
                onClick = onChats,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * Stacks one half's layers in a Box; later children draw on top, so the order of the children sets
 * what covers what. isChats picks the backdrop, icons and strings, and selected picks the dimming
 * and tint colours.
 */
@Composable
private fun HeaderHalf(
    isChats: Boolean,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxHeight()
            .testTag(if (isChats) "social-header-chats" else "social-header-people")
            .semantics {
                // Together with Role.Tab on clickable, this lets accessibility services report
                // which half is the current tab.
                this.selected = selected
                // Only the chats half sets an explicit description; the people half has no
                // explicit description here.
                if (isChats) contentDescription = "ورود به چت‌ها"
            }
            .clickable(role = Role.Tab, onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        // The people half fills with a cropped image and the chats half with a three-colour
        // gradient, so both cover the full height.
        if (!isChats) Image(
            painter = painterResource(R.drawable.social_discovery_lounge),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop,
        ) else Box(modifier = Modifier.matchParentSize().background(Brush.linearGradient(listOf(Color(0xFF190B37), Color(0xFF4C1685), Color(0xFF1E103E)))))
        // These two faint icons at opposite corners are decorative only, with null descriptions
        // and alpha .25.
        if (isChats) {
            Icon(
                androidx.compose.material.icons.Icons.Outlined.ChatBubbleOutline,
                null,
                modifier = Modifier.align(Alignment.BottomStart).padding(8.dp).size(42.dp),
                tint = Color(0xFFAC61E8).copy(alpha = .25f),
            )
            Icon(
                androidx.compose.material.icons.Icons.Outlined.ChatBubbleOutline,
                null,
                modifier = Modifier.align(Alignment.TopEnd).padding(12.dp).size(35.dp),
                tint = Color(0xFFAC61E8).copy(alpha = .25f),
            )
        }
        // This scrim comes after the backdrop and decorative icons but before the Column. That way
        // it dims the imagery without dimming the labels. At alpha .20 for the selected half and
        // .70 otherwise, the unselected half looks clearly darker.
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(Color(0xFF080B14).copy(alpha = if (selected) .20f else .70f))
        )
        Column(
            modifier = Modifier.align(Alignment.Center),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The main icon, title and subtitle each switch to a brighter colour when selected,
            // repeating the scrim's contrast cue.
            Icon(
                if (isChats) CinemaSendIcon else androidx.compose.material.icons.Icons.Outlined.Groups,
                null,
                modifier = Modifier.size(28.dp),
                tint = Color(if (selected) 0xFFCC88FF else 0xFFA5B7D2),
            )
            Text(
                if (isChats) "چت‌ها" else "کشف افراد",
                color = Color.White.copy(alpha = if (selected) 1f else .80f),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
            // The subtitle uses a smaller 11sp size beneath the 18sp bold title, spaced 6dp apart
            // by the Column.
            Text(
                if (isChats) "گفتگو با دوستان" else "سینمای اجتماعی",
                color = Color(if (selected) 0xFFC295F4 else 0xFF9BAFCF),
                fontSize = 11.sp,
            )
        }
    }
}
