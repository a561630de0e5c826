/*
 * Normalizes a shared content preview for display. It lowercases the kind, replaces nulls with
 * empty or default values and decides availability. If posts and reels are disabled, those
 * previews become an unavailable placeholder.
 */
package com.example.streamingapp.data.chat

import com.example.streamingapp.data.social.normalizedForPresentation
import com.example.streamingapp.domain.model.chat.SharedContentPreview
import java.util.Locale

fun SharedContentPreview.forPresentation(
    postsReelsEnabled: Boolean = true
): SharedContentPreview = let { preview ->
    val kind = preview.kind.orEmpty().lowercase(Locale.ROOT)
    val uid = preview.uid.orEmpty()
    // Returns early with author, subtitle, poster and playlist cleared, so a disabled post or reel
    // shows no details.
    if (!postsReelsEnabled && (kind == "post" || kind == "reel")) {
        return@let preview.copy(
            kind = kind,
            uid = uid,
            title = "این محتوا در دسترس نیست",
            subtitle = null,
            authorName = "",
            available = false,
            posterUrl = null,
            playlist = null
        )
    }
    // A null or blank title becomes a fixed placeholder, which the playlist title also falls back
    // to.
    val title = preview.title.orEmpty().ifBlank { "محتوا در دسترس نیست" }
    // Blank playlist fields get defaults: playlistUid falls back to the preview uid, visibility to
    // PRIVATE and spoiler to FULL. Null metadata and null cover stay null.
    val playlist = preview.playlist?.normalizedForPresentation()?.let { detail ->
        detail.copy(
            playlistUid = detail.playlistUid.orEmpty().ifBlank { uid },
            title = detail.title.orEmpty().ifBlank { title },
            visibility = detail.visibility.orEmpty().ifBlank { "PRIVATE" },
            editorialMetadata = detail.editorialMetadata?.let { metadata ->
                metadata.copy(
                    contentUid = metadata.contentUid.orEmpty(),
                    spoiler = metadata.spoiler.orEmpty().ifBlank { "FULL" },
                    orderedTitleUids = metadata.orderedTitleUids.orEmpty(),
                    cover = metadata.cover?.let { cover ->
                        cover.copy(
                            slides = cover.slides.orEmpty()
                        )
                    },
                    coverAssets = metadata.coverAssets.orEmpty()
                )
            }
        )
    }
    // A preview is available only if its flag is set, the uid is non-blank and the kind is known.
    // For example, "Movie" becomes "movie" and passes, but an empty kind fails.
    preview.copy(
        kind = kind,
        uid = uid,
        title = title,
        authorName = preview.authorName.orEmpty(),
        available = preview.available && uid.isNotBlank() && kind in setOf(
            "movie",
            "series",
            "episode",
            "playlist",
            "post",
            "reel"
        ),
        playlist = playlist
    )
}
