/*
 * Clears the social category selection by passing a null uid to the repository. No loading or
 * error state is touched, and failures reach the caller.
 */
package com.example.streamingapp.presentation.editorial

import com.example.streamingapp.data.editorial.EditorialRepository

/**
 * Clear the selected social category.
 */
internal suspend fun selectAllSocialCategories(repository: EditorialRepository) {
    repository.selectSocialCategory(uid = null)
}
