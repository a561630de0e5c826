/*
 * Holds one home hero entry whose every field has a default, so constructing it with no arguments
 * gives AUTO mode, SLIDER layout, revision 0, a 3-second interval and no slides.
 */
package com.example.streamingapp.data.home

import com.example.streamingapp.data.editorial.EditorialMedia

data class HomeHeroItem(
    val mode: String = "AUTO",
    val revision: Int = 0,
    val intervalSeconds: Int = 3,
    val slides: List<HomeHeroSlide> = emptyList(),
    val media: EditorialMedia? = null,
    val url: String? = null,
    val title: HomeHeroTitle? = null,
    val heading: String? = null,
    val body: String? = null,
    val layout: String = "SLIDER",
)
