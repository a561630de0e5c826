/*
 * Converts a per-title key function into a lookup by list position; an index outside items throws.
 */
package com.example.streamingapp.presentation.screens

import com.example.streamingapp.domain.model.RecentSearchTitle

class RecentItemKeyAt(
    private val key: (RecentSearchTitle) -> Any?,
    private val items: List<RecentSearchTitle>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = key(items[idx])
}
