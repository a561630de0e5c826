/*
 * Checks display names and handles against precompiled, anchored patterns; the fixed JVM class
 * name gives Java callers a stable name for these functions.
 */
@file:JvmName("SocialIdentityValidationKt")

package com.example.streamingapp.domain.model.social

/**
 * Client-side checks of the social identity fields.
 *
 * Display name: not blank, 1–80 Unicode code points of Latin or Arabic letters,
 * Latin or Arabic-Indic digits and spaces. Handle: 5–15 characters of Latin
 * letters, digits, `_` or `-`.
 */
private val socialNamePattern = Regex("^(?:[A-Za-z0-9۰-۹٠-٩]|(?=\\p{IsArabic})\\p{L}| )+$")

private val socialHandlePattern = Regex("^[A-Za-z0-9_-]{5,15}$")

internal fun validSocialDisplayName(value: String): Boolean {
    // The pattern alone would accept a string of only spaces, so blank input fails here.
    if (value.isBlank()) return false
    // Counts code points rather than UTF-16 units, so a surrogate pair counts once.
    val length = value.codePointCount(0, value.length)
    return length in 1..80 && socialNamePattern.matches(value)
}

internal fun validSocialHandle(value: String): Boolean = socialHandlePattern.matches(value)
