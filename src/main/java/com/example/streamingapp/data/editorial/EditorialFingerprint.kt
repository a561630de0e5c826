/*
 * Holds named numeric dimensions together with the schema version, revision and source details
 * that describe them.
 */
package com.example.streamingapp.data.editorial

data class EditorialFingerprint(
    val schemaVersion: String = "",
    val revision: Int = 0,
    val source: String = "",
    val sourceType: String = "",
    val dimensions: Map<String, Double> = emptyMap()
)
