/*
 * One hero slide with its title and an optional heading, body and media; validHomeHeroSlides
 * deduplicates slides on heading and media uid.
 */
package com.example.streamingapp.data.home

import com.example.streamingapp.data.editorial.EditorialMedia

data class HomeHeroSlide(
    val title: HomeHeroTitle = HomeHeroTitle(),
    val heading: String? = null,
    val body: String? = null,
    val media: EditorialMedia? = null
)
