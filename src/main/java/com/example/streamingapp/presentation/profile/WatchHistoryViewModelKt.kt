/*
 * Collapses the series episodes in a history list so that each series appears at most once per
 * day, and returns all items newest first.
 */
@file:JvmName("WatchHistoryViewModelKt")

package com.example.streamingapp.presentation.profile

import com.example.streamingapp.domain.model.WatchHistoryItem
import com.example.streamingapp.domain.model.WatchHistoryItemType
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

// Keeps only the most recent episode of each series per calendar day; other items pass through.
fun latestSeriesEpisodePerDay(
  items: List<WatchHistoryItem>,
  zoneId: ZoneId = ZoneId.systemDefault()
): List<WatchHistoryItem> {
  val kept = linkedSetOf<Pair<String, LocalDate>>()
  return items
    .sortedByDescending { it.lastWatchedAt }
    .filter { item ->
      if (item.type != WatchHistoryItemType.SERIES_EPISODE) return@filter true
      // Episodes without a seriesId are grouped by title instead.
      val seriesKey = item.seriesId ?: item.title
      val day = Instant.ofEpochMilli(item.lastWatchedAt).atZone(zoneId).toLocalDate()
      val key = seriesKey to day
      // Items are scanned newest first, so add succeeds only for the latest episode of each series
      // and day, and later matches are dropped.
      kept.add(key)
    }
}
