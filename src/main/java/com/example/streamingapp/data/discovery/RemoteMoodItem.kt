/*
 * One ranked title in a mood result; every field defaults, so catalog may stay null.
 */
package com.example.streamingapp.data.discovery

data class RemoteMoodItem(
    val titleId: String = "",
    val rank: Int = 0,
    val primarySource: String = "",
    val reasonCode: String = "",
    val secondarySources: List<String> = emptyList(),
    val catalog: RemoteMoodCatalog? = null,
)
