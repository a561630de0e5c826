package com.example.streamingapp.domain.model.social

/** An in-app notification with optional chat/session references and actor details. */
data class InAppNotification(
    val publicUid: String,
    val type: String,
    val title: String,
    val body: String = "",
    val chatPublicUid: String? = null,
    val sessionPublicUid: String? = null,
    val actorUserUid: String? = null,
    val actorDisplayName: String? = null,
    val actorAvatarUrl: String = "",
)
