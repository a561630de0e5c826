/*
 * Response to an avatar upload, holding the avatar's URL as a non-null string.
 */
package com.example.streamingapp.data.remote

data class AvatarUploadResponse(
    val avatarUrl: String
)
