/*
 * Builds the chat hub's global search result list. Chats and discovered public groups are filtered
 * locally against the query held in PeopleDiscoveryUiState, while profile results, progress and
 * errors come ready-made from that same state. Sections are emitted in a fixed order: title,
 * short-query hint, progress bar, error with retry, profiles, chats, groups. A final empty state
 * appears only when none of the others produced anything.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.R
import com.example.streamingapp.domain.model.chat.ChatSummary
import com.example.streamingapp.domain.model.social.PublicGroupDiscovery
import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryUiState
import com.example.streamingapp.presentation.chat.discovery.PersonCard
import com.example.streamingapp.presentation.chat.discovery.PublicGroupCard
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors

@Composable
fun ChatHubSearchContent(
    chats: List<ChatSummary>,
    people: PeopleDiscoveryUiState,
    onOpenChat: (String) -> Unit,
    onOpenProfile: (String) -> Unit,
    onOpenGroup: (String) -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Trimming makes "  ab " match as "ab". An empty query matches every chat and group, because
    // contains("") is always true.
    val query = people.searchQuery.trim()
    val matchingChats = chats.filter { chat ->
        listOf(chat.title, chat.subtitle, chat.lastMessagePreview, chat.publicIdentifier)
            .any { it.contains(query, ignoreCase = true) }
    }
    // Holds the public uids of the matched chats, checked against each group's chatPublicUid
    // below.
    val matchedChatIds = matchingChats.map(ChatSummary::publicUid).toSet()
    // Recommended groups come first in the concatenation, so distinctBy keeps the recommended copy
    // when a group is in both lists.
    val allGroups = (people.recommendedGroups + people.trendingGroups).distinctBy(PublicGroupDiscovery::groupPublicUid)
    // Groups whose chat already matched are shown only once, as a chat.
    val matchingGroups = allGroups.filter { group ->
        group.chatPublicUid !in matchedChatIds &&
            listOf(group.name, group.publicDescription, group.groupPublicUid).any { it.contains(query, ignoreCase = true) }
    }

    LazyColumn(
        modifier = modifier
            .fillMaxWidth()
            .testTag("chat-global-search-results"),
        contentPadding = PaddingValues(bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item { SearchHeading(stringResource(R.string.chat_search_results_title)) }
        // The hint shows for trimmed queries under two characters, but local matching still runs,
        // so a one-letter query still lists matching chats and groups beneath it.
        if (query.length < 2) item { Text(stringResource(R.string.people_search_min_hint)) }
        if (people.isSearching) item { LinearProgressIndicator(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) }
        people.searchError?.let { message ->
            item {
                Text(text = message, color = MaterialTheme.colorScheme.error)
                TextButton(onClick = onRetry) { Text(stringResource(R.string.chat_threads_retry)) }
            }
        }
        if (people.searchResults.isNotEmpty()) {
            item { SearchHeading(stringResource(R.string.search_results_profiles_title)) }
            // Keys carry a per-section prefix ("person-", "chat-", "group-") because LazyColumn
            // keys must be unique across the whole list, and the same uid value could otherwise
            // appear in two sections.
            items(people.searchResults, key = { "person-${it.userUid}" }) { user ->
                PersonCard(
                    user.userUid,
                    user.displayName,
                    user.avatarUrl,
                    user.reasonLabel,
                    user.isOnline,
                    user.activityLabel,
                    onOpenProfile,
                    user.representativeTitles
                )
            }
        }
        if (matchingChats.isNotEmpty()) {
            item { SearchHeading(stringResource(R.string.search_results_threads_title)) }
            items(matchingChats, key = { "chat-${it.publicUid}" }) { chat ->
                ChatSummaryCard(chat = chat, onClick = { onOpenChat(chat.publicUid) })
            }
        }
        if (matchingGroups.isNotEmpty()) {
            item { SearchHeading(stringResource(R.string.search_results_groups_title)) }
            items(matchingGroups, key = { "group-${it.groupPublicUid}" }) { group ->
                PublicGroupCard(group, onOpenGroup)
            }
        }
        // The empty state requires that no search is running and no error is set. This means a
        // pending or failed profile search is never reported as having no results.
        if (!people.isSearching && people.searchError == null && people.searchResults.isEmpty() &&
            matchingChats.isEmpty() && matchingGroups.isEmpty()
        ) {
            item {
                EmptyState(
                    title = stringResource(R.string.chat_search_no_results),
                    subtitle = stringResource(R.string.chat_search_no_results_description)
                )
            }
        }
    }
}

/**
 * Section heading shared by every result group, drawn bold in the theme's socialAccent colour.
 */
@Composable
private fun SearchHeading(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(vertical = 6.dp),
        style = MaterialTheme.typography.titleSmall,
        color = LocalMovieBoxColors.current.socialAccent,
        fontWeight = FontWeight.Bold
    )
}
