/*
 * Renders one card for a watcher who is watching something online. The card shows the title's
 * poster under a gradient, the watcher's avatar and name, the title and its year, and a full-width
 * action button. A single availability flag decides whether the button is enabled, and the same
 * ordered checks pick its label. Profile taps pass the user uid out, and button taps pass the
 * session uid out.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.OnlineWatcher
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors

@Composable
fun FollowingWatcherCard(watcher: OnlineWatcher, onProfile: (String) -> Unit, onRequest: (String) -> Unit) {
    val colors = LocalMovieBoxColors.current
    // && binds tighter than ||, so the last clause needs isAvailable, canRequest and requestState
    // "available" together. Example: with no paired destination, canJoinDirectly false and
    // requestState "pending", the result is true even when isAvailable is false.
    val available = watcher.pairedDestination != null || watcher.canJoinDirectly || watcher.requestState == "pending" || watcher.isAvailable && watcher.canRequest && watcher.requestState == "available"
    // The test tag is keyed by the session uid, so each session gets its own tag.
    Surface(Modifier.fillMaxWidth().testTag("following-session-" + watcher.sessionPublicUid), RoundedCornerShape(18.dp), colors.surface) {
        Box {
            MovieBoxImage(watcher.currentTitle.publicUid, null, Modifier.matchParentSize(), watcher.currentTitle.imageKey, watcher.currentTitle.posterUrl)
            // A vertical gradient runs from the surface color at 60% alpha down to fully opaque,
            // and it is drawn over the poster.
            Box(Modifier.matchParentSize().background(Brush.verticalGradient(listOf(colors.surface.copy(alpha = .60f), colors.surface))))
            Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Tapping anywhere in this row calls onProfile with the user's uid, not the
                // session uid.
                Row(Modifier.fillMaxWidth().heightIn(min = 48.dp).clickable { onProfile(watcher.publicUserUid) }, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(9.dp)) {
                    MovieBoxImage(watcher.publicUserUid, "تصویر ${watcher.displayName}", Modifier.size(44.dp).clip(CircleShape), watcher.avatarImageKey, watcher.avatarUrl)
                    Column(Modifier.weight(1f)) {
                        Text(watcher.displayName, fontWeight = FontWeight.Bold)
                        Text("در حال تماشای آنلاین", color = colors.socialAccent, style = MaterialTheme.typography.labelSmall)
                    }
                }
                Text(watcher.currentTitle.title, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleLarge)
                // The year line is drawn only when releaseYear is non-null.
                watcher.currentTitle.releaseYear?.let { Text(it.toString(), color = colors.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
                // onRequest receives the session uid. The button is disabled whenever available is
                // false.
                Button(onClick = { onRequest(watcher.sessionPublicUid) }, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp), enabled = available) {
                    // Labels are chosen in the same order as the clauses of available, and the
                    // first match wins. A watcher with both a paired destination and a pending
                    // request gets the paired label. The !available label is reached only after
                    // the first three checks fail.
                    Text(if (watcher.pairedDestination != null) "ادامهٔ گفت‌وگوی تماشا" else if (watcher.canJoinDirectly) "ورود به تماشای مشترک" else if (watcher.requestState == "pending") "درخواست ارسال شده • مدیریت" else if (!available) "درخواست تماشا در دسترس نیست" else "درخواست تماشای مشترک")
                }
            }
        }
    }
}
