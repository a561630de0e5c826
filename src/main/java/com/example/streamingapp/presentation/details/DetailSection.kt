/*
 * Lists the three detail-screen sections whose on-screen time is tracked.
 */
package com.example.streamingapp.presentation.details

enum class DetailSection {
    OVERVIEW,
    PASSPORT,
    REVIEWS,
}
