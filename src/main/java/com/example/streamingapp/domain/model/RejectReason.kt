/*
 * Lists why a user rejected a recommendation; RecommendationFeedback holds one, or null when no
 * reason is given.
 */
package com.example.streamingapp.domain.model

enum class RejectReason {
    NOT_TONIGHT,
    DISLIKE_GENRE,
    ALREADY_SEEN,
    TOO_HEAVY,
    TOO_SLOW,
    TOO_LONG,
    WRONG_LANGUAGE,
    NOT_ATTRACTED
}
