/*
 * Decides whether an update manifest and its APK link can be trusted. isValidManifest checks the
 * manifest's own fields and sends its apkUrl through acceptsDownloadApk. That accepts a strict
 * immutable release URL, or the exact latest URL only when allowLatestDownload is set.
 */
package com.example.streamingapp.domain.update

import java.net.URI
import java.time.Instant

data class UpdateTrustPolicy(
    val expectedPackageName: String,
    val scheme: String,
    val host: String,
    val port: Int,
    val immutablePathPrefix: String,
    val manifestUrl: String,
    val latestApkUrl: String,
    val allowLatestDownload: Boolean = false,
    val allowCleartext: Boolean = false,
) {
    /**
     * Any parse error or exception becomes false through getOrDefault, so malformed URLs are
     * rejected rather than thrown.
     */
    fun acceptsImmutableApk(url: String): Boolean = runCatching {
        val uri = URI(url)
        val path = uri.rawPath.orEmpty()
        // A missing port is taken as the scheme's default port.
        val portOk = (if (uri.port == -1) if (uri.scheme == "https") 443 else 80 else uri.port) == port
        // Whatever follows the prefix must match as a whole with no slash, so subdirectories are
        // refused, e.g. "<prefix>absolute-cinema-1.2-7.apk" passes but
        // "<prefix>a/absolute-cinema-1.2-7.apk" fails.
        val apkNameOk = path.removePrefix(immutablePathPrefix)
            .matches(Regex("""(?:moviebox|absolute-cinema)-[A-Za-z0-9._-]+-[0-9]+\.apk"""))
        // Query, fragment, user info and percent-escapes are all refused; comparing the normalized
        // path with the raw one rejects "." and ".." segments that could climb out of the prefix.
        uri.scheme == scheme && uri.host == host && portOk && uri.rawUserInfo == null &&
            uri.rawQuery == null && uri.rawFragment == null && !path.contains('%') &&
            uri.normalize().rawPath == path && path.startsWith(immutablePathPrefix) && apkNameOk
    }.getOrDefault(false)

    fun acceptsDownloadApk(url: String): Boolean =
        acceptsImmutableApk(url) || (allowLatestDownload && url == latestApkUrl)

    /**
     * sha256 must be 64 lowercase hex digits, size must be from one byte to 512 MiB, and
     * publishedAt must parse as an ISO-8601 instant.
     */
    fun isValidManifest(manifest: UpdateManifest): Boolean =
        manifest.schema == 1 && manifest.packageName == expectedPackageName &&
            manifest.versionCode > 0L && manifest.versionName.isNotBlank() &&
            acceptsDownloadApk(manifest.apkUrl) && manifest.latestApkUrl == latestApkUrl &&
            manifest.sha256.matches(Regex("[0-9a-f]{64}")) && manifest.sizeBytes in 1..MAX_APK_BYTES &&
            runCatching { Instant.parse(manifest.publishedAt) }.isSuccess

    companion object {
        const val MAX_APK_BYTES: Long = 512L * 1024 * 1024

        /**
         * allowLatestDownload keeps its false default, so the latest URL is only matched against
         * manifest.latestApkUrl and is never accepted for download.
         */
        fun production() = UpdateTrustPolicy(
            expectedPackageName = "com.example.streamingapp",
            scheme = "https",
            host = "updates.example",
            port = 443,
            immutablePathPrefix = "/releases/android/releases/",
            manifestUrl = "https://updates.example/releases/android/latest.json",
            latestApkUrl = "https://updates.example/releases/android/absolute-cinema-latest.apk",
        )
    }
}
