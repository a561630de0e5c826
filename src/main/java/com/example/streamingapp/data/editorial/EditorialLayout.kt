/*
 * Holds one editorial page: schema version, revision, ordered sections, pagination, and optional
 * latest-playlist and template sections.
 */
package com.example.streamingapp.data.editorial

data class EditorialLayout(
  val schemaVersion: Int = 1,
  val revision: String = "",
  val sections: List<EditorialSection> = emptyList(),
  val pagination: EditorialPagination = EditorialPagination(),
  val latestPlaylist: EditorialSection? = null,
  val templateSections: List<EditorialSection> = emptyList(),
)
