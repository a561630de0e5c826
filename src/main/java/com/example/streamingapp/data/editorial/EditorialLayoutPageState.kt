/*
 * Merges editorial layout pages into one immutable state, returning a new copy per append.
 * Repeated sections and items are dropped, and accepted cursors guard against repeated or looping
 * pages.
 */
package com.example.streamingapp.data.editorial

import com.example.streamingapp.data.recommendation.CuratedHomeSectionDto

data class EditorialLayoutPageState(
  val layout: EditorialLayout = EditorialLayout(),
  private val accepted: Set<String?> = emptySet(),
) {
  /**
   * Includes the null cursor of the first page.
   */
  val loadedPageCount: Int get() = accepted.size

  fun append(cursor: String?, response: EditorialLayout): EditorialLayoutPageState {
    // Checked before the repeat-cursor return, so any unsupported page throws.
    if (response.schemaVersion != 1 || response.sections.flatMap { it.items }.any { it.schemaVersion != 1 })
      throw UnsupportedEditorialSchema()
    if (cursor in accepted) return this
    val loadedContentUids = layout.sections
      .flatMapTo(mutableSetOf()) { section -> section.items.map { "${section.variant}:${it.uid}" } }
    val loadedSectionUids = layout.sections.mapTo(mutableSetOf()) { it.uid }
    val loadedSourceSections = layout.sections
      .filter { it.sourceUid != null }
      .mapTo(mutableSetOf()) { "${it.kind}:${it.sourceUid}" }
    // Uids are reserved before hasVisibleData filtering, so a hidden section still blocks later
    // duplicates.
    val visibleSections = response.sections
      .filter { it.uid.isNotBlank() && loadedSectionUids.add(it.uid) }
      .map { section ->
        val isRepeatedDatabaseSection = section.sourceUid != null &&
          !loadedSourceSections.add("${section.kind}:${section.sourceUid}")
        val uniqueItems = section.items.filter {
          it.uid.isNotBlank() && loadedContentUids.add("${section.variant}:${it.uid}")
        }
        val filmScroller: CuratedHomeSectionDto? = if (isRepeatedDatabaseSection) null else section.filmScroller
        section.copy(
          items = uniqueItems,
          pagination = if (isRepeatedDatabaseSection) EditorialPagination() else section.pagination,
          filmScroller = filmScroller,
          socialPreview = if (isRepeatedDatabaseSection) null else section.socialPreview,
        )
      }
      .filter { it.hasVisibleData() }
    // Example: requesting "a" and receiving next cursor "a" gives null, so hasMore becomes false.
    val nextCursor = response.pagination.nextCursor?.takeIf {
      it.isNotBlank() && it != cursor && it !in accepted
    }
    // Other fields come from the response.
    return copy(
      layout = response.copy(
        sections = layout.sections + visibleSections,
        pagination = EditorialPagination(nextCursor, response.pagination.hasMore && nextCursor != null),
      ),
      accepted = accepted + cursor,
    )
  }
}
