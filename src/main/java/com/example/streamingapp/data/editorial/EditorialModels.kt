/*
 * Pure helpers that decide what editorial content is shown and where: whether a section has
 * anything to render, which subtitle tracks pass validation, how progress, seek and inset values
 * are clamped, and which label or style a block gets. mergeEditorialOrder interleaves editorial
 * sections among core rows as prefixed tokens, and editorialInsertionPlan turns those tokens back
 * into sections grouped by the core row they precede. protectedEditorialCoreCount supplies how
 * many leading core rows stay free of inserts. No state is shared; each function depends only on
 * its arguments.
 */
package com.example.streamingapp.data.editorial

import java.net.URI
import java.security.MessageDigest

/**
 * Because && binds tighter than ||, a section counts as visible if it has items, has more pages,
 * or carries a non-empty payload that matches its kind.
 */
fun EditorialSection.hasVisibleData(): Boolean =
    items.isNotEmpty() || pagination.hasMore ||
        kind == "FILM_SCROLLER" && filmScroller?.items?.isNotEmpty() == true ||
        kind == "SOCIAL_PREVIEW" && socialPreview?.data?.isNotEmpty() == true

// Keeps at most four distinct WebVTT tracks that live in the media's own "subtitles" folder on the same origin.
fun validEditorialSubtitles(media: EditorialMedia): List<EditorialSubtitle> = runCatching {
    // A malformed media URL throws here, and the outer runCatching turns that into an empty list.
    val mediaUri = URI(media.url)
    if (mediaUri.scheme !in setOf("https", "http") || mediaUri.host.isNullOrBlank() || mediaUri.userInfo != null) return emptyList()
    // Example: media path /v/movie.mp4 with id en1 requires the path /v/subtitles/en1.vtt. The
    // port must match exactly, so an explicit default port differs from an omitted one, which URI
    // reports as -1.
    media.subtitles.mapNotNull { track ->
        val uri = runCatching { URI(track.url) }.getOrNull()
        track.takeIf {
            it.mime == "text/vtt" &&
                Regex("[a-zA-Z0-9_-]{1,64}").matches(it.id) &&
                it.label.isNotBlank() &&
                Regex("[a-z]{2,3}(-[a-zA-Z0-9]{2,8})*").matches(it.language) &&
                uri != null &&
                uri.scheme == mediaUri.scheme &&
                uri.host == mediaUri.host &&
                uri.port == mediaUri.port &&
                uri.userInfo == null &&
                uri.query == null &&
                uri.fragment == null &&
                uri.path == mediaUri.path.substringBeforeLast('/') + "/subtitles/${it.id}.vtt"
        }
    }.distinctBy { it.id }.take(4)
}.getOrDefault(emptyList())

/**
 * The note is returned only when spoiler is exactly "NONE"; a null spoiler also hides it.
 */
fun visiblePreviewNote(note: String?, spoiler: String?): String? =
    if (spoiler != "NONE") null else note

/**
 * Example: 90 of 3600 seconds gives 0.025. Progress past the end clamps to 1 and negative progress
 * to 0.
 */
fun resumeProgress(progressSeconds: Int, durationSeconds: Int): Float? =
    if (durationSeconds > 0) {
        (progressSeconds.toFloat() / durationSeconds).coerceIn(0f, 1f)
    } else {
        // A zero or negative duration has no meaningful ratio.
        null
    }

/**
 * Returns null when the list is empty or every candidate is already in the resume set.
 */
fun chooseHeroUid(candidateUids: List<String>, resumeUids: Set<String>): String? =
    candidateUids.firstOrNull { it !in resumeUids }

fun editorialSessionKey(identity: String, token: String?): String {
    // A null token is hashed the same way as an empty one, so both give the same key for an
    // identity.
    val digest = MessageDigest.getInstance("SHA-256")
        .digest((token ?: "").toByteArray())
        .joinToString("") { "%02x".format(it) }
    return "$identity:$digest"
}

fun editorialSubtitleBottomInset(
    controlsVisible: Boolean,
    overlayHeightPx: Int,
    viewportHeightPx: Int,
): Int = if (!controlsVisible && viewportHeightPx > 0) {
    // Never covers more than 90% of the viewport.
    overlayHeightPx.coerceIn(0, (viewportHeightPx * 9L / 10L).toInt())
} else {
    0
}

/**
 * Example: 12.5 s of 100 s gives 12500 ms. A time equal to the duration, or NaN, gives null, and
 * fractional milliseconds are truncated.
 */
fun chapterSeekMs(seconds: Double, durationSeconds: Double): Long? =
    if (seconds.isFinite() && durationSeconds.isFinite() && seconds >= 0 && seconds < durationSeconds) {
        (seconds * 1_000).toLong()
    } else {
        null
    }

fun EditorialBlock.sectionLabel(): String =
    heading?.takeIf { !it.isNullOrBlank() && spoiler == "NONE" } ?: when (type) {
        "title_ref" -> "عنوان مرتبط"
        "question", "poll" -> "پرسش سینمایی"
        "spoiler_warning" -> "هشدار اسپویل"
        "strengths" -> "نقاط قوت"
        "weaknesses" -> "ضعف‌ها و محدودیت‌ها"
        "comparison_pair" -> "دو نگاه"
        "axis" -> "مقایسه\u0654 محورمحور"
        "image" -> "تصویر"
        "verdict" -> "نتیجه‌گیری"
        "related_link" -> "منبع"
        "video" -> "ویدیوی مقایسه"
        "quote" -> "نقل‌قول"
        "playlist_ref" -> "پلی‌لیست مرتبط"
        "chapter" -> "فصل ویدیو"
        "intro" -> "معرفی"
        else -> "متن"
    }

