/*
 * Closed set of three display styles, so any exhaustive when over it must handle each.
 */
package com.example.streamingapp.domain.model

enum class DisplayStyle {
    POSTER_ROW,
    EXPLAINABLE_CARDS,
    CAROUSEL
}
