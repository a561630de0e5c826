/*
 * Ranks spoiler content from NONE to HIGH, and declaration order sets each ordinal.
 */
package com.example.streamingapp.domain.model

enum class SpoilerLevel { NONE, MILD, MODERATE, HIGH }