fun comparisonBlocksForSide(blocks: List<EditorialBlock>, side: String): List<EditorialBlock> = blocks.filter {
    it.isVisible &&
        (side !in setOf("A", "B") || it.type !in setOf("strengths", "weaknesses") || it.side !in setOf("A", "B") || it.side == side)
}

/**
 * The compact variants map to the same style as their full forms, and unknown variants give null.
 */
fun playlistEditorialStyle(variant: String): PlaylistEditorialStyle? = when (variant) {
    "EDITORIAL_STORY", "EDITORIAL_STORY_COMPACT" -> PlaylistEditorialStyle.STORY
    "COMPACT_PLAYLIST_CAROUSEL" -> PlaylistEditorialStyle.COMPACT
    "CINEMATIC_SPOTLIGHT", "CINEMATIC_SPOTLIGHT_COMPACT" -> PlaylistEditorialStyle.SPOTLIGHT
    "POSTER_MOSAIC", "POSTER_MOSAIC_COMPACT" -> PlaylistEditorialStyle.MOSAIC
    "WATCH_JOURNEY", "WATCH_JOURNEY_COMPACT" -> PlaylistEditorialStyle.JOURNEY
    else -> null
}

fun browseEditorialSection(content: EditorialContent, placement: EditorialSection? = null): EditorialSection {
    // Default used when there is no placement or its kind differs. Example: a PLAYLIST item with a
    // SHORT placement gets COMPACT_PLAYLIST_CAROUSEL.
    val defaultVariant = when (content.kind) {
        "SHORT" -> "SHORT_PREVIEW"
        "PLAYLIST" -> "COMPACT_PLAYLIST_CAROUSEL"
        "COMPARISON" -> "COMPARISON_CAROUSEL"
        else -> "INSIGHT_CARD"
    }
    return (placement ?: EditorialSection()).copy(
        uid = "browse_${content.uid}",
        title = "",
        null,
        kind = content.kind,
        variant = placement?.variant?.takeIf { placement.kind == content.kind } ?: defaultVariant,
        items = listOf(content),
        pagination = EditorialPagination(),
    )
}

fun mergeEditorialOrder(
    coreIds: List<String>,
    editorial: List<EditorialSection>,
    protectedCoreCount: Int = 1,
    positionOffset: Int = 3,
): List<String> {
    // Blank uids are dropped and repeated uids keep their first entry. Sorting by position lets
    // takeWhile below stop at the first section that belongs later.
    val remaining = editorial.filter { it.uid.isNotBlank() }.distinctBy { it.uid }.sortedBy { it.position }.toMutableList()
    val result = mutableListOf<String>()
    coreIds.forEachIndexed { index, coreUid ->
        if (index >= protectedCoreCount.coerceAtLeast(0)) {
            // Example: with core rows a, b, c, positions 2 and 5, and offset 3, index 1 takes the
            // section at 2 and index 2 takes the one at 5, giving a, X, b, Y, c.
            val inserted = remaining.takeWhile { it.position <= index + positionOffset }
            result += inserted.map { "editorial:${it.uid}" }
            remaining.removeAll(inserted.toSet())
        }
        result += "core:$coreUid"
    }
    // Sections positioned beyond every core row go at the end.
    result += remaining.map { "editorial:${it.uid}" }
    return result
}

fun protectedEditorialCoreCount(coreIds: List<String>, anchor: String): Int =
    (coreIds.indexOf(anchor) + 1).coerceAtLeast(1)

fun editorialInsertionPlan(
    coreIds: List<String>,
    editorial: List<EditorialSection>,
    protectedCoreCount: Int = 1,
    positionOffset: Int = 3,
): EditorialInsertionPlan {
    // A film scroller whose id is already a core row is dropped, so the same content is not shown
    // twice.
    val visibleEditorial = editorial.filterNot {
        it.kind == "FILM_SCROLLER" && it.filmScroller?.id in coreIds
    }
    val byUid = visibleEditorial.associateBy { it.uid }
    val after = mutableMapOf<String, List<EditorialSection>>()
    val pending = mutableListOf<EditorialSection>()
    // Editorial sections collected before a core entry are placed after that entry's predecessor slot.
    mergeEditorialOrder(coreIds, visibleEditorial, protectedCoreCount, positionOffset).forEach { token ->
        if (token.startsWith("editorial:")) {
            byUid[token.removePrefix("editorial:")]?.let(pending::add)
        } else {
            // A core id that appears more than once keeps only the sections gathered before its
            // last occurrence.
            after[token.removePrefix("core:")] = pending.toList()
            pending.clear()
        }
    }
    // Whatever is left after the last core row becomes the trailing list.
    return EditorialInsertionPlan(after, pending.toList())
}

fun shouldPlayEditorialVideo(active: Boolean, foreground: Boolean, requested: Boolean, revealed: Boolean): Boolean =
    active && foreground && requested && revealed
