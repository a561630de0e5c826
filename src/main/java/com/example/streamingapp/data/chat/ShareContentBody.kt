/*
 * A body made of three required strings: kind, uid and clientMessageUid.
 */
package com.example.streamingapp.data.chat

data class ShareContentBody(
    val kind: String,
    val uid: String,
    val clientMessageUid: String,
)
