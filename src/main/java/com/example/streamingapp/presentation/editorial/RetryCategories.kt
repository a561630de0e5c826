/*
 * Retries category loading by handing the repository and every state holder, unchanged, to
 * loadCategories. Paging, busy and error handling all follow that function's rules.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.streamingapp.data.editorial.EditorialMediaCategory
import com.example.streamingapp.data.editorial.EditorialRepository

/**
 * Load the categories again.
 */
internal suspend fun retryCategories(
    repository: EditorialRepository,
    categoryBusy: MutableState<Boolean>,
    categoryError: MutableState<Boolean>,
    categoryPage: MutableIntState,
    categories: MutableState<List<EditorialMediaCategory>>,
    moreCategories: MutableState<Boolean>
) {
    // The caller's state objects are passed as is, so whatever loadCategories writes into them
    // reaches the caller's UI state directly.
    loadCategories(
        repository = repository,
        categoryBusy = categoryBusy,
        categoryError = categoryError,
        categoryPage = categoryPage,
        categories = categories,
        moreCategories = moreCategories
    )
}
