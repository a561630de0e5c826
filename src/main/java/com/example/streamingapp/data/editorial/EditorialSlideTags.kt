/*
 * Tags on an editorial slide: the titles and playlist destinations it links to.
 */
package com.example.streamingapp.data.editorial

data class EditorialSlideTags(
    val titles: List<EditorialTitle>,
    val playlists: List<EditorialDestination>,
)
