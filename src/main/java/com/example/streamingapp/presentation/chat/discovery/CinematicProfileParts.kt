/*
 * The small parts the cinematic profile items draw: the back button's content, a stat, the
 * collection labels, the overview evidence (title rows and the review and playlist previews) and
 * the loaded list of one collection.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.model.social.CinematicProfileCollection
import com.example.streamingapp.domain.model.social.DiscoveryTitle
import com.example.streamingapp.domain.model.social.SocialPersonCard
import com.example.streamingapp.presentation.chat.RelationshipRemovalConfirmation
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors

/** The compiled composable bodies of the discovery screens that items reuse. */
internal object ComposableSingletonsPeopleDiscoveryScreenKt {
    /**
     * Icon-only content for a back button, so its content description is the only label screen
     * readers get; the auto-mirrored arrow flips to point the other way in right-to-left layouts.
     */
    val backButtonContent: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "بازگشت")
    }
}

/** A profile stat: the number over its label. */
@Composable
internal fun ProfileStat(value: String, label: String) {
    // The value sits centred above its label, with the value in bold so the number reads first and
    // the label in the muted variant colour.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
    }
}

/** The tab label of each profile collection. */
internal fun label(collection: CinematicProfileCollection): String = when (collection) {
    // The when has no else branch, so adding a value to CinematicProfileCollection stops
    // compilation until that value gets its label here.
    CinematicProfileCollection.WATCH_HISTORY -> "تماشاشده‌ها"
    CinematicProfileCollection.RATINGS -> "امتیازها"
    CinematicProfileCollection.REACTIONS -> "واکنش‌ها"
    CinematicProfileCollection.REVIEWS -> "نقدها"
    CinematicProfileCollection.PLAYLISTS -> "پلی‌لیست‌ها"
    CinematicProfileCollection.FOLLOWERS -> "دنبال‌کنندگان"
    CinematicProfileCollection.FOLLOWING -> "دنبال‌شده‌ها"
    CinematicProfileCollection.GROUPS -> "گروه‌ها"
}

/**
 * The overview of a profile: its representative, shared and recently watched titles as poster
 * rows, and the previews of its reviews and playlists, each with a link to the whole collection.
 */
@Composable
internal fun SocialProfileEvidence(
    profile: CanonicalSocialProfile,
    onOpenTitle: (String) -> Unit,
    openCollection: (CinematicProfileCollection) -> Unit,
) {
    // Sections are stacked with 12dp between them. A TitleRow with an empty list draws nothing,
    // and the review and playlist blocks appear only when their total is above zero, so a bare
    // profile can draw an empty column.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        TitleRow("فیلم‌های شاخص", profile.representativeTitles, onOpenTitle)
        TitleRow("سلیقه مشترک", profile.sharedTitles, onOpenTitle)
        // Recently watched entries are a different type, so each is rebuilt as a DiscoveryTitle
        // from its uid, title, content type and poster. This lets the same TitleRow, with the same
        // keys and click handling, draw them.
        TitleRow(
            "اخیراً دیده",
            profile.recentlyWatched.map { DiscoveryTitle(it.titlePublicUid, it.title, it.contentType, it.posterUrl) },
            onOpenTitle,
        )
        // The header count is the collection's total, but only the preview entries are listed
        // below it. For example, a total of 12 with a preview of 3 shows 12 in the heading and
        // three lines. The header's see-all button hands REVIEWS to openCollection.
        if (profile.reviews.total > 0) {
            SectionHeader("نقدها (${profile.reviews.total})") { openCollection(CinematicProfileCollection.REVIEWS) }
            // Each preview line is the review title and its body joined by a colon, cut to two
            // lines.
            profile.reviews.preview.forEach { review -> Text("${review.title}: ${review.body}", maxLines = 2) }
        }
        // The playlists block follows the reviews block: the heading count is the playlist total,
        // see-all opens PLAYLISTS, and each preview title is kept to one line.
        if (profile.playlists.total > 0) {
            SectionHeader("پلی‌لیست‌ها (${profile.playlists.total})") { openCollection(CinematicProfileCollection.PLAYLISTS) }
            profile.playlists.preview.forEach { playlist -> Text(playlist.title, maxLines = 1) }
        }
    }
}

/**
 * A bold heading over a horizontally scrolling row of title items. It returns before emitting
 * anything when the list is empty, so a heading never shows without titles.
 */
@Composable
private fun TitleRow(heading: String, titles: List<DiscoveryTitle>, onOpenTitle: (String) -> Unit) {
    if (titles.isEmpty()) return
    Text(heading, fontWeight = FontWeight.Bold)
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Items are built by index, and each is keyed by the title's publicUid so item state
        // follows the title when the list changes. A publicUid repeated within one list makes the
        // lazy row throw.
        items(titles.size, key = { titles[it].publicUid }) { index -> ProfileEvidenceTitleItem(titles, index, onOpenTitle) }
    }
}

