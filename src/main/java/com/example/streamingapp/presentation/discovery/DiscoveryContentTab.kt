/*
 * Discovery content tabs, each carrying its Persian display label.
 */
package com.example.streamingapp.presentation.discovery

enum class DiscoveryContentTab(val label: String) {
    ALL("همه"),
    POSTS("پست\u200cها"),
    TITLES("فیلم و سریال"),
    PLAYLISTS("پلی\u200cلیست\u200cها"),
}
