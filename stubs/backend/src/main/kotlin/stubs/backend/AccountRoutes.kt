/*
 * Stub backend (stand-in for the app's backend, written from the app's own calls): what the user
 * may do, from the user's stored state (AccessPolicyApi: me/access-policy and its socket
 * connection; StreamingApi: subscriptions/current), and the update check, which reports no update.
 * Nothing here makes a user paid: a new user is unpaid, and only Store.markPaidForTests (called
 * from tests alone) changes that.
 */
package stubs.backend

import java.time.Instant
import java.time.ZoneOffset

/** The origin of the app's default UpdateOriginConfiguration, echoed back unchanged so that it stays current. */
private const val APP_UPDATE_ORIGIN = "https://admin-video.streaming.example"

fun Router.accountRoutes(store: Store) {
    get("me/access-policy") { call ->
        val paid = call.user.paid
        call.json(mapOf(
            "canUseChat" to paid, "canCreateGroups" to paid, "canStream" to paid, "canDownload" to paid,
            "chatRequiresPurchase" to !paid, "chatSuggestionsEnabled" to true, "appPublicationRevision" to "1",
            "paymentConfigRevision" to 1, "appUpdate" to null, "apiConnection" to null, "canUseSocial" to true,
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

    // The update check: a manifest of version 1, older than any installed build, so no update,
    // unless a release has been published (Store.release); and the Android network policy.
    get("app-release") { call ->
        call.json(mapOf(
            "configuration" to mapOf("schema" to 1, "version" to 0, "origin" to APP_UPDATE_ORIGIN, "automaticFailover" to false),
            "manifest" to noUpdateManifest() + store.release,
            "networkPolicy" to store.networkPolicy,
        ))
    }
    get("/releases/android/latest.json", open = true) { call -> call.json(noUpdateManifest()) }
}

private fun noUpdateManifest() = mapOf(
    "schema" to 1, "packageName" to "com.example.streamingapp", "versionCode" to 1, "versionName" to "0.1",
    "apkUrl" to "$APP_UPDATE_ORIGIN/releases/android/releases/absolute-cinema-0.1-1.apk",
    "latestApkUrl" to "$APP_UPDATE_ORIGIN/releases/android/absolute-cinema-latest.apk",
    "sha256" to "0".repeat(64), "sizeBytes" to 1, "publishedAt" to "2020-01-01T00:00:00Z", "mandatory" to false,
    "noticeText" to null, "releaseNotes" to emptyList<Any>(),
)
