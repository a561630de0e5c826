package com.example.streamingapp.data.repository

// ── Raw JSON response shape ─────────────────────────────────────────────────
internal data class AdminReplyJson(
    @com.google.gson.annotations.SerializedName(value = "admin_name", alternate = ["adminName"]) val adminName: String = "",
    @com.google.gson.annotations.SerializedName(value = "admin_avatar_url", alternate = ["adminAvatarUrl"]) val adminAvatarUrl: String? = null,
    val body: String = "",
    @com.google.gson.annotations.SerializedName(value = "created_at", alternate = ["createdAt"]) val createdAt: String = ""
)
