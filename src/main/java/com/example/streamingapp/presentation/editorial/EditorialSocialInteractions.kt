/*
 * Draws one comment card for an editorial post and handles its like and reply actions. All shared
 * state arrives as MutableState holders from the caller. likingComments holds the uids of comments
 * with a like request in flight, comments is the list this card's result is written back into,
 * error receives failure messages, and reply receives the comment chosen for a reply. A like
 * request must add its uid to likingComments before the repository call and remove it afterwards,
 * since that set is what disables the button.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.EditorialSocialComment
import com.example.streamingapp.presentation.components.MovieBoxImage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Draws only from the given comment and the shared holders; every change goes through those
 * holders, so the caller's recomposition is what shows new like counts or errors.
 */
@Composable
private fun EditorialCommentItem(
    comment: EditorialSocialComment,
    onProfile: (String) -> Unit,
    repository: EditorialRepository,
    onSignIn: () -> Unit,
    likingComments: MutableState<Set<String>>,
    scope: CoroutineScope,
    uid: String?,
    comments: MutableState<List<EditorialSocialComment>>,
    error: MutableState<String?>,
    reply: MutableState<EditorialSocialComment?>,
) {
    // The Column's border reuses the Surface's 12.dp corner shape, so the thin outline follows the
    // card's rounded edge.
    Surface(shape = RoundedCornerShape(12.dp), color = Color(0xFF0C1823)) {
        Column(
            modifier = Modifier
                .border(1.dp, Color.White.copy(alpha = .045f), RoundedCornerShape(12.dp))
                .padding(horizontal = 9.dp, vertical = 7.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(7.dp)
            ) {
                // The image title is built from the author uid, e.g. uid "a7" gives "comment-a7".
                // Tapping the clipped circular avatar passes that same uid to onProfile.
                MovieBoxImage(
                    title = "comment-${comment.author.uid}",
                    contentDescription = comment.author.displayName,
                    modifier = Modifier
                        .size(32.dp)
                        .clip(CircleShape)
                        .clickable { onProfile(comment.author.uid) },
                    imageUrl = comment.author.avatarUrl
                )
                Text(
                    comment.author.displayName,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 16.sp
                )
                // The age label is derived from createdAt by editorialRelativeAge and is
                // recomputed only when this card recomposes.
                Text(
                    editorialRelativeAge(comment.createdAt),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 9.sp,
                    lineHeight = 14.sp
                )
            }
            // Only whether replyToUid is present is checked, so every reply shows the same fixed
            // label without naming its target.
            if (comment.replyToUid != null) {
                Text(
                    "در پاسخ به یک نظر",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 10.sp
                )
            }
            // TextAlign.Right is absolute rather than start-relative, so the body stays
            // right-aligned in either layout direction.
            Text(
                comment.body,
                modifier = Modifier.fillMaxWidth(),
                fontSize = 12.sp,
                textAlign = TextAlign.Right,
                lineHeight = 19.sp
            )
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(
                    onClick = {
                        // Signed-out users are sent to sign in; otherwise the like is toggled in the background
                        if (uid == null) {
                            onSignIn()
                        } else {
                            scope.launch {
                                // Adding the uid first makes enabled false on the next
                                // recomposition, so repeated taps while the request runs do
                                // nothing; e.g. {} becomes {"c1"}.
                                likingComments.value = likingComments.value + comment.uid
                                try {
                                    val updated = repository.toggleCommentLike(comment.uid, uid)
                                    // Only the entry whose uid matches the returned comment is
                                    // replaced, and the rest are kept as they are. If none
                                    // matches, the list keeps the same contents.
                                    comments.value = comments.value.map { if (it.uid == updated.uid) updated else it }
                                } catch (e: Exception) {
                                    // Any exception's message is stored for the caller. A null
                                    // message sets error back to null.
                                    error.value = e.message
                                } finally {
                                    // Runs on success and on failure alike, re-enabling the
                                    // button. Subtracting just this uid leaves other comments'
                                    // pending likes in the set.
                                    likingComments.value = likingComments.value - comment.uid
                                }
                            }
                        }
                    },
                    modifier = Modifier.size(30.dp),
                    enabled = comment.uid !in likingComments.value
                ) {
                    // Icon and tint follow likedByMe of the comment passed in, so they flip only
                    // once the updated comment written into comments comes back as this card's
                    // parameter.
                    Icon(
                        if (comment.likedByMe) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder,
                        null,
                        modifier = Modifier.size(18.dp),
                        tint = if (comment.likedByMe) Color(0xFFFF5271)
                        else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // The count shows likeCount as stored and is not adjusted locally while a toggle
                // is pending.
                Text(comment.likeCount.toString(), fontSize = 10.sp)
                // Replying only stores this comment in the reply holder and makes no repository
                // call here.
                TextButton(
                    onClick = { reply.value = comment },
                    modifier = Modifier.height(30.dp),
                    contentPadding = androidx.compose.foundation.layout.PaddingValues(
                        horizontal = 7.dp,
                        vertical = 0.dp
                    )
                ) { Text("پاسخ", fontSize = 11.sp) }
            }
        }
    }
}
