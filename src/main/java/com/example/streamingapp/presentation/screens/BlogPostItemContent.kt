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
