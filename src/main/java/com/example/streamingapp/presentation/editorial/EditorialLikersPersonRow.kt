/*
 * Renders one person from a likers list as a row with avatar, name and an optional follow button,
 * and loads pages of likers into Compose state shared with the caller. The row reads and passes on
 * MutableState holders that the caller owns: followingUid, items and error. Because followingUid
 * is shared, one pending follow disables the follow button in every row. EditorialLikersLoad fills
 * items, cursor and more, and the busy flag makes overlapping calls return at once.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.EditorialSocialPerson
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.presentation.components.MovieBoxImage

/**
 * Keeps every dependency as a constructor field, so invoke() can use them as keys for its
 * remembered click handlers.
 */
internal class EditorialLikersPersonRow(
    private val person: EditorialSocialPerson,
    private val onProfile: (String) -> Unit,
    private val people: PeopleDiscoveryRepository?,
    private val repository: EditorialRepository,
    private val onSignIn: () -> Unit,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val followingUid: androidx.compose.runtime.MutableState<String?>,
    private val items: androidx.compose.runtime.MutableState<List<EditorialSocialPerson>>,
    private val error: androidx.compose.runtime.MutableState<String?>
) {
    @Composable
    operator fun invoke() {
        // Clip comes before background, so the fill takes the rounded shape, and padding comes
        // after it, so the spacing falls inside the coloured area.
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xFF101C28))
                .padding(horizontal = 8.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The image key includes the uid, so each person gets a distinct key. The click
            // handler is remembered and is rebuilt only when onProfile or person changes.
            MovieBoxImage(
                "social-liker-" + person.uid,
                person.displayName,
                Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .clickable(onClick = remember(onProfile, person) { { onProfile(person.uid) } }),
                remoteUrl = person.avatarUrl
            )
            // weight(1f) gives the name all leftover width, which pushes the follow button to the
            // row's end.
            Text(
                person.displayName,
                Modifier
                    .weight(1f)
                    .clickable(onClick = remember(onProfile, person) { { onProfile(person.uid) } }),
                fontSize = 12.sp
            )
            // The follow button appears only when a PeopleDiscoveryRepository is present and the
            // person is not the viewer.
            if (people != null && !person.isSelf) {
                // The handler is remembered on all eight inputs. The button stays disabled while
                // followingUid is non-null, and its colour depends on person.following.
                Button(
                    onClick = remember(
                        repository,
                        onSignIn,
                        scope,
                        person,
                        people,
                        followingUid,
                        items,
                        error
                    ) { FollowToggleAction(repository, onSignIn, scope, person, people, followingUid, items, error) },
                    Modifier.height(32.dp),
                    enabled = followingUid.value == null,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(if (person.following) 0xFF1C2738 else 0xFF8C28EE)
                    ),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp),
                    content = followButtonLabel(person)
                )
            }
        }
    }
}

/**
 * Fetches one page of likers for uid and appends it to items, keeping the cursor for the next
 * call.
 */
@Suppress("LongParameterList", "VARIABLE_IN_LAMBDA")
internal suspend fun EditorialLikersLoad(
    repository: EditorialRepository,
    uid: String,
    busy: androidx.compose.runtime.MutableState<Boolean>,
    more: androidx.compose.runtime.MutableState<Boolean>,
    error: androidx.compose.runtime.MutableState<String?>,
    cursor: androidx.compose.runtime.MutableState<String?>,
    items: androidx.compose.runtime.MutableState<List<EditorialSocialPerson>>
) {
    // A call made while a load is running returns without doing anything.
    if (busy.value) return
    busy.value = true
    error.value = null
    // The first load has more=false, so it passes a null cursor. A successful load sets more=true
    // and stores, for example, cursor "c2", which the next call then sends.
    val after = if (more.value) cursor.value else null
    runCatching { repository.likers(uid, after) }
        .onSuccess { page ->
            items.value = (items.value + page.items).distinctBy { it.uid }
            cursor.value = page.pagination.nextCursor
            more.value = page.pagination.hasMore && page.pagination.nextCursor != null
        }
        .onFailure {
            if (it is kotlinx.coroutines.CancellationException) {
                busy.value = false
                throw it
            }
            error.value = "دریافت پسندکنندگان انجام نشد."
        }
    // Runs after either outcome, so the next call is not blocked.
    busy.value = false
}
