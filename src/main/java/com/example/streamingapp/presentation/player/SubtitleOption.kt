package com.example.streamingapp.presentation.player

// Each option carries its OWN click callback.
data class SubtitleOption(val label: String, val selected: Boolean, val onSelect: () -> Unit)
