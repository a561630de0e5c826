/*
 * Reports displayed title details to DiscoveryViewModel with the movie id and lowercased type.
 * Null details, a null movie or a null view model make it a no-op.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.domain.model.TitleDetails
import com.example.streamingapp.presentation.discovery.DiscoveryViewModel

internal fun detailsDisplayedEffect(
    displayedDetails: TitleDetails?,
    discoveryViewModel: DiscoveryViewModel?
): Unit {
    val details = displayedDetails ?: return
    val movie = details.movie ?: return
    discoveryViewModel?.onDetailsDisplayed(movie.id, movie.type.lowercase())
}
