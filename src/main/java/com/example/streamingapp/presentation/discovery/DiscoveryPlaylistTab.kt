/*
 * Lists the two playlist tab choices, editorial and users.
 */
package com.example.streamingapp.presentation.discovery

enum class DiscoveryPlaylistTab {
    EDITORIAL,
    USERS,
}
