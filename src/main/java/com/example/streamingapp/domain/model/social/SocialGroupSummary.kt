package com.example.streamingapp.domain.model.social

/**
 * Summary of a social group: its [groupUid], [name] and an optional
 * [description].
 */
data class SocialGroupSummary(
    val groupUid: String,
    val name: String,
    val description: String? = null
)
