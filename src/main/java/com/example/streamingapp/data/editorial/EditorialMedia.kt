/*
 * Describes a media file by uid, MIME type, duration in seconds, URL, poster, subtitles and
 * optional size.
 */
package com.example.streamingapp.data.editorial

data class EditorialMedia(
  val uid: String = "",
  val mime: String = "",
  val durationSeconds: Double = 0.0,
  val url: String = "",
  val posterUrl: String? = null,
  val subtitles: List<EditorialSubtitle> = emptyList(),
  val width: Int? = null,
  val height: Int? = null,
)
