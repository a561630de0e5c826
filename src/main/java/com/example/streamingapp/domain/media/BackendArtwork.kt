/*
 * Decides whether an image path points into one of the backend's own upload, storage, editorial or
 * home-hero media locations.
 */
package com.example.streamingapp.domain.media

/**
 * A path must first match a prefix or pattern; any '%', backslash, or '.' or '..' segment then
 * rejects it, so "/storage/../x" returns false.
 */
internal fun ownedBackendImagePath(path: String): Boolean =
    (
        path.startsWith("/api/v1/uploads/media/") ||
            path.startsWith("/api/v1/uploads/local-import/") ||
            path.startsWith("/storage/") ||
            path.matches(
                Regex(
                    "^/api/v1/editorial/contents/[a-zA-Z0-9_-]+/media/[a-zA-Z0-9_-]+/image[.]jpg$",
                ),
            ) ||
            path.matches(
                Regex(
                    "^/api/v1/home-hero/media/em_[a-z0-9]{26}/image[.]jpg$",
                ),
            )
    ) &&
        !path.contains('%') &&
        !path.contains('\\') &&
        path.split('/').none { segment -> segment == "." || segment == ".." }
