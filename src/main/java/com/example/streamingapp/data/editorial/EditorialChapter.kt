/*
 * Carries a labeled time offset in seconds tied to a section id; every field defaults to empty or
 * zero.
 */
package com.example.streamingapp.data.editorial

data class EditorialChapter(
    val label: String = "",
    val seconds: Double = 0.0,
    val sectionId: String = "",
)
