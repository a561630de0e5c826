/*
 * Gates playlist actions by the visibility string. Only a "PUBLIC" playlist allows rating or
 * reacting. Saving can also be toggled when already saved, so a non-public saved playlist can
 * still be unsaved.
 */
package com.example.streamingapp.presentation.details

fun canTogglePlaylistSave(visibility: String, isSaved: Boolean): Boolean =
    visibility == "PUBLIC" || isSaved

fun canRateOrReactToPlaylist(visibility: String): Boolean =
    visibility == "PUBLIC"
