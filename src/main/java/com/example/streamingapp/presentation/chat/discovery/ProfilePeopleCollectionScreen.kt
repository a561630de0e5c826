/*
 * Shows one profile's followers or following as a full-screen list, drawn entirely from the
 * PeopleDiscoveryUiState it is given. Picking a tab or retrying goes back out through onSelect, so
 * loading happens elsewhere and comes back as new state. The only state kept here is a search
 * query, which filters the already-loaded profilePeople by display name. Row taps and follow
 * actions are passed upward with the person's userUid.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.social.CinematicProfileCollection
import com.example.streamingapp.presentation.theme.CinematicPillTab
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors

/** Full-screen followers/following lists with a query field. */
@Composable
fun ProfilePeopleCollectionScreen(
    state: PeopleDiscoveryUiState,
    onBack: () -> Unit,
    onSelect: (CinematicProfileCollection) -> Unit,
    onPerson: (String) -> Unit,
    onFollow: (String) -> Unit
) {
    // System back and the header button both call the same onBack, so both exits behave the same.
    BackHandler(onBack = onBack)
    // The saved query is keyed on the selected profile's userUid, so moving to a different profile
    // clears it, while a configuration change keeps it.
    var query by rememberSaveable(state.selectedSocialProfile?.userUid) { mutableStateOf("") }
    val colors = LocalMovieBoxColors.current
    Surface(Modifier.fillMaxSize(), color = colors.background) {
        Column(
            Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.Rounded.ChevronRight, null) }
                Text(
                    "دنبال‌کنندگان و دنبال‌شده‌ها",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
            }
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each pair links a collection to its tab label; a tab is highlighted only when it
                // equals state.selectedProfileCollection, so a null selection highlights neither,
                // and weight(1f) splits the row evenly.
                listOf(
                    CinematicProfileCollection.FOLLOWERS to "دنبال‌کنندگان",
                    CinematicProfileCollection.FOLLOWING to "دنبال‌شده‌ها"
                ).forEach { (collection, label) ->
                    CinematicPillTab(
                        label = label,
                        selected = state.selectedProfileCollection == collection,
                        onClick = { onSelect(collection) },
                        modifier = Modifier.weight(1f),
                        false
                    )
                }
            }
            // Typing only filters locally and calls no callback, so it never starts a load.
            TextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth().testTag("profile-people-search"),
                placeholder = { Text("جستجو در فهرست") },
                leadingIcon = { Icon(Icons.Rounded.Search, null) },
                singleLine = true
            )
            // Order matters: loading wins over an error, and the list appears only when neither
            // applies.
            when {
                state.isProfileCollectionLoading -> LinearProgressIndicator(Modifier.fillMaxWidth())
                // Retry sends the current collection through onSelect again; with no collection
                // selected, the click does nothing.
                state.profileCollectionError != null -> TextButton(
                    onClick = { state.selectedProfileCollection?.let(onSelect) }
                ) { Text("تلاش دوباره") }
                else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The filter runs again on every recomposition; a blank or whitespace-only
                    // query keeps everyone, and otherwise the trimmed query is matched
                    // case-insensitively anywhere in displayName, so " ali " matches "Alice".
                    val filtered = state.profilePeople.filter {
                        query.isBlank() || it.displayName.contains(query.trim(), ignoreCase = true)
                    }
                    // This message appears both when nothing was loaded and when no one matches
                    // the query.
                    if (filtered.isEmpty()) item { Text("کاربری برای نمایش نیست.", color = colors.onSurfaceVariant) }
                    // Keying rows by userUid keeps each row's identity as the filter changes, and
                    // LazyColumn requires these keys to be unique within profilePeople.
                    items(filtered, key = { it.userUid }) { person ->
                        val status = state.cardFollowStatuses[person.userUid] ?: person.followStatus
                        SocialPersonReferenceRow(
                            person = person,
                            followStatus = status,
                            busy = person.userUid in state.followingUserUids,
                            onProfile = onPerson,
                            onFollow = onFollow
                        )
                        // A divider follows every row, including the last.
                        HorizontalDivider(color = colors.surfaceElevated)
                    }
                }
            }
        }
    }
}
