/*
 * Models one editorial content block as a single flat record that every block type shares, leaving
 * fields unused by a type as null or empty. Every property has a default, so a block can be built
 * from input that supplies only some fields, and isVisible decides whether the block is shown.
 */
package com.example.streamingapp.data.editorial

/**
 * Defaults mean an empty block is a visible "text" block with spoiler "NONE" and no content.
 */
data class EditorialBlock(
    val id: String = "",
    val type: String = "text",
    val enabled: Boolean = true,
    val heading: String? = null,
    val spoiler: String = "NONE",
    val season: Int? = null,
    val episode: Int? = null,
    val text: String? = null,
    val detail: String? = null,
    val label: String? = null,
    val leftText: String? = null,
    val rightText: String? = null,
    val side: String? = null,
    val points: List<EditorialPoint> = emptyList(),
    val leftValue: Double? = null,
    val rightValue: Double? = null,
    val valueOrigin: String? = null,
    val mediaUid: String? = null,
    val titleUid: String? = null,
    val playlistUid: String? = null,
    val chapters: List<EditorialChapter> = emptyList(),
    val seconds: Double? = null,
    val sectionId: String? = null,
    val caption: String? = null,
    val alt: String? = null,
    val transcript: String? = null,
    val attribution: String? = null,
    val url: String? = null,
    val winner: String? = null,
    val options: List<String> = emptyList(),
    val source: EditorialSource? = null
) {
    /**
     * A block shows only when enabled and its type exactly matches one of these strings. An
     * unknown type such as "banner", a differently cased "Text", or any block with enabled false
     * is hidden.
     */
    val isVisible: Boolean get() = enabled && type in setOf(
        "intro", "text", "heading", "quote", "callout", "image", "caption", "title_ref",
        "playlist_ref", "strengths", "weaknesses", "feature", "comparison_pair", "axis",
        "video", "chapter", "question", "poll", "verdict", "spoiler_warning", "related_link"
    )
}
