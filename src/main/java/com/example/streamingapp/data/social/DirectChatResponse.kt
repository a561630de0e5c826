/*
 * Holds a direct chat's public uid, which Gson reads from either the publicUid or the public_uid
 * key.
 */
package com.example.streamingapp.data.social

import com.google.gson.annotations.SerializedName

data class DirectChatResponse(
    @SerializedName(value = "publicUid", alternate = ["public_uid"])
    val publicUid: String,
)
