/*
 * Holds an editorial playlist's texts, items, declared item count, cover and detail variant.
 */
package com.example.streamingapp.data.editorial

data class EditorialPlaylist(
    val introduction: String? = null,
    val theme: String? = null,
    val summary: String? = null,
    val items: List<EditorialPlaylistItem> = emptyList(),
    val itemCount: Int? = null,
    val cover: EditorialPlaylistCover? = null,
    val detailVariant: String = "CINEMATIC_SPOTLIGHT",
) {
    /**
     * Uses itemCount only when it is at most 200 and not below items.size: with 10 items, 50 gives
     * 50, while 300 or 5 gives 10.
     */
    val totalItems get() = if (itemCount != null && itemCount <= 200 && items.size <= itemCount) itemCount else items.size
}
