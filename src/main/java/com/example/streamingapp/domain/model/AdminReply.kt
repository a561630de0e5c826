/*
 * Reply from an admin, with name, optional avatar, body and creation time.
 */
package com.example.streamingapp.domain.model

data class AdminReply(
    val adminName: String,
    val adminAvatarUrl: String? = null,
    val body: String,
    val createdAt: String,
)
