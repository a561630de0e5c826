/*
 * Release note entry whose fields are all nullable and default to null.
 */
package com.example.streamingapp.domain.update

internal data class RawUpdateReleaseNote(
    val title: String? = null,
    val detail: String? = null,
    val icon: String? = null,
    val iconPng: String? = null,
)
