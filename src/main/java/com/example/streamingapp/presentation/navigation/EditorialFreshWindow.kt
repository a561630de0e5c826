/*
 * The two checks of DiscoveryRouteContent's editorial pages: whether entering the route for an
 * owner starts the pages and the playlists afresh (only a signed-in owner has playlists of its
 * own), and whether a new set of live sections moves the page window on (the server lists live
 * sections while the layout failed to load, so the layout is fetched again).
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.data.editorial.EditorialRepository

internal fun shouldRefreshEditorialPages(editorialRepository: EditorialRepository): Boolean =
    editorialRepository.authenticated

internal fun shouldAdvanceEditorialFreshWindow(result: Set<String>?, error: String?): Boolean =
    result != null && error != null
