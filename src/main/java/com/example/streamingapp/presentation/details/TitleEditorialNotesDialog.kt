/*
 * Defines file-private Compose colour constants, so only code in this same file can use them.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.ui.graphics.Color

// Colour values used for the notes styling.

private val NoteInk = Color(0xFF090F1A)

private val NoteMuted = Color(0xFFADB6D6)

private val NotePurple = Color(0xFFB468FF)

private val NoteLine = Color(0xFF293147)
