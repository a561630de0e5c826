/*
 * A single trend title whose fields are all nullable, so consumers must supply defaults.
 */
package com.example.streamingapp.data.recommendation

data class CustomTrendTitleDto(
    val id: String? = null,
    val contentType: String? = null,
    val title: String? = null,
    val persianTitle: String? = null,
    val posterUrl: String? = null,
    val attribution: CustomTrendAttributionDto? = null
)
