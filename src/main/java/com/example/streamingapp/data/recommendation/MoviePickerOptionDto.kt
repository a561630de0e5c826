/*
 * One picker option; every field is nullable and defaults to null.
 */
package com.example.streamingapp.data.recommendation

data class MoviePickerOptionDto(
    val id: String? = null,
    val label: String? = null,
    val icon: String? = null,
    val mappedFeatureKey: String? = null
)
