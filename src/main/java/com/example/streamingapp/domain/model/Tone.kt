/*
 * Four tone values; ordinals follow declaration order from DARK to COMEDIC.
 */
package com.example.streamingapp.domain.model

enum class Tone { DARK, NEUTRAL, LIGHT, COMEDIC }
