/*
 * Models a privacy policy as titled sections of text blocks. validated() checks the whole tree in
 * one pass and returns the same instance.
 */
package com.example.streamingapp.domain.model

data class PrivacyPolicyDocument(
    val schemaVersion: Int = 0,
    val revision: Int = 0,
    val title: String = "",
    val introduction: String = "",
    val sections: List<PrivacyPolicySection> = emptyList(),
    val effectiveDate: String = "",
    val updatedAt: String = ""
) {
    // Throws IllegalArgumentException unless the document has the expected schema, section keys in order,
    // and non-blank sections and blocks of a known type.
    fun validated(): PrivacyPolicyDocument {
        // All defaults are zero or empty, so a document built from defaults always fails here.
        require(schemaVersion == 1)
        require(revision > 0)
        require(title.isNotBlank())
        require(introduction.isNotBlank())
        // List equality demands exactly these seven keys in this order, so a missing, duplicated,
        // extra or reordered section fails.
        require(sections.map { it.key } == listOf("collection", "usage", "sharing", "security", "rights", "cookies", "changes"))
        sections.forEach { section ->
            require(section.title.isNotBlank())
            require(section.blocks.isNotEmpty())
            section.blocks.forEach { block ->
                require(block.type in setOf("paragraph", "bullet", "numbered"))
                require(block.text.isNotBlank())
            }
        }
        // Returning this lets the check be chained straight after construction.
        return this
    }
}
