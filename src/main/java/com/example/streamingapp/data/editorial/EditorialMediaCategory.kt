/*
 * Holds a media category's uid, title, description and image URL, all defaulting to empty.
 */
package com.example.streamingapp.data.editorial

data class EditorialMediaCategory(
  val uid: String = "",
  val title: String = "",
  val description: String = "",
  val imageUrl: String = "",
)
