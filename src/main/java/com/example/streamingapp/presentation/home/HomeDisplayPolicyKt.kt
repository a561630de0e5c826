/*
 * Adjusts home content before display by removing the hero's movie from its own for-you section
 * and stripping playlist entries from the hero.
 */
@file:JvmName("HomeDisplayPolicyKt")

package com.example.streamingapp.presentation.home

import com.example.streamingapp.data.home.HomeHeroItem
import com.example.streamingapp.domain.model.HomeSection

/**
 * Filters only when the id is "for_you", equals heroSectionId and heroUid is non-null. Otherwise
 * the section is returned unchanged.
 */
fun homeSectionForDisplay(section: HomeSection, heroSectionId: String?, heroUid: String?): HomeSection =
    if (section.id != "for_you" || section.id != heroSectionId || heroUid == null) section
    else section.copy(items = section.items.filter { it.movie.id != heroUid })

fun homeHeroForDisplay(hero: HomeHeroItem): HomeHeroItem? {
    // A null title compares as false, so only a playlist-typed title hides the whole hero.
    if (hero.title?.type.equals("playlist", ignoreCase = true)) return null
    val slides = hero.slides.filterNot { it.title.type.equals("playlist", ignoreCase = true) }
    return hero.copy(slides = slides)
}
