/*
 * The blog tab: the editorial articles (insights and analyses) of the home layout, newest layout
 * order first, each shown as a blog post card. Tapping a post opens the details of the title it
 * is written about; a post about no title opens nothing. A failed load shows the section's retry.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.domain.model.BlogPost
import com.example.streamingapp.presentation.components.SectionReloadButton
import com.example.streamingapp.presentation.editorial.rememberEditorialLayout
import com.example.streamingapp.presentation.editorial.rememberEditorialRepository
import com.example.streamingapp.presentation.theme.CinematicCard

/**
 * onDetails receives the uid of the title an article is about.
 */
@Composable
fun BlogScreen(onDetails: (String) -> Unit) {
    val context = LocalContext.current.applicationContext
    // AuthStore is built on the application context and kept for as long as that context is the
    // same.
    val authStore = remember(context) { AuthStore(context) }
    val repository = rememberEditorialRepository(authStore)
    // version is the only value the retry button changes, and it is passed to
    // rememberEditorialLayout together with the "HOME" key.
    var version by remember { mutableIntStateOf(0) }
    val state = rememberEditorialLayout(repository, "HOME", version).value
    // With no content the list is empty. Otherwise all section items are flattened, only the two
    // article kinds are kept, and distinctBy keeps the first item per uid. An article placed in
    // two sections therefore shows once, and the LazyColumn keys stay unique.
    val articles = state.content?.sections.orEmpty()
        .flatMap { it.items }
        .filter { it.kind == "INSIGHT" || it.kind == "ANALYSIS" }
        .distinctBy { it.uid }
    when {
        // Branch order matters: the spinner and the retry button appear only while there is
        // nothing to list. Once articles exist they are shown even during a reload or after a
        // failed one.
        articles.isEmpty() && state.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        articles.isEmpty() && state.error != null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            SectionReloadButton(onClick = { version += 1 })
        }
        articles.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("هنوز نوشته‌ای منتشر نشده است.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        else -> LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            items(articles, key = { it.uid }) { article ->
                val titleUid = article.linkedTitleUids.firstOrNull() ?: article.primaryDestination?.uid
                CinematicCard(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    onClick = titleUid?.let { uid -> { onDetails(uid) } },
                ) {
                    // BlogPost is built positionally from the article. A null coverUrl or
                    // publishedAt is passed as an empty string.
                    BlogPostCardContent(
                        BlogPost(article.uid, article.title, article.teaser, article.coverUrl.orEmpty(), article.publishedAt.orEmpty()),
                    )
                }
            }
        }
    }
}
