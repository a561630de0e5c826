@file:JvmName("UpdateViewModelKt")

package com.example.streamingapp.presentation.update

import com.example.streamingapp.domain.update.UpdateManifest

/** Minimal update manifest fixture. */
internal fun fixtureManifest(versionCode: Long, mandatory: Boolean): UpdateManifest = UpdateManifest(
    schema = 1,
    packageName = "com.example.streamingapp",
    versionCode = versionCode,
    versionName = if (versionCode == 177L) "1.176" else "mock-next",
    apkUrl =
        "https://admin-video.streaming.example/releases/android/releases/" +
            "moviebox-mock-$versionCode.apk",
    latestApkUrl = "https://admin-video.streaming.example/releases/android/moviebox-latest.apk",
    sha256 = "a".repeat(64),
    sizeBytes = 0L,
    publishedAt = "2026-09-09T00:00:00Z",
    mandatory = mandatory,
)
