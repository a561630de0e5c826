/*
 * Checks raw push data and deep-link strings against fixed allow-lists, returning null instead of
 * throwing on any mismatch. parse requires a known category/type pair, a deep link that
 * deepLinkTarget resolves, a non-blank timestamp, and payload and metadata keys.
 */
package com.example.streamingapp.data.notifications

import java.net.URI

object PushNotificationContract {
    /**
     * Each category allows only its own types; an unknown category gives an empty set, so parse
     * rejects it.
     */
    private val types = mapOf(
        "chat" to setOf("new_message", "group_activity"),
        "social" to setOf("friend_request", "group_invitation"),
        "recommendation" to setOf("new_recommendation", "trending_title"),
        "system" to setOf("download_complete", "security_alert", "subscription_event")
    )
    private val safeIdentifier = Regex("""[A-Za-z0-9_-]{1,128}""")

    fun parse(data: Map<String, String>): MovieBoxPushNotification? {
        val category = data["category"] ?: return null
        val type = data["type"] ?: return null
        if (type !in types[category].orEmpty()) {
            return null
        }
        val deepLink = data["deepLink"] ?: return null
        if (!isAllowedDeepLink(deepLink)) {
            return null
        }
        // A blank timestamp counts as missing, but payload and metadata may be empty strings.
        val timestamp = data["timestamp"]?.takeIf { it.isNotBlank() } ?: return null
        return MovieBoxPushNotification(
            category = category,
            type = type,
            payloadJson = data["payload"] ?: return null,
            deepLink = deepLink,
            metadataJson = data["metadata"] ?: return null,
            timestamp = timestamp
        )
    }

    /**
     * A malformed URI throws inside runCatching and so becomes null.
     */
    fun deepLinkTarget(value: String): PushDeepLinkTarget? = runCatching {
        val uri = URI(value)
        if (uri.scheme !in setOf("moviebox", "absolute-cinema") ||
            uri.userInfo != null ||
            uri.query != null ||
            uri.fragment != null
        ) return null

        val path = uri.path.orEmpty().trim('/')
        when (uri.host) {
            "chat" -> path.takeIf(safeIdentifier::matches)?.let(PushDeepLinkTarget::Chat)
            "social" -> if (path.isEmpty() || path == "requests") PushDeepLinkTarget.Social else null
            "recommendations" -> PushDeepLinkTarget.Recommendations.takeIf { path.isEmpty() }
            "trending" -> PushDeepLinkTarget.Trending.takeIf { path.isEmpty() }
            "downloads" -> PushDeepLinkTarget.Downloads.takeIf { path.isEmpty() }
            "subscription" -> PushDeepLinkTarget.Subscription.takeIf { path.isEmpty() }
            "security" -> PushDeepLinkTarget.Security.takeIf { path.isEmpty() }
            else -> null
        }
    }.getOrNull()

    fun isAllowedDeepLink(value: String): Boolean = deepLinkTarget(value) != null
}
