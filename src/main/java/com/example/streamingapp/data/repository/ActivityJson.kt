package com.example.streamingapp.data.repository

// ── Activity DTO ────────────────────────────────────────────────────────────
internal data class ActivityJson(
    val date: String = "",
    val wordsAdded: Int = 0,
    val wordsReviewed: Int = 0,
    val minutesStudied: Int = 0
)
