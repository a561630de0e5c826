/*
 * Three pace levels; declaration order gives the ordinals SLOW 0, MODERATE 1 and FAST 2.
 */
package com.example.streamingapp.domain.model

enum class Pace {
    SLOW,
    MODERATE,
    FAST
}
