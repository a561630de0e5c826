package com.example.streamingapp.domain.discovery

/**
 * A discovery item trending within a scope, with optional trend signals
 * (velocity, acceleration, baseline lift, confidence, score and history).
 */
data class TrendItem(
    val item: DiscoveryItem,
    val scope: TrendScope,
    val scopeKey: String,
    val humanBadge: String,
    val velocity: Double? = null,
    val acceleration: Double? = null,
    val baselineLift: Double? = null,
    val confidence: Double? = null,
    val trendScore: Double? = null,
    val history: List<Double>? = null
)
