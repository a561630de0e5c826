/*
 * Maps playlist layout variants to browse uids and fixed titles, and cleans card texts.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

/**
 * The _COMPACT suffix is dropped before matching and in the uid, so POSTER_MOSAIC_COMPACT gives
 * auto_template_DISCOVER_POSTER_MOSAIC; unknown variants give null.
 */
internal fun playlistTemplateBrowseUid(variant: String): String? =
    when (variant.removeSuffix("_COMPACT")) {
        "CINEMATIC_SPOTLIGHT",
        "EDITORIAL_STORY",
        "POSTER_MOSAIC",
        "WATCH_JOURNEY",
        "COMPACT_PLAYLIST_CAROUSEL" -> "auto_template_DISCOVER_${variant.removeSuffix("_COMPACT")}"
        else -> null
    }

/**
 * Only the poster mosaic and compact carousel uids, for discover and home, have a fixed title.
 */
internal fun standardPlaylistTemplateTitle(uid: String): String? =
    when (uid) {
        "auto_template_DISCOVER_POSTER_MOSAIC",
        "auto_template_HOME_POSTER_MOSAIC" -> "ترکیب‌های سینمایی"
        "auto_template_DISCOVER_COMPACT_PLAYLIST_CAROUSEL",
        "auto_template_HOME_COMPACT_PLAYLIST_CAROUSEL" -> "لیست‌های جمع و جور"
        else -> null
    }

/**
 * Trims, drops blanks and removes duplicates, keeping first-occurrence order.
 */
internal fun SocialPlaylistSummary.userCardTexts(): List<String> =
    rotatingTexts
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .distinct()