/**
 * The heading is aligned to the start edge and the see-all button to the end edge of a full-width
 * box. Start and end follow the layout direction, so in right-to-left text the heading sits on the
 * right.
 */
@Composable
private fun SectionHeader(text: String, onSeeAll: () -> Unit) {
    Box(Modifier.fillMaxWidth()) {
        Text(text, fontWeight = FontWeight.Bold, modifier = Modifier.align(Alignment.CenterStart))
        TextButton(onClick = onSeeAll, modifier = Modifier.align(Alignment.CenterEnd)) { Text("همه") }
    }
}

/** The loaded list of the selected profile collection. */
@Composable
internal fun ProfileCollectionContent(
    state: PeopleDiscoveryUiState,
    onOpenProfile: (String) -> Unit,
    onOpenPlaylist: (String) -> Unit,
    onOpenTitle: (String) -> Unit,
    onOpenReview: (String) -> Unit,
    onOpenGroup: (String) -> Unit,
) {
    // The app's theme colours come from the composition local, here used for the secondary text of
    // reviews, groups and the empty message.
    val colors = LocalMovieBoxColors.current
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Every list in the state that is non-empty is drawn, in this fixed order, whatever
        // collection the tabs show. Which lists are filled at any moment is decided by the state.
        if (state.profileWatchHistory.isNotEmpty()) {
            val titles = state.profileWatchHistory
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // ProfileCollectionTitleItem returns an item body, which is then called with the
                // lazy item scope and the index. Keys are titlePublicUid, so a duplicate uid in
                // the watch history throws.
                items(titles.size, key = { titles[it].titlePublicUid }) { index -> ProfileCollectionTitleItem(titles, onOpenTitle)(this, index) }
            }
        }
        // listOfNotNull drops the missing parts before joining. The rating wins over the score
        // when both exist. For example, a title with rating 4 gives the title, a bullet, then 4,
        // and a title with neither gives just the title.
        state.profileInteractions.forEach { item ->
            Text(
                listOfNotNull(item.title, item.rating?.toString() ?: item.score).joinToString(" • "),
                modifier = Modifier.fillMaxWidth().clickable { onOpenTitle(item.titleUid) }.padding(vertical = 6.dp),
            )
        }
        // A review opens by its reviewUid through onOpenReview; the title is bold and the body is
        // cut to three lines.
        state.profileReviews.forEach { review ->
            Column(Modifier.fillMaxWidth().clickable { onOpenReview(review.reviewUid) }.padding(vertical = 6.dp)) {
                Text(review.title, fontWeight = FontWeight.Bold)
                Text(review.body, color = colors.textSecondary, maxLines = 3)
            }
        }
        // Playlists open by playlistUid. clickable comes before padding in each chain here, so the
        // touch area includes the vertical padding.
        state.profilePlaylists.forEach { playlist ->
            Text(
                playlist.title,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.fillMaxWidth().clickable { onOpenPlaylist(playlist.playlistUid) }.padding(vertical = 6.dp),
            )
        }
        // Followers or followed people are drawn as plain text lines that open the person's
        // profile by userUid.
        state.profilePeople.forEach { person -> PersonLine(person, onOpenProfile) }
        // A group opens by groupUid, and its description line appears only when the description is
        // not null.
        state.profileGroups.forEach { group ->
            Column(Modifier.fillMaxWidth().clickable { onOpenGroup(group.groupUid) }.padding(vertical = 6.dp)) {
                Text(group.name, fontWeight = FontWeight.Bold)
                group.description?.let { Text(it, color = colors.textSecondary, maxLines = 2) }
            }
        }
        // The empty message shows only when all six lists are empty. A list added to the state and
        // drawn above must also be checked here, or the message would show beside its entries.
        if (state.profileWatchHistory.isEmpty() && state.profileInteractions.isEmpty() && state.profileReviews.isEmpty() &&
            state.profilePlaylists.isEmpty() && state.profilePeople.isEmpty() && state.profileGroups.isEmpty()
        ) {
            Text("چیزی برای نمایش نیست", color = colors.textSecondary)
        }
    }
}

@Composable
private fun PersonLine(person: SocialPersonCard, onOpenProfile: (String) -> Unit) {
    Text(
        person.displayName + (person.username?.let { " \u200e@$it" } ?: ""),
        modifier = Modifier.fillMaxWidth().clickable { onOpenProfile(person.userUid) }.padding(vertical = 8.dp),
    )
}
