/*
 * Decides whether a catalog quality entry can be downloaded, and which URL an HLS export may use.
 * The download URL must parse as https with a host, or as mbx with host "download" and a non-root
 * path. HLS delivery additionally requires the mbx scheme.
 */
package com.example.streamingapp.data.media

import com.example.streamingapp.domain.model.MovieQuality
import java.net.URI

/**
 * Returns the URL allowed for HLS export; for non-HLS streams the selected stream is returned unchanged.
 */
internal fun streamDownloadSource(
    selectedStream: String,
    source: MovieQuality?,
    isHls: Boolean,
): String? = if (isHls) source?.takeIf { catalogDownloadMode(it) == CatalogDownloadMode.OFFLINE_HLS }?.downloadUrl else selectedStream

internal fun catalogDownloadMode(source: MovieQuality): CatalogDownloadMode {
    val delivery = source.downloadDeliveryType ?: source.deliveryType
    // An unparsable URL makes the URI constructor throw, so runCatching turns it into UNAVAILABLE
    // instead of an exception.
    val uri = runCatching { URI(source.downloadUrl) }.getOrNull() ?: return CatalogDownloadMode.UNAVAILABLE
    val secure = when (uri.scheme?.lowercase()) {
        "https" -> !uri.host.isNullOrBlank()
        "mbx" -> uri.host == "download" && !uri.path.isNullOrBlank() && uri.path != "/"
        else -> false
    }
    if (!secure) return CatalogDownloadMode.UNAVAILABLE
    // HLS exports are only accepted from the local "mbx" origin.
    if (delivery.equals("hls", true) && uri.scheme != "mbx") return CatalogDownloadMode.UNAVAILABLE
    // Any non-HLS delivery that passed the URL checks is a plain FILE download.
    return if (delivery.equals("hls", true)) CatalogDownloadMode.OFFLINE_HLS else CatalogDownloadMode.FILE
}
