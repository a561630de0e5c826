/*
 * One selectable answer in a picker question, tied to a feature key.
 */
package com.example.streamingapp.data.repository

data class PickerOptionJson(
    val id: String = "",
    val label: String = "",
    val icon: String? = null,
    val mappedFeatureKey: String = ""
)
