/*
 * An admin's reply with their name, optional avatar URL, text and creation time.
 */
package com.example.streamingapp.data.remote

data class AdminReplyDto(val adminName: String, val adminAvatarUrl: String?, val body: String, val createdAt: String)
