/*
 * Stub backend (stand-in for the app's backend, written from the app's own calls): what the user
 * may do, from the user's stored state (AccessPolicyApi: me/access-policy and its socket
 * connection; StreamingApi: subscriptions/current), the update check, which reports no update
 * unless a release is published, with the published package, and the public VPN policy.
 * Nothing here makes a user paid: a new user is unpaid, and only Store.markPaidForTests (called
 * from tests alone) changes that.
 */
package stubs.backend

import java.io.File
import java.nio.file.Files
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneOffset
import java.util.concurrent.ConcurrentHashMap

fun Router.accountRoutes(store: Store) {
    get("me/access-policy") { call ->
        val paid = call.user.paid
        call.json(mapOf(
            "canUseChat" to paid, "canCreateGroups" to paid, "canStream" to paid, "canDownload" to paid,
            "chatRequiresPurchase" to !paid, "chatSuggestionsEnabled" to true, "appPublicationRevision" to "1",
            "paymentConfigRevision" to store.payments.configRevision, "appUpdate" to updateConfiguration(store.releaseOrigin), "apiConnection" to null, "canUseSocial" to true,
            "chatGloballyEnabled" to true, "postsReelsEnabled" to true, "chatFree" to false,
        ))
    }

    post("me/access-policy/connection") { call ->
        val userId = call.user.id
        call.json(mapOf("token" to store.sockets.mintSocketToken(userId),
            "subscriptionToken" to store.sockets.mintSocketToken(userId), "channel" to "private:v1:access-policy"))
    }

    get("subscriptions/current") { call ->
        val user = call.user
        val now = System.currentTimeMillis()
        fun date(ms: Long) = Instant.ofEpochMilli(ms).atOffset(ZoneOffset.UTC).toLocalDate().toString()
        val status = when {
            user.paid -> "active"
            user.paidUntil > 0 -> "expired"
            else -> "none"
        }
        call.json(mapOf(
            "planId" to user.planId, "planName" to user.planId, "status" to status,
            "startDate" to user.paidFrom.takeIf { it > 0 }?.let(::date), "endDate" to user.paidUntil.takeIf { it > 0 }?.let(::date),
            "autoRenew" to false, "isLifetime" to false,
            "totalDays" to ((user.paidUntil - user.paidFrom) / 86_400_000L).toInt().coerceAtLeast(0),
            "remainingDays" to ((user.paidUntil - now) / 86_400_000L).toInt().coerceAtLeast(0),
        ))
    }

    // Each published release's package, by file name, made once.
    val packages = ConcurrentHashMap<String, ByteArray>()

    // The update check: a manifest of version 1, older than any installed build, so no update,
    // unless a release has been published (Store.release), whose package the release host serves;
    // and the Android network policy. The configuration names the release host as the origin, at
    // version 0: the app's default, which its setting (streamingapp.updateOrigin) points there; the
    // access policy hands on the same configuration.
    get("app-release") { call ->
        var manifest = noUpdateManifest(store.releaseOrigin) + store.release
        if (store.release.isNotEmpty()) {
            val name = "absolute-cinema-${manifest["versionName"]}-${manifest["versionCode"]}.apk"
            val bytes = packages.getOrPut(name) { releasePackage(manifest) }
            manifest = manifest + mapOf("apkUrl" to "${store.releaseOrigin}/releases/android/releases/$name", "sizeBytes" to bytes.size,
                "sha256" to MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) })
        }
        call.json(mapOf(
            "configuration" to updateConfiguration(store.releaseOrigin),
            "manifest" to manifest,
            "networkPolicy" to store.networkPolicy,
        ))
    }
    get("/releases/android/latest.json", open = true) { call -> call.json(noUpdateManifest(store.releaseOrigin)) }
    get("/releases/android/releases/{file}", open = true) { call ->
        call.media(packages[call.param("file")] ?: throw HttpError(404, "no such package"), "application/vnd.android.package-archive")
    }

    // The public VPN policy (fetchPublicVpnPolicy, asked before sign-in): the network policy's rule
    // for the app (allowAppVpn) when one is set, else none.
    get("android-vpn-policy", open = true) { call ->
        call.json(store.networkPolicy["allowAppVpn"]?.let { mapOf("allowVpn" to it) } ?: emptyMap<String, Any?>())
    }
}

/**
 * A release's package: its package name and version in a manifest packaged by aapt (as the build
 * packages the app's resources), unsigned, for the stub holds no key of the app's.
 */
private fun releasePackage(manifest: Map<String, Any?>): ByteArray {
    val dir = Files.createTempDirectory("stub-release").toFile()
    try {
        File(dir, "AndroidManifest.xml").writeText(
            "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"${manifest["packageName"]}\"/>")
        val apk = File(dir, "release.apk")
        val aapt = ProcessBuilder("aapt", "package", "-M", "$dir/AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk",
            "-F", apk.path, "--version-code", "${manifest["versionCode"]}", "--version-name", "${manifest["versionName"]}")
            .redirectErrorStream(true).start()
        val output = aapt.inputStream.bufferedReader().readText()
        check(aapt.waitFor() == 0) { "aapt: $output" }
        return apk.readBytes()
    } finally {
        dir.deleteRecursively()
    }
}

/** The update origin configuration the update check and the access policy hand on. */
private fun updateConfiguration(origin: String) = mapOf("schema" to 1, "version" to 0, "origin" to origin, "automaticFailover" to false)

private fun noUpdateManifest(origin: String) = mapOf(
    "schema" to 1, "packageName" to "com.example.streamingapp", "versionCode" to 1, "versionName" to "0.1",
    "apkUrl" to "$origin/releases/android/releases/absolute-cinema-0.1-1.apk",
    "latestApkUrl" to "$origin/releases/android/absolute-cinema-latest.apk",
    "sha256" to "0".repeat(64), "sizeBytes" to 1, "publishedAt" to "2020-01-01T00:00:00Z", "mandatory" to false,
    "noticeText" to null, "releaseNotes" to emptyList<Any>(),
)
