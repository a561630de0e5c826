/*
 * Refreshes the category list by forwarding the repository and all category state holders to
 * loadCategories. It behaves exactly like retryCategories.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.streamingapp.data.editorial.EditorialMediaCategory
import com.example.streamingapp.data.editorial.EditorialRepository

/**
 * Load the categories again.
 */
internal suspend fun refreshCategories(
    repository: EditorialRepository,
    categoryBusy: MutableState<Boolean>,
    categoryError: MutableState<Boolean>,
    categoryPage: MutableIntState,
    categories: MutableState<List<EditorialMediaCategory>>,
    moreCategories: MutableState<Boolean>
) {
    // The call matches retryCategories argument for argument, so any change to refresh behaviour
    // must be made here or in loadCategories.
    loadCategories(
        repository = repository,
        categoryBusy = categoryBusy,
        categoryError = categoryError,
        categoryPage = categoryPage,
        categories = categories,
        moreCategories = moreCategories
    )
}
