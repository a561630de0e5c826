/*
 * Renders a two-column grid of posts and reels, either the repository's shared social feed or a
 * locally paged saved list, and is cut to four items in preview mode. In the full public view it
 * also shows a category grid above the posts, with paging and reload controls. All loading state
 * lives in Compose state remembered per repository and is passed by reference to the loader
 * helpers, which update it. Two effects start the first loads, and the buttons trigger later
 * pages, retries and category changes.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialMediaCategory
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.presentation.chat.LocalChatAccessPolicy
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.components.SectionReloadButton

private val SocialPink = Color(0xFFFF168B)

/**
 * Maps an unbounded page number onto a slide position, for example page 7 with 3 slides gives 1. A
 * gallery with zero or one slide always yields 0, which also avoids a modulo by zero.
 */
fun postGallerySlideIndex(page: Int, count: Int): Int =
    if (count <= 1) 0 else page % count

// The resting page is the slide index shifted forward by one full cycle.
fun postGalleryRestingPage(page: Int, count: Int): Int =
    if (count <= 1) 0 else count + postGallerySlideIndex(page, count)

@Composable
fun EditorialSocialGrid(
    repository: EditorialRepository,
    onOpen: (String) -> Unit,
    saved: Boolean = false,
    preview: Boolean = false,
    onLoadMore: () -> Unit = {},
) {
    val accessPolicy = LocalChatAccessPolicy.current
    // When posts and reels are turned off by the access policy, the function returns before any
    // state or effect is created, so nothing is drawn.
    if (!accessPolicy.postsReelsEnabled) return
    val social by repository.socialFeed.collectAsState()
    val selectedCategory by repository.selectedSocialCategory.collectAsState()
    // Every holder is keyed on the repository, so a different repository instance starts with
    // fresh state. Category paging starts at page 1 and assumes more pages exist, while saved
    // paging starts at page 1 and assumes none until a load says otherwise.
    val categories = remember(repository) { mutableStateOf(emptyList<EditorialMediaCategory>()) }
    val categoryPage = remember(repository) { mutableIntStateOf(1) }
    val categoryBusy = remember(repository) { mutableStateOf(false) }
    val categoryError = remember(repository) { mutableStateOf(false) }
    val categoryHasMore = remember(repository) { mutableStateOf(true) }
    val savedItems = remember(repository) { mutableStateOf(emptyList<EditorialContent>()) }
    val savedPage = remember(repository) { mutableIntStateOf(1) }
    val savedHasMore = remember(repository) { mutableStateOf(false) }
    val loading = remember(repository) { mutableStateOf(false) }
    val error = remember(repository) { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Runs again whenever repository, saved or preview changes. Categories are fetched only in the
    // full public view, and only while the list is still empty, so switching modes back and forth
    // does not fetch them again.
    LaunchedEffect(repository, saved, preview) {
        if (!saved && !preview && categories.value.isEmpty()) {
            loadSocialCategories(repository, categoryBusy, categoryError, categoryPage, categories, categoryHasMore)
        }
    }
    LaunchedEffect(repository, saved, preview) {
        // In preview with a category already selected, the feed is loaded with reset. Otherwise, a
        // load from the start happens only for the saved list, or when the shared feed has no
        // loaded pages yet. This leaves an already loaded public feed untouched.
        if (preview && repository.selectedSocialCategory.value != null) loadSavedSocialFeed(saved, repository, preview, loading, error, savedPage, savedItems, savedHasMore, reset = true)
        else if (saved || repository.socialFeed.value.loadedPageCount == 0) loadSavedSocialFeed(saved, repository, preview, loading, error, savedPage, savedItems, savedHasMore, fromStart = true)
    }
    // The saved list comes from local state, while the public list is read from the repository's
    // collected socialFeed flow.
    val items = if (saved) savedItems.value else social.items
    // Preview shows at most four items, which is two rows of two.
    val shown = if (preview) items.take(4) else items
    Column(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The section also appears when the category list is empty but loading failed, so that the
        // reload button can still be reached.
        if (!saved && !preview && (categories.value.isNotEmpty() || categoryError.value)) {
            Text("دسته‌بندی‌ها", style = MaterialTheme.typography.titleMedium)
            categories.value.chunked(2).forEach { row ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    row.forEach { category ->
                        Surface(
                            onClick = { onSocialCategoryClick(scope, loading, repository, category, error) },
                            modifier = Modifier.weight(1f).height(82.dp),
                            shape = RoundedCornerShape(12.dp),
                            color = MaterialTheme.colorScheme.surfaceContainer,
                        ) {
                            Box {
                                MovieBoxImage("social-category-${category.uid}", category.title, Modifier.fillMaxSize(), imageUrl = category.imageUrl)
                                // The gradient darkens the bottom of the image so that the white
                                // title stays readable.
                                Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = .8f)))))
                                Text(category.title, color = Color.White, fontWeight = FontWeight.Bold, maxLines = 1, modifier = Modifier.align(Alignment.BottomStart).padding(10.dp))
                            }
                        }
                    }
                    // A last row with only one card gets an equally weighted spacer, which keeps
                    // that card at half width.
                    if (row.size == 1) Spacer(Modifier.weight(1f))
                }
            }
            // An error replaces the load-more button, and both buttons are disabled while a
            // category request is busy.
            if (categoryError.value) {
                SectionReloadButton(
                    enabled = !categoryBusy.value,
                    onClick = {
                        reloadSocialCategories(scope, repository, categoryBusy, categoryError, categoryPage, categories, categoryHasMore)
                    },
                )
            } else if (categoryHasMore.value) {
                TextButton(
                    onClick = {
                        reloadSocialFeed(scope, repository, categoryBusy, categoryError, categoryPage, categories, categoryHasMore)
                    },
                    enabled = !categoryBusy.value,
                ) { Text("بارگذاری دسته‌بندی‌های بیشتر") }
            }
            // The button that returns to all posts appears only while a category is selected.
            if (selectedCategory != null) {
                TextButton({ clearSelectedSocialCategory(scope, repository) }) { Text("برگشت به همه") }
            }
        }
        Text(if (saved) "پست‌ها و ریلزهای ذخیره‌شده" else "از قاب سینما", style = MaterialTheme.typography.titleMedium)
        shown.chunked(2).forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                row.forEach { item -> EditorialSocialGridCard(item, Modifier.weight(1f)) { onSavedSocialCardClick(repository, item, onOpen) } }
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
        // The empty message is shown only when not loading and without an error, so it does not
        // flash during the first load.
        if (items.isEmpty() && !loading.value && error.value == null) Text(if (saved) "هنوز پست یا ریلزی ذخیره نکرده‌اید." else "هنوز پست یا ریلزی منتشر نشده است.")
        if (loading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        if (preview) TextButton(onClick = onLoadMore) { Text("تمام پست‌ها و ریلزها") }
        // A feed error shows the retry button instead of load-more. Load-more never appears in
        // preview, which offers the onLoadMore link instead. Whether more pages exist comes from
        // savedHasMore in saved mode, and from the shared feed otherwise.
        if (error.value != null) {
            SectionReloadButton(
                enabled = !loading.value,
                onClick = {
                    reloadSavedSocialFeed(scope, saved, repository, preview, loading, error, savedPage, savedItems, savedHasMore)
                },
            )
        } else if (!preview && if (saved) savedHasMore.value else social.hasMore) {
            TextButton(
                onClick = {
                    reloadSavedSocialFeed(scope, saved, repository, preview, loading, error, savedPage, savedItems, savedHasMore)
                },
                enabled = !loading.value,
            ) { Text("بارگذاری بیشتر") }
        }
    }
}
