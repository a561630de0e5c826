/*
 * Non-null counterpart of RawUpdateManifest; only noticeText may be null, and releaseNotes
 * defaults to an empty list instead of null.
 */
package com.example.streamingapp.domain.update

data class UpdateManifest(
    val schema: Int,
    val packageName: String,
    val versionCode: Long,
    val versionName: String,
    val apkUrl: String,
    val latestApkUrl: String,
    val sha256: String,
    val sizeBytes: Long,
    val publishedAt: String,
    val mandatory: Boolean,
    val noticeText: String? = null,
    val releaseNotes: List<UpdateReleaseNote> = emptyList(),
)
