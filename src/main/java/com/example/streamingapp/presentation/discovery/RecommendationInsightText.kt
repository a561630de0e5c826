/*
 * Lists the insight phrases and ties each one to an Android string resource. The mapper picks
 * values, and the UI resolves them to text.
 */
package com.example.streamingapp.presentation.discovery

import androidx.annotation.StringRes
import com.example.streamingapp.R

enum class RecommendationInsightText(@param:StringRes val resourceId: Int) {
    PERSONALIZED_TITLE(R.string.insight_personalized_title),
    DISCOVERY_TITLE(R.string.insight_discovery_title),
    TREND_TITLE(R.string.insight_trend_title),
    /**
     * cardDescription filters this value out of card text.
     */
    PERSONAL_PATTERN(R.string.insight_personal_pattern),
    SIMILAR_USERS(R.string.insight_similar_users),
    BRIDGE(R.string.insight_bridge),
    EMERGING(R.string.insight_emerging),
    TREND_GROWTH(R.string.insight_trend_growth),
    DISCOVERY_PICK(R.string.insight_discovery_pick),
    CO_WATCH(R.string.insight_co_watch),
    CONTENT_SIMILARITY(R.string.insight_content_similarity),
}
