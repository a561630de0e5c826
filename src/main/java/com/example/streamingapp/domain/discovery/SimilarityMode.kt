/*
 * Enumerates three similarity modes: prepared personalized, prepared generic, and genre fallback.
 */
package com.example.streamingapp.domain.discovery

enum class SimilarityMode {
    PERSONALIZED_PREPARED,
    GENERIC_PREPARED,
    GENRE_FALLBACK
}
