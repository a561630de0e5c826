/*
 * Nullable mirror of UpdateManifest with every field defaulted to null and kept internal to the
 * module, so an incomplete source still yields an instance with missing fields left null.
 */
package com.example.streamingapp.domain.update

internal data class RawUpdateManifest(
    val schema: Int? = null,
    val packageName: String? = null,
    val versionCode: Long? = null,
    val versionName: String? = null,
    val apkUrl: String? = null,
    val latestApkUrl: String? = null,
    val sha256: String? = null,
    val sizeBytes: Long? = null,
    val publishedAt: String? = null,
    val mandatory: Boolean? = null,
    val noticeText: String? = null,
    val releaseNotes: List<RawUpdateReleaseNote>? = null,
)
