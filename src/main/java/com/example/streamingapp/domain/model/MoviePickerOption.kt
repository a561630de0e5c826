/*
 * One answer choice for a movie picker question; its icon may be null.
 */
package com.example.streamingapp.domain.model

data class MoviePickerOption(
    val id: String,
    val label: String,
    val icon: String?,
    val mappedFeatureKey: String
)
