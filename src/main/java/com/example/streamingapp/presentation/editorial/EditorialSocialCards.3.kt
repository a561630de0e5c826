/*
 * Renders one editorial item as a compact social-style grid card. It picks a hero media item, then
 * chooses between two layouts: a full-bleed layout with artwork behind the text, or a collage
 * layout where the artwork sits in the text column between the title and the teaser. The spoiler
 * state decides whether real artwork and teaser text are shown or a spoiler treatment replaces
 * them. Every card ends with the author row at the top and a like and comment row at the bottom.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialMedia
import com.example.streamingapp.data.editorial.postSlides

private val SocialPink = Color(0xFFFF168B)

@Composable
private fun EditorialSocialGridCard(
    content: EditorialContent,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // Posts take their first slide, which is null when the post has no slides. Every other kind
    // looks up the asset named by mediaUid.
    val heroMedia: EditorialMedia? = if (content.kind == "POST") postSlides(content).firstOrNull() else content.asset(content.mediaUid)
    // Collage applies only to posts whose template is exactly COLLAGE. A null post gives false.
    val collage = content.kind == "POST" && content.post?.template == "COLLAGE"
    // Only the exact value NONE reveals content. Any other spoiler value, including an unknown
    // one, gets the spoiler treatment.
    val revealed = content.spoiler == "NONE"
    // The ratio is 0.7 divided by the font scale, and the scale is clamped to at least 1. At a
    // scale of 1.3 the ratio is about 0.54. At a scale of 0.85 it stays 0.7.
    Surface(
        onClick = onClick,
        // Cards get taller when the system font is scaled up.
        modifier = modifier.aspectRatio(0.7f / LocalDensity.current.fontScale.coerceAtLeast(1f)),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFF07111C),
    ) {
        // Children draw in order, so the artwork, gradient and badges sit underneath the text
        // column declared last.
        Box {
            if (!collage) {
                if (revealed) {
                    SocialCardArtwork(content, heroMedia, Modifier.fillMaxSize())
                } else {
                    // The spoiler image falls back from the media poster to the media url, then to
                    // the content cover.
                    EditorialSpoilerArtwork(heroMedia?.posterUrl ?: heroMedia?.url ?: content.coverUrl, Modifier.fillMaxSize())
                }
                // The gradient runs from transparent to a dark tone near the card colour, keeping
                // the bottom text readable over the artwork.
                Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xF007111C)))))
                if (content.kind == "SHORT") {
                    Icon(Icons.Outlined.PlayCircle, "پخش ریلز", Modifier.align(Alignment.Center).size(40.dp), tint = Color.White)
                }
                // The count badge appears only for more than one slide. For example, three slides
                // show "3".
                if (postSlides(content).size > 1) {
                    Surface(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(top = 48.dp, end = 8.dp),
                        shape = RoundedCornerShape(9.dp),
                        color = Color.Black.copy(alpha = 0.65f),
                    ) {
                        Text(
                            postSlides(content).size.toString(),
                            Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                            color = Color.White,
                            fontSize = 10.sp,
                        )
                    }
                }
            }
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(8.dp),
                verticalArrangement = Arrangement.spacedBy(5.dp),
            ) {
                SocialAuthor(content, true)
                if (!collage) {
                    // This spacer takes the spare height so the title, teaser and engagement row
                    // sit at the bottom over the artwork. In collage mode the artwork takes that
                    // weight instead.
                    Spacer(Modifier.weight(1f))
                }
                Text(
                    content.title,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 18.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                if (collage) {
                    // The collage artwork is forced to left-to-right, so its internal arrangement
                    // is not mirrored under a right-to-left layout.
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                        // weight(1f) gives the artwork whatever height the column has left after
                        // the fixed-size rows.
                        val collageModifier = Modifier.fillMaxWidth().weight(1f)
                        if (revealed) {
                            SocialCardArtwork(content, heroMedia, collageModifier)
                        } else {
                            EditorialSpoilerArtwork(heroMedia?.posterUrl ?: heroMedia?.url ?: content.coverUrl, collageModifier)
                        }
                    }
                }
                // When not revealed, a fixed placeholder replaces the teaser. Collage cards allow
                // two lines because they have no spacer.
                Text(
                    if (revealed) content.teaser else "توضیحات دارای اسپویل",
                    fontSize = 10.sp,
                    lineHeight = 15.sp,
                    maxLines = if (collage) 2 else 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The fixed 26dp height keeps the engagement row the same size on every card.
                Row(
                    Modifier.fillMaxWidth().height(26.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    // The filled heart shows only when the current engagement is marked liked.
                    // Otherwise the outline heart is shown.
                    Icon(if (content.engagement.liked) Icons.Outlined.Favorite else Icons.Outlined.FavoriteBorder, "پسندها", Modifier.size(17.dp), tint = SocialPink)
                    Text(content.engagement.likeCount.toString(), fontSize = 11.sp)
                    Spacer(Modifier.width(6.dp))
                    Icon(Icons.Outlined.ChatBubbleOutline, "نظرات", Modifier.size(16.dp))
                    Text(content.engagement.commentCount.toString(), fontSize = 11.sp)
                }
            }
        }
    }
}
