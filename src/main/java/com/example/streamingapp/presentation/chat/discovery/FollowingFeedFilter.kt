/*
 * Filter choices for the following feed; each constant carries a fixed display label.
 */
package com.example.streamingapp.presentation.chat.discovery

enum class FollowingFeedFilter(
    val label: String,
) {
    ALL("همه"),
    POSTS("نوشته\u200cها"),
    PLAYLISTS("پلی\u200cلیست\u200cها"),
    COMMENTS("نظرات"),
    WATCHING("تماشا"),
    ONLINE("آنلاین")
}
