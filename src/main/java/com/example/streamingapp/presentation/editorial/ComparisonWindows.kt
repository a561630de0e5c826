/*
 * Shows a section of comparison cards from an EditorialRepository, backed by a
 * ComparisonWindowState view model that is kept in the current ViewModelStoreOwner, one per
 * repository identity and category. A LaunchedEffect asks the model to load whenever the
 * repository, category or refresh key changes. The composable then only reads items, loading,
 * error, page and more from it. Compact mode shows two cards and a see-all button, while full mode
 * shows every loaded card and a button that loads the next page. Cards sit two to a row, each with
 * up to three title posters.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.components.SectionReloadButton

@Composable
fun ComparisonWindows(
    repository: EditorialRepository,
    compact: Boolean,
    onOpen: (String) -> Unit,
    onSeeAll: () -> Unit = {},
    categoryUid: String? = null,
    refreshKey: Int = 0
) {
    // checkNotNull throws IllegalStateException with this message when no owner is provided, so
    // the section cannot be composed outside a ViewModelStoreOwner.
    val scopedOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }
    // Uses the owner's default creation extras when it offers them and empty extras otherwise, so
    // the default factory gets whatever the owner supplies.
    val extras = if (scopedOwner is HasDefaultViewModelProviderFactory) {
        scopedOwner.defaultViewModelCreationExtras
    } else {
        CreationExtras.Empty
    }
    // With identityKey "abc" and no category this gives "abc:", and the key becomes
    // "comparison-windows:abc:". Each category therefore gets its own model instance in the same
    // store.
    val identity = repository.identityKey + ":" + (categoryUid ?: "")
    val viewModel: ComparisonWindowState = viewModel(
        viewModelStoreOwner = scopedOwner,
        key = "comparison-windows:$identity",
        extras = extras
    )
    val items = viewModel.items
    val loading = viewModel.loading
    val error = viewModel.error

    // The effect restarts when any of the three keys changes, so bumping refreshKey triggers a new
    // ensureLoaded call.
    LaunchedEffect(repository, categoryUid, refreshKey) {
        viewModel.ensureLoaded(repository, categoryUid, refreshKey)
    }

    // Compact mode caps the list, so five loaded items show as two.
    val visible = if (compact) items.take(2) else items
    // Hides the whole section when it has no cards, no spinner and no error, and either no page
    // has loaded yet or no more pages exist. An empty list stays on screen only when page is above
    // zero and more is true, which keeps the load-more button reachable.
    if (visible.isEmpty() && !loading && !error && (viewModel.page <= 0 || !viewModel.more)) return
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text("مقایسه\u200cهای سینمایی", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // See-all appears only when there is content beyond the two compact cards, either
            // already loaded or still to be paged in.
            if (compact && (items.size > 2 || viewModel.more)) {
                TextButton(onClick = onSeeAll) {}
            }
        }
        // Three items chunk into [a, b] and [c]. The lone card in the last row fills the full
        // width because it is the only weighted child.
        visible.chunked(2).forEach { pair ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                pair.forEach { content ->
                    Surface(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(14.dp))
                            .clickable { onOpen(content.uid) },
                        shape = RoundedCornerShape(14.dp),
                        color = MaterialTheme.colorScheme.surfaceContainer
                    ) {
                        Column(Modifier.padding(9.dp), verticalArrangement = Arrangement.spacedBy(7.dp), horizontalAlignment = Alignment.Start) {
                            Row(
                                Modifier.fillMaxWidth().height(116.dp),
                                horizontalArrangement = Arrangement.spacedBy(3.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // Only the first three uids are used, and uids that content.title
                                // cannot resolve are dropped, so a card may show fewer posters.
                                // Poster URLs are passed only when spoiler is exactly "NONE".
                                content.comparisonTitleUids.take(3).mapNotNull(content::title).forEach { title ->
                                    MovieBoxImage(title.uid, title.title, Modifier.weight(1f).fillMaxHeight(), remoteUrl = if (content.spoiler == "NONE") title.posterUrl else null)
                                }
                            }
                            // The count uses the full uid list, so a five-title comparison says
                            // five while showing at most three posters.
                            Text("مقایسه · ${content.comparisonTitleUids.size} عنوان", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall)
                            Text(content.title, maxLines = 2, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                            if (content.teaser.isNotBlank()) Text(content.teaser, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
            }
        }
        if (loading) LinearProgressIndicator(Modifier.fillMaxWidth())
        // Retry passes the same repository, category and refresh key that the effect used.
        if (error) SectionReloadButton(onClick = { viewModel.retry(repository, categoryUid, refreshKey) })
        // Paging is offered only in full mode and only while idle and error-free.
        if (!compact && viewModel.more && !loading && !error) {
            TextButton(onClick = { viewModel.load(repository, categoryUid, refreshKey) }, modifier = Modifier.fillMaxWidth()) {}
        }
    }
}
