/*
 * Holds the search icons as shared composable values so that the open and close controls use the
 * same outlined Material glyphs wherever they appear.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * A null content description marks this icon as decorative, so screen readers skip it and the
 * surrounding control must carry its own label.
 */
internal val searchIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.Search,
        contentDescription = null
    )
}

/**
 * Unlike the search icon, this one is announced to screen readers with a Persian label.
 */
internal val closeSearchIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.Close,
        contentDescription = "بستن جستجو"
    )
}
