/*
 * Renders one live-session card for a lazy list. It shows a poster with a badge over its corner,
 * the title, the group and viewer line, a progress bar with the formatted position, and a join
 * button. The instance keeps the session list and the open callback. The list calls invoke with an
 * item scope and an index, which must point into that same list. The button appears only when the
 * surrounding chat access policy allows chat. It is enabled only for joinable sessions, and its
 * click goes through LiveSessionOpenAction built from onOpen and the session.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.presentation.chat.formatChatDuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.PublicLiveSession
import com.example.streamingapp.presentation.chat.LocalChatAccessPolicy
import com.example.streamingapp.presentation.components.GlassSurface
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors

/**
 * The items must be the same list the lazy list was sized from, so that every index it passes
 * stays in range.
 */
internal class LiveGroupsItemContent(
    private val items: List<PublicLiveSession>,
    private val onOpen: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // An index outside items throws IndexOutOfBoundsException here, before anything is drawn.
        val session = items[index]
        val shape = RoundedCornerShape(20.dp)
        // The colours come from the enclosing composition, so the card surface follows whichever
        // palette provider wraps this item.
        val themeColors = LocalMovieBoxColors.current

        Card(
            shape = shape,
            colors = CardDefaults.cardColors(containerColor = themeColors.surface),
        ) {
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Box draws its children in order, so the badge added after the image is drawn
                // over the image's top-start corner.
                Box(
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The image is cropped to fill the full width at a fixed 180dp height, so
                    // posters of any aspect ratio keep every card the same size.
                    MovieBoxImage(
                        session.title.publicUid,
                        title = "پوستر ${session.title.title}",
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .height(180.dp)
                                .clip(RoundedCornerShape(14.dp)),
                        localPath = session.title.imageKey,
                        remoteUrl = session.title.posterUrl,
                        scale = ContentScale.Crop,
                    )

                    // The 10dp outer padding keeps the badge off the image's rounded corner.
                    GlassSurface(
                        modifier = Modifier.padding(10.dp),
                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 3.dp),
                        content = { Text(text = "زنده", style = MaterialTheme.typography.labelMedium) },
                    )
                }

                Text(text = session.title.title, fontWeight = FontWeight.Bold)

                // The line is plain concatenation: groupName "Club" with viewerCount 12 gives
                // "Club • 12 " followed by the viewer label.
                Text(text = session.groupName + " • " + session.viewerCount + " بیننده")

                LinearProgressIndicator(
                    progress = LiveSessionProgressProvider(session),
                    modifier = Modifier.fillMaxWidth(),
                )

                Text(
                    text = formatChatDuration(session.authoritativePositionMs),
                    style = MaterialTheme.typography.labelMedium,
                )

                // The policy is read during composition, so a new policy value recomposes this
                // card.
                val chatPolicy = LocalChatAccessPolicy.current

                // When chat is not allowed, the button is left out entirely; joinable only
                // switches an existing button between enabled and disabled.
                if (chatPolicy.canUseChat) {
                    Button(
                        onClick = LiveSessionOpenAction(onOpen, session),
                        enabled = session.joinable,
                        content = { Text("ورود به گفتگوی زنده") },
                    )
                }
            }
        }
    }
}
