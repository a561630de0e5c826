/*
 * Returns the repository's category list unchanged; any exception it throws reaches the caller.
 */
package com.example.streamingapp.presentation.screens

import com.example.streamingapp.domain.model.Category

internal class HomeCategoriesLoader(
    private val model: MainViewModel
) {

    suspend operator fun invoke(): List<Category> =
        model.repository.getCategories()
}
