/*
 * Picks the titles and playlists tagged on a post slide, lists a post's slides as media, and
 * chooses an aspect ratio for displaying a post.
 */
package com.example.streamingapp.data.editorial

internal fun EditorialContent.tagsForSlide(mediaUid: String): EditorialSlideTags {
    // Without per-slide tagging, every slide gets all of the content's tags.
    if (post?.taggingMode != "PER_SLIDE") {
        return EditorialSlideTags(
            titles = catalogTitles,
            playlists = linkedPlaylists,
        )
    }
    // An unknown slide gets no tags, and uids that are absent from the content are dropped.
    val slide = post.slides.firstOrNull { it.mediaUid == mediaUid } ?: return EditorialSlideTags(emptyList(), emptyList())
    val titles = slide.linkedTitleUids.distinct().mapNotNull { uid -> catalogTitles.firstOrNull { it.uid == uid } }
    val playlists = slide.linkedPlaylistUids.distinct().mapNotNull { uid -> linkedPlaylists.firstOrNull { it.uid == uid } }
    return EditorialSlideTags(titles, playlists)
}

/**
 * Caps at 20 slides.
 */
internal fun EditorialContent.postSlides(): List<EditorialMedia> =
    post?.slides.orEmpty().take(20).mapNotNull { asset(it.mediaUid) }

internal fun editorialPostAspectRatio(
    width: Int?,
    height: Int?,
    slideCount: Int,
): Float =
    when {
        // E.g. 1000x4000 gives 0.25, which is clamped to 0.5.
        width != null && height != null && width > 0 && height > 0 ->
            (width.toFloat() / height.toFloat()).coerceIn(0.5f, 2f)
        slideCount == 1 -> 1f
        else -> 1.5f
    }
