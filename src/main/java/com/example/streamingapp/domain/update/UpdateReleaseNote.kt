/*
 * One release-note entry: a required title plus optional detail and icon fields.
 */
package com.example.streamingapp.domain.update

data class UpdateReleaseNote(
    val title: String,
    val detail: String = "",
    val icon: String = "info",
    val iconPng: String? = null,
)
