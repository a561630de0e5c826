/*
 * Wrapper holding one hero item, which defaults to an empty HomeHeroItem.
 */
package com.example.streamingapp.data.home

data class HomeHeroResponse(
    val item: HomeHeroItem = HomeHeroItem()
)
