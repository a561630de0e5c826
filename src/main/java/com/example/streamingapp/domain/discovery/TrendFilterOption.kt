/*
 * Pairs a lookup key and display label with one trend scope.
 */
package com.example.streamingapp.domain.discovery

data class TrendFilterOption(
    val key: String,
    val label: String,
    val scope: TrendScope
)
