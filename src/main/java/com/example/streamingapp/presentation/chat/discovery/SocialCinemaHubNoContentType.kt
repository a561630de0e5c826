/*
 * A content-type lambda that ignores its item and always returns null.
 */
package com.example.streamingapp.presentation.chat.discovery

val SocialCinemaHubNoContentType: (Any) -> Any? = { null }
