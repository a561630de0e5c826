package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

// Resolves the lazy-list key of the item at the given index.
private class ItemKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<SocialPlaylistSummary>
) : (Int) -> Any { override fun invoke(index: Int): Any = key(items[index]) }
