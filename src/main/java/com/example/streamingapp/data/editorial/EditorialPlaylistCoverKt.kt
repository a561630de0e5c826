/*
 * Resolves which media a playlist cover shows and whether a cover counts as explicitly chosen.
 * Both public checks yield nothing unless content.spoiler is "NONE". A TITLE cover with a cover
 * URL becomes one synthetic webp entry. Every other mode goes through playlistCoverAssets, which
 * turns the cover's requested uids into matching assets in request order.
 */
package com.example.streamingapp.data.editorial

fun editorialPlaylistCoverMedia(content: EditorialContent): List<EditorialMedia> {
    if (content.spoiler != "NONE") return emptyList()
    val cover = content.playlist?.cover
    // A TITLE cover with a blank coverUrl falls through to playlistCoverAssets, which returns an
    // empty list for that mode.
    if (cover?.mode == "TITLE" && !content.coverUrl.isNullOrBlank()) {
        return listOf(
            EditorialMedia("selected-title-cover-${content.uid}", "image/webp", 0.0, content.coverUrl)
        )
    }
    return playlistCoverAssets(cover, content.media)
}

fun hasExplicitPlaylistCover(content: EditorialContent): Boolean {
    if (content.spoiler != "NONE") return false
    val cover = content.playlist?.cover ?: return false
    // Other modes, including the default AUTO, never count as explicit.
    return when (cover.mode) {
        "TITLE" -> !content.coverUrl.isNullOrBlank()
        "SLIDES", "CATALOG", "VIDEO" -> editorialPlaylistCoverMedia(content).isNotEmpty()
        else -> false
    }
}

fun playlistCoverAssets(
    cover: EditorialPlaylistCover?,
    assets: List<EditorialMedia>
): List<EditorialMedia> {
    // Slide and catalog covers resolve to images, video covers to videos
    val requestedImage = cover?.mode in setOf("SLIDES", "CATALOG")
    val expectedMime = if (requestedImage) "image/" else "video/"
    // SLIDES and CATALOG keep at most 20 distinct uids. CATALOG builds its uids from titleUid and
    // artwork, so title t1 with POSTER becomes catalog-cover-t1-POSTER.
    val requestedUids = when (cover?.mode) {
        "VIDEO" -> listOfNotNull(cover.mediaUid?.takeIf { it.isNotBlank() })
        "SLIDES" -> cover.slides.asSequence()
            .map { it.mediaUid }
            .filter { it.isNotBlank() }
            .distinct()
            .take(20)
            .toList()
        "CATALOG" -> cover.slides.asSequence()
            .filter { it.titleUid.isNotBlank() && (it.artwork == "POSTER" || it.artwork == "BACKDROP") }
            .map { "catalog-cover-${it.titleUid}-${it.artwork}" }
            .distinct()
            .take(20)
            .toList()
        else -> emptyList()
    }
    // Uids with no asset that has a nonblank url and the expected mime prefix are dropped. If
    // several assets share a uid, the first match wins.
    return requestedUids.mapNotNull { uid ->
        assets.find { it.uid == uid && it.url.isNotBlank() && it.mime.startsWith(expectedMime) }
    }
}
