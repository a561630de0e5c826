/*
 * Merges a DiscoveryFeed's recommendation lists into deduplicated item lists, treating null lists
 * as empty.
 */
package com.example.streamingapp.domain.discovery

const val DISCOVERY_DNA_SECTION_TITLE = "فیلم و سریال\u200cهایی که احتمالاً دوست داشته باشی"

/**
 * distinctBy keeps the first item for each contentKey, so discoveryRecommendations take precedence
 * over selected and DNA items with the same key.
 */
fun DiscoveryFeed.freshDiscoveryItems(): List<DiscoveryItem> =
    (discoveryRecommendations + (selectedRecommendations ?: emptyList()) + (dnaCandidates ?: emptyList()))
        .distinctBy { it.content.contentKey }

/**
 * Leaves out discoveryRecommendations, and selected items take precedence over DNA candidates.
 */
fun DiscoveryFeed.completeDnaItems(): List<DiscoveryItem> =
    ((selectedRecommendations ?: emptyList()) + (dnaCandidates ?: emptyList()))
        .distinctBy { it.content.contentKey }
