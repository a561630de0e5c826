/*
 * Home hero UI state, which starts as loading; mediaReloadKey grows on forced or recovered loads.
 */
package com.example.streamingapp.presentation.home

import com.example.streamingapp.data.home.HomeHeroItem

data class HomeHeroUi(
    val item: HomeHeroItem? = null,
    val loading: Boolean = true,
    val failed: Boolean = false,
    val mediaReloadKey: Int = 0,
)
