/*
 * Links discovery items to the insight mapper. One helper supplies evidence for items that have
 * none, so the mapper always gets input. The other drops the generic description from cards.
 */
@file:JvmName("RecommendationInsightMapperKt")

package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.discovery.DiscoveryItem
import com.example.streamingapp.domain.discovery.RecommendationEvidence

/**
 * Returns null for PERSONAL_PATTERN, so cards show no description in that fallback case.
 */
fun RecommendationInsight.cardDescription(): RecommendationInsightText? {
    return description.takeUnless { it == RecommendationInsightText.PERSONAL_PATTERN }
}

// Without evidence, the source type is derived from the attribution strategy.
fun DiscoveryItem.presentationEvidence(): RecommendationEvidence =
    evidence ?: RecommendationEvidence(
        sourceTypeCode = when {
            "similar_users" in attribution.strategy -> 2
            "bridge" in attribution.strategy -> 3
            // This is an exact match on candidateSource. Earlier checks win, so a strategy
            // containing "bridge" yields 3 even for an emerging candidate.
            attribution.candidateSource == "emerging" -> 4
            "trend" in attribution.strategy -> 5
            "discovery" in attribution.strategy -> 6
            else -> 1
        },
        finalScore = attribution.shownScore,
    )
