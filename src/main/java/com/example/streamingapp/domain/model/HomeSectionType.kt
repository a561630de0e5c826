/*
 * Fixed set of section kinds, used as the type of HomeSection.type.
 */
package com.example.streamingapp.domain.model

enum class HomeSectionType {
    GENERAL, PERSONALIZED, GENRE, TASTE_SHAPING, AUDIENCE_DISCOVERY, CUSTOM_TREND
}
