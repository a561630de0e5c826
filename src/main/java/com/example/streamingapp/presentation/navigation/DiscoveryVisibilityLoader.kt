/*
 * Fetches discovery visibility from the editorial repository and returns its active uids as a set,
 * dropping duplicates.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.data.editorial.EditorialRepository

private suspend fun loadDiscoveryVisibility(editorialRepository: EditorialRepository): Set<String> {
    return editorialRepository.discoveryVisibility().activeUids.toSet()
}
