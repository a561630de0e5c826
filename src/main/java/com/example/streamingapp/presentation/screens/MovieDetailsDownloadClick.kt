/*
 * Passes the quality's download URL to the callback, and skips empty or whitespace-only URLs
 * entirely.
 */
package com.example.streamingapp.presentation.screens

import com.example.streamingapp.domain.model.MovieQuality

internal fun onDownloadClick(onDownload: (downloadUrl: String) -> Unit, quality: MovieQuality) {
    if (quality.downloadUrl.isBlank()) return
    onDownload(quality.downloadUrl)
}
