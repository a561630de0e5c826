/*
 * Starts the repository's social load with true and suspends until it returns.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.data.editorial.EditorialRepository

internal suspend fun reloadSocial(repository: EditorialRepository) {
    repository.loadSocial(true)
}
