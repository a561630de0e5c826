/*
 * Holds the loaded sections; the defaults mean no failed sources and not stale.
 */
package com.example.streamingapp.domain.model

data class HomeSectionsResult(
    val sections: List<HomeSection>,
    val failedSources: Set<String> = emptySet(),
    val isStale: Boolean = false
)
