/*
 * Keeps navigation context per content UID in memory and drops the oldest-inserted entries once
 * there are more than 100.
 */
package com.example.streamingapp.presentation.navigation

class RecommendationContextStore {
    private val values = LinkedHashMap<String, RecommendationNavigationContext>()

    fun put(contentUid: String, context: RecommendationNavigationContext) {
        values[contentUid] = context
        // Re-putting an existing key keeps its old insertion slot, so that key can still be
        // evicted first.
        while (values.size > 100) values.remove(values.keys.first())
    }

    fun get(contentUid: String): RecommendationNavigationContext? = values[contentUid]
}
