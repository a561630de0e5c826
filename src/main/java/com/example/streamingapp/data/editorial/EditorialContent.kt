/*
 * Holds one editorial entry with the catalog titles, people, media and engagement data it carries,
 * giving every property a default so an entry can be built from partial data. Lookups by uid are
 * linear scans of the embedded lists, so the first match wins when uids repeat.
 */
package com.example.streamingapp.data.editorial

/** Editorial entry together with the catalog titles, people and media it refers to. */
data class EditorialContent(
    val schemaVersion: Int = 1,
    val uid: String = "",
    val kind: String = "",
    val revision: Int = 0,
    val title: String = "",
    val teaser: String = "",
    val spoiler: String = "NONE",
    val coverUrl: String? = null,
    val canonicalPlaylistUid: String? = null,
    val playlist: EditorialPlaylist? = null,
    val catalogTitles: List<EditorialTitle> = emptyList(),
    val comparisonTitleUids: List<String> = emptyList(),
    val linkedTitleUids: List<String> = emptyList(),
    val blocks: List<EditorialBlock> = emptyList(),
    val media: List<EditorialMedia> = emptyList(),
    val relatedPersonUids: List<String> = emptyList(),
    val catalogPeople: List<EditorialPerson> = emptyList(),
    val shortKind: String? = null,
    val mediaUid: String? = null,
    val primaryDestination: EditorialDestination? = null,
    val watchStates: List<EditorialWatchState> = emptyList(),
    val previewVideoUid: String? = null,
    val season: Int? = null,
    val episode: Int? = null,
    val tags: List<String> = emptyList(),
    val source: EditorialSource? = null,
    val post: EditorialPost? = null,
    val social: EditorialSocialAuthor? = null,
    val engagement: EditorialEngagement = EditorialEngagement(),
    val linkedPlaylists: List<EditorialDestination> = emptyList(),
    val publishedAt: String? = null,
    val playlistStats: EditorialPlaylistStats? = null,
    val storyPreview: List<EditorialStoryTitle> = emptyList(),
    val catalogCoverAssets: List<EditorialMedia> = emptyList(),
) {
    // Overloads the String property title by name but returns the matching EditorialTitle from
    // catalogTitles, or null when no entry has that uid.
    fun title(uid: String) = catalogTitles.firstOrNull { it.uid == uid }
    // Searches only media, never catalogCoverAssets, and accepts a nullable id such as mediaUid;
    // an unmatched id yields null.
    fun asset(uid: String?) = media.firstOrNull { it.uid == uid }
}
