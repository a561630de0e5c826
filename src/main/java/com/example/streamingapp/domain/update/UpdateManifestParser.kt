/*
 * Turns a JSON release manifest into a validated UpdateManifest, rejecting anything that does not
 * match the given UpdateTrustPolicy. Gson first decodes the text into RawUpdateManifest, whose
 * fields may be null. parse then checks each field in a fixed order and throws
 * UpdateManifestException with a reason at the first failure. Identity fields are copied from the
 * policy rather than from the input, while the optional notice and release notes are trimmed and
 * capped instead of rejected.
 */
package com.example.streamingapp.domain.update

import com.google.gson.Gson
import java.time.Instant

/** Validates a release manifest against the trust policy. */
class UpdateManifestParser(
    private val trustPolicy: UpdateTrustPolicy,
    private val gson: Gson = Gson()
) {
    /**
     * The first failing check decides the reason, so check order matters: a manifest with schema 2
     * and a wrong package yields UNSUPPORTED_SCHEMA.
     */
    fun parse(json: String): UpdateManifest {
        val raw = try {
            // Gson returns null for input such as the JSON literal null, and that case is treated
            // as a malformed manifest.
            gson.fromJson(json, RawUpdateManifest::class.java)
                ?: throw UpdateManifestException(UpdateFailureReason.INVALID_MANIFEST)
        } catch (error: UpdateManifestException) {
            // Rethrown unchanged so the generic catch below does not wrap it a second time.
            throw error
        } catch (error: Exception) {
            throw UpdateManifestException(UpdateFailureReason.INVALID_MANIFEST, error)
        }
        when {
            // A missing schema counts as malformed, while a present but different number is
            // reported separately as UNSUPPORTED_SCHEMA.
            raw.schema == null -> throw UpdateManifestException(
                UpdateFailureReason.INVALID_MANIFEST
            )
            raw.schema != 1 -> throw UpdateManifestException(
                UpdateFailureReason.UNSUPPORTED_SCHEMA
            )
        }
        if (raw.packageName != trustPolicy.expectedPackageName) {
            throw UpdateManifestException(UpdateFailureReason.WRONG_PACKAGE)
        }
        val versionCode = raw.versionCode
            ?: throw UpdateManifestException(UpdateFailureReason.INVALID_MANIFEST)
        // Zero and negative version codes are rejected.
        if (versionCode <= 0L) throw UpdateManifestException(UpdateFailureReason.INVALID_VERSION)
        // Trimming happens before the empty check, so a name of only spaces is reported as
        // INVALID_VERSION rather than INVALID_MANIFEST.
        val versionName = (raw.versionName
            ?: throw UpdateManifestException(UpdateFailureReason.INVALID_MANIFEST)).trim()
        if (versionName.isEmpty()) {
            throw UpdateManifestException(
                UpdateFailureReason.INVALID_VERSION
            )
        }
        val apkUrl = raw.apkUrl
            ?: throw UpdateManifestException(UpdateFailureReason.INVALID_MANIFEST)
        if (!trustPolicy.acceptsDownloadApk(apkUrl)) {
            throw UpdateManifestException(
                UpdateFailureReason.UNTRUSTED_ORIGIN
            )
        }
        // Must equal the policy's fixed URL string exactly, so any difference fails.
        if (raw.latestApkUrl != trustPolicy.latestApkUrl) {
            throw UpdateManifestException(
                UpdateFailureReason.INVALID_MANIFEST
            )
        }
        val sha256 = raw.sha256
            ?: throw UpdateManifestException(UpdateFailureReason.INVALID_MANIFEST)
        // Accepts lowercase hex only, so an uppercase digest is rejected.
        if (!sha256.matches(Regex("[0-9a-f]{64}"))) {
            throw UpdateManifestException(
                UpdateFailureReason.INVALID_MANIFEST
            )
        }
        val size = raw.sizeBytes
            ?: throw UpdateManifestException(UpdateFailureReason.INVALID_MANIFEST)
        // The inclusive range runs from 1 to 536,870,912 bytes (512 MiB), so 0 fails.
        if (size !in 1..536_870_912L) {
            throw UpdateManifestException(UpdateFailureReason.INVALID_MANIFEST)
        }
        val publishedAt = raw.publishedAt
            ?: throw UpdateManifestException(UpdateFailureReason.INVALID_MANIFEST)
        // Parsed only to validate the timestamp; the original string is what gets stored.
        runCatching { Instant.parse(publishedAt) }.getOrElse {
            throw UpdateManifestException(
                UpdateFailureReason.INVALID_MANIFEST
            )
        }
        // The flag must be explicit, because a missing value is not defaulted to false.
        val mandatory = raw.mandatory
            ?: throw UpdateManifestException(UpdateFailureReason.INVALID_MANIFEST)
        // A notice that is blank after trimming becomes null. Only the first 12 raw notes are
        // considered, so untitled notes that are dropped still use up slots.
        return UpdateManifest(
            schema = 1,
            packageName = trustPolicy.expectedPackageName,
            versionCode = versionCode,
            versionName = versionName,
            apkUrl = apkUrl,
            latestApkUrl = trustPolicy.latestApkUrl,
            sha256 = sha256,
            sizeBytes = size,
            publishedAt = publishedAt,
            mandatory = mandatory,
            noticeText = raw.noticeText?.trim()?.take(500)?.ifEmpty { null },
            releaseNotes = raw.releaseNotes.orEmpty()
                .take(12)
                .mapNotNull { note ->
                    val title = note?.title?.trim()?.take(140)?.ifEmpty { null }
                        ?: return@mapNotNull null
                    val detail = note.detail.orEmpty().trim().take(350)
                    // Any icon other than "warning", including null, becomes "info".
                    val icon = if (note.icon == "warning") "warning" else "info"
                    val iconPng = note.iconPng
                        ?.takeIf {
                            // The note is kept either way, but iconPng becomes null unless it is
                            // at most 8,192 characters of the base64 alphabet with up to two '='
                            // at the end.
                            it.length <= 8_192 &&
                                it.matches(Regex("[A-Za-z0-9+/]+={0,2}"))
                        }
                    UpdateReleaseNote(title, detail, icon, iconPng)
                }
        )
    }

}
