package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

// Resolves the lazy-list content type of the item at the given index.
private class ItemContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<SocialPlaylistSummary>
) : (Int) -> Any? { override fun invoke(index: Int): Any? = contentType(items[index]) }
