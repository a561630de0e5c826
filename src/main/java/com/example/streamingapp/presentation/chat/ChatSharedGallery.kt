/*
 * Shows the media shared in one chat as a two-column grid, with tabs for the post and reel kinds,
 * loaded page by page from the share environment's gallery API. A keyed LaunchedEffect clears the
 * list and loads the first page whenever the chat, environment, kind or retry counter changes, and
 * a button appends later pages. Each load reads requestVersion when it starts, so a reset made
 * while it runs drops its result.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.data.chat.SharedGalleryMessage

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

@Composable
fun ChatSharedGallery(chatUid: String) {
    // With no share environment provided, nothing is composed.
    val shareEnvironment = LocalChatShareEnvironment.current ?: return
    // All state is keyed on chatUid and shareEnvironment, so it starts fresh when either changes.
    var kind by remember(chatUid, shareEnvironment) { mutableStateOf("post") }
    var items by remember(chatUid, shareEnvironment) { mutableStateOf(emptyList<SharedGalleryMessage>()) }
    var nextCursor by remember(chatUid, shareEnvironment) { mutableStateOf<String?>(null) }
    var hasMore by remember(chatUid, shareEnvironment) { mutableStateOf(true) }
    var isLoading by remember(chatUid, shareEnvironment) { mutableStateOf(false) }
    var isError by remember(chatUid, shareEnvironment) { mutableStateOf(false) }
    var retryVersion by remember(chatUid, shareEnvironment) { mutableIntStateOf(0) }
    var requestVersion by remember(chatUid, shareEnvironment) { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()

    suspend fun load(reset: Boolean) {
        // Kind and version are read before suspending, so the request matches the state at launch
        // time.
        val requestKind = kind
        val requestId = requestVersion
        isLoading = true
        isError = false
        try {
            val page = shareEnvironment.api.gallery(chatUid, requestKind, nextCursor.takeUnless { reset })
            // The list was reset while this request was running; drop its result.
            if (requestId != requestVersion) return
            // distinctBy keeps the first item per publicUid, so pages that overlap cannot give the
            // grid duplicate keys.
            items = (if (reset) page.items else items + page.items).distinctBy { it.publicUid }
            nextCursor = page.nextCursor
            // A page saying hasMore without a cursor still ends paging, since there would be
            // nothing to request next.
            hasMore = page.hasMore && page.nextCursor != null
        } catch (error: CancellationException) {
            // Cancellation is rethrown so a restarted effect stops instead of being shown as an
            // error.
            throw error
        } catch (_: Exception) {
            // Example: a page load starts at version 3, then a tab switch makes it 4; its failure
            // and finally are ignored, leaving the new load's flags alone.
            if (requestId == requestVersion) isError = true
        } finally {
            if (requestId == requestVersion) isLoading = false
        }
    }

    LaunchedEffect(chatUid, shareEnvironment, kind, retryVersion) {
        // Bumping the version before clearing marks any page load still running as stale.
        requestVersion++
        items = emptyList()
        nextCursor = null
        hasMore = true
        load(true)
    }

    Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp)) {
        TabRow(selectedTabIndex = if (kind == "post") 0 else 1) {
            Tab(selected = kind == "post", onClick = { kind = "post" }, text = { Text("پست‌ها") })
            Tab(selected = kind == "reel", onClick = { kind = "reel" }, text = { Text("ریل‌ها") })
        }
        if (isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
        // Retry bumps retryVersion, which restarts the effect and reloads from the first page.
        if (isError) TextButton(onClick = { retryVersion++ }) { Text("تلاش دوباره") }
        if (items.isEmpty() && !isLoading && !isError) Text("هنوز محتوایی در این بخش ارسال نشده است.", Modifier.padding(vertical = 20.dp))
        LazyVerticalGrid(GridCells.Fixed(2), Modifier.fillMaxWidth().heightIn(max = 480.dp), contentPadding = PaddingValues(vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Items with no sharedContent keep a grid cell but draw nothing.
            items(items, key = { it.publicUid }) { item -> item.sharedContent?.let { SharedContentCard(it, Modifier.fillMaxWidth()) } }
        }
        // Disabled while loading, so two page loads cannot start from the same cursor.
        if (hasMore) TextButton(onClick = { scope.launch { load(false) } }, enabled = !isLoading) { Text("نمایش بیشتر") }
    }
}
