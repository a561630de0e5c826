/*
 * Pairs a comparison section's key and label with its block index.
 */
package com.example.streamingapp.presentation.editorial

data class ComparisonSectionAnchor(
    val key: String,
    val label: String,
    val blockIndex: Int,
)
