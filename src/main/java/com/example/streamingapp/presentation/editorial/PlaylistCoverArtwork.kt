/*
 * Shows a playlist cover as rotating still artwork and lays a muted, looping video over it when
 * three things hold: the media is a single video item, motion is allowed at the cover's location,
 * and the cover is inside the window's viewport. EditorialPlaylistArtwork builds the uid, media
 * and fallback images from editorial content and passes them to PlaylistCoverArtwork. Visibility
 * comes from layout position and controls both the rotation and whether the video is shown.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialMedia
import com.example.streamingapp.data.editorial.PlaylistCoverLocation
import com.example.streamingapp.data.editorial.editorialPlaylistCoverMedia
import com.example.streamingapp.data.editorial.editorialPreviewArtwork
import com.example.streamingapp.data.editorial.playlistCoverMotionAllowed
import com.example.streamingapp.presentation.components.PlaylistCardData
import com.example.streamingapp.presentation.components.RotatingPlaylistArtwork
import com.example.streamingapp.presentation.components.visibleInViewport

@Composable
fun PlaylistCoverArtwork(
    uid: String,
    title: String,
    media: List<EditorialMedia>,
    fallbackUrls: List<String>,
    modifier: Modifier = Modifier,
    location: PlaylistCoverLocation = PlaylistCoverLocation.OTHER_CARD,
    reducedMotion: Boolean = false,
) {
    val motionAllowed = playlistCoverMotionAllowed(location)
    // singleOrNull returns null for zero items or for two or more, so an image plus a video never
    // plays the video.
    val video = media.singleOrNull()?.takeIf { motionAllowed && it.mime.startsWith("video/") }
    // Fallback URLs are used only when there is no media at all
    val earliestArtwork = if (media.isNotEmpty()) {
        // Images give their own url and other items give their posterUrl; null results are
        // dropped.
        media.mapNotNull { item -> if (item.mime.startsWith("image/")) item.url else item.posterUrl }
    } else {
        fallbackUrls
    }
    // Keyed on uid and video url, so a new cover or video starts as not visible until a layout
    // pass reports its position.
    var visible by remember(uid, video?.url) { mutableStateOf(false) }
    Box(
        modifier = modifier.onGloballyPositioned { coordinates ->
            val bounds = coordinates.boundsInWindow()
            // This runs on every positioning change; detached coordinates count as not visible.
            visible = coordinates.isAttached && visibleInViewport(bounds, coordinates.findRootCoordinates().boundsInWindow())
        },
        contentAlignment = Alignment.TopStart,
    ) {
        RotatingPlaylistArtwork(
            data = PlaylistCardData(uid, title, posterUrls = earliestArtwork),
            running = motionAllowed && visible && !reducedMotion,
            modifier = Modifier.fillMaxSize(),
        )
        // The video is composed only while visible, so scrolling away removes it; its tracks are
        // cleared first.
        if (video != null && visible) {
            EditorialVideo(
                video.copy(subtitles = emptyList()),
                Modifier.fillMaxSize(),
                fillScreen = true,
                suspended = reducedMotion,
                muted = true,
                loop = true,
            )
        }
    }
}

@Composable
fun EditorialPlaylistArtwork(
    content: EditorialContent,
    modifier: Modifier = Modifier,
    location: PlaylistCoverLocation = PlaylistCoverLocation.OTHER_CARD,
    reducedMotion: Boolean = false,
) {
    // The revision is part of the uid, so a new revision resets the visibility state. Each catalog
    // title gives its poster, or its backdrop if there is no poster; if no title gives a URL, the
    // preview artwork is used when it is not null.
    PlaylistCoverArtwork(
        uid = "editorial-cover-${content.uid}-${content.revision}",
        title = content.title,
        media = editorialPlaylistCoverMedia(content),
        fallbackUrls = content.catalogTitles.mapNotNull { it.posterUrl ?: it.backdropUrl }.ifEmpty { listOfNotNull(editorialPreviewArtwork(content)) },
        modifier = modifier,
        location = location,
        reducedMotion = reducedMotion,
    )
}
