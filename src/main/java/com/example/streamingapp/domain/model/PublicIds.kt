/*
 * Turns numeric ids into prefixed public ids and, for movies, playlists and reviews only, turns
 * them back. Each parser accepts the prefixed form or a bare number and returns null for anything
 * else.
 */
package com.example.streamingapp.domain.model

import kotlin.text.removePrefix
import kotlin.text.startsWith
import kotlin.text.toLongOrNull

private const val USER_PREFIX = "u"

fun legacyMoviePublicId(id: Long): String = "$MOVIE_PREFIX$id"
fun legacyPlaylistPublicId(id: Long): String = "$PLAYLIST_PREFIX$id"
fun legacyReviewPublicId(id: Long): String = "$REVIEW_PREFIX$id"
fun legacyPersonPublicId(id: Long): String = "$PERSON_PREFIX$id"
fun legacyBlogPublicId(id: Long): String = "$BLOG_PREFIX$id"
/**
 * Users, persons and blogs have no matching parser here.
 */
fun legacyUserPublicId(id: Long): String = "$USER_PREFIX$id"

fun legacyMovieNumericIdOrNull(publicId: String): Long? = publicId.removeKnownPrefix(MOVIE_PREFIX)
fun legacyPlaylistNumericIdOrNull(publicId: String): Long? = publicId.removeKnownPrefix(PLAYLIST_PREFIX)
fun legacyReviewNumericIdOrNull(publicId: String): Long? = publicId.removeKnownPrefix(REVIEW_PREFIX)

// Accepts either the prefixed form or a bare all-digit id.
private fun String.removeKnownPrefix(prefix: String): Long? = when {
    // For example, "rev12" gives 12, while "rev" or "rev1x" leave a remainder that toLongOrNull
    // turns into null.
    startsWith(prefix) -> removePrefix(prefix).toLongOrNull()
    // An empty string passes all() but toLongOrNull yields null, and digit strings beyond Long
    // range also give null.
    all(Char::isDigit) -> toLongOrNull()
    else -> null
}

private const val MOVIE_PREFIX = "m"
private const val PLAYLIST_PREFIX = "pl"
private const val REVIEW_PREFIX = "rev"
private const val PERSON_PREFIX = "person_"
private const val BLOG_PREFIX = "blog_"
