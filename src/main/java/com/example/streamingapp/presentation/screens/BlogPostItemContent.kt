/*
 * Adds one lazy-list item per blog post to the receiving LazyListScope. Each item is a
 * CinematicCard that fills the width, has 16 dp horizontal padding and wraps BlogPostCardContent.
 * No key is given, so items are identified by their position.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.BlogPost
import com.example.streamingapp.presentation.theme.CinematicCard
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

// One full-width card per blog post.
fun LazyListScope.blogPostItems(posts: List<BlogPost>) {
    items(items = posts) { post ->
        CinematicCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
        ) {
            BlogPostCardContent(post)
        }
    }
}

/** One article about the title: its title and excerpt. */
@Composable
internal fun BlogPostCardContent(post: BlogPost) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(post.title, fontWeight = FontWeight.Bold)
        Text(post.excerpt, style = MaterialTheme.typography.bodySmall, maxLines = 3, overflow = TextOverflow.Ellipsis)
    }
}
