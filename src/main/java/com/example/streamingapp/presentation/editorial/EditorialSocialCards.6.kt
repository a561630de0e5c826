/*
 * Renders the text and author-avatar parts of an editorial social card in Compose. The post text
 * shows a bold title above a caption that is collapsed to four lines until tapped. Expansion state
 * is saved per content uid. The avatar shows a circular remote image when a URL is present, and
 * otherwise a bundled logo, both clipped to the same circle.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.R
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.presentation.components.MovieBoxImage

@Composable
fun EditorialPostText(
    content: EditorialContent,
    onTitle: (String) -> Unit,
    onPlaylist: (String) -> Unit,
    mediaUid: String = content.post?.slides?.firstOrNull()?.mediaUid.orEmpty()
) {
    // Keyed by content.uid, so expansion survives recreation but resets to collapsed when a
    // different item occupies this slot.
    var expanded by rememberSaveable(content.uid) { mutableStateOf(false) }
    Column(
        Modifier.padding(horizontal = 4.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(text = content.title, fontSize = 16.sp, fontWeight = FontWeight.Bold, lineHeight = 24.sp)
        // Blank values fall through as well as nulls: a social caption of "  " skips to the edited
        // caption, then to the teaser.
        val caption = (content.social?.caption?.takeIf { it.isNotBlank() }
            ?: content.source?.editedCaption?.takeIf { it.isNotBlank() }
            ?: content.teaser)
        // The annotated text is rebuilt only when the caption string changes, not on each expand
        // toggle.
        val captionText = remember(caption) { editorialCaptionAnnotated(caption) }
        Text(
            text = captionText,
            maxLines = if (expanded) Int.MAX_VALUE else 4,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.clickable { expanded = !expanded }
        )
        // The button appears only past 160 characters, which this check measures separately from
        // the four-line limit. Tapping the caption itself toggles expansion either way.
        if (caption.length > 160) {
            TextButton(onClick = { expanded = !expanded }) {
                Text(if (expanded) "کمتر" else "ادامهٔ کپشن")
            }
        }
    }
}

@Composable
fun EditorialAuthorAvatar(content: EditorialContent, modifier: Modifier) {
    // An empty or whitespace URL counts as absent, so the logo branch is used.
    val avatar = content.social?.authorAvatarUrl
    // The revision in the key lets a new revision of the same uid load a fresh image instead of
    // reusing the old one.
    if (!avatar.isNullOrBlank()) MovieBoxImage(
        stableKey = "social-author-${content.uid}-${content.revision}",
        contentDescription = "تصویر نویسنده",
        modifier = modifier.clip(CircleShape),
        url = content.social?.authorAvatarUrl,
    ) else Image(
        painter = painterResource(R.drawable.absolute_cinema_logo), contentDescription = "لوگوی ABSOLUTE CINEMA",
        modifier = modifier.clip(CircleShape), contentScale = ContentScale.Crop
    )
}
