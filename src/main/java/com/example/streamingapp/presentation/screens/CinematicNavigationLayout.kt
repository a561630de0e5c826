/*
 * The two navigation placements returned by `cinematicNavigationLayout`: a bottom bar or a side
 * rail.
 */
package com.example.streamingapp.presentation.screens

enum class CinematicNavigationLayout {
    BOTTOM,
    RAIL
}
