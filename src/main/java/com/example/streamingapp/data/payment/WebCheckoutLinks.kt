/*
 * Checks checkout URLs for one fixed payment host and opens them outside the app. `checked` parses
 * a string and accepts only plain https on that host. `orderFromReturn` and `trustedCheckout` use
 * it to read an order id from a return URL or to confirm a signed checkout URL for an order, and
 * `openBrowser` launches only what `trustedCheckout` accepts. `openExternal` uses a looser check
 * that accepts any host, and appends `planId`. Failures come back as null or false, not as
 * exceptions.
 */
package com.example.streamingapp.data.payment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import java.net.URI

object WebCheckoutLinks {
    private const val Host = "admin-video.streaming.example"
    private val digestPattern = Regex("signature=[a-f0-9]{64}")
    private val expiresPattern = Regex("expires=[0-9]{10}")

    // Only https on the payment host, default port, no user info and no fragment.
    private fun checked(raw: String): URI? = runCatching {
        val uri = URI(raw)
        if (
            uri.scheme != "https" ||
            uri.host != Host ||
            uri.port !in setOf(-1, 443) ||
            uri.rawUserInfo != null ||
            uri.rawFragment != null
        ) {
            // `runCatching` is inline, so this returns null from `checked` itself, not just from
            // the lambda.
            return null
        }

        uri
    }.getOrNull()

    fun orderFromReturn(raw: String): String? {
        val uri = checked(raw) ?: return null
        if (uri.rawPath != "/api/v1/payments/browser/return") return null

        // The whole query must be a single `order` parameter: "order=A1" yields "A1" only if it
        // matches `orderPattern`, while "order=A1&x=1" fails the equality check.
        return uri.rawQuery
            ?.removePrefix("order=")
            ?.takeIf { it.matches(orderPattern) && uri.rawQuery == "order=$it" }
    }

    fun trustedCheckout(raw: String, orderId: String): Boolean {
        val uri = checked(raw) ?: return false
        if (!orderId.matches(orderPattern) || uri.rawPath != "/api/v1/payments/browser/checkout/$orderId") {
            return false
        }
        // Exactly two parameters are allowed, in either order: one ten-digit `expires` and one
        // 64-character lowercase hex `signature`.
        val query = uri.rawQuery?.split('&') ?: return false
        if (query.size != 2) return false
        return query.count { it.matches(expiresPattern) } == 1 &&
            query.count { it.matches(digestPattern) } == 1
    }

    fun openExternal(context: Context, raw: String?, planId: String): Boolean {
        // A null `raw` returns false from `openExternal` directly.
        val uri = runCatching { URI(raw ?: return false) }.getOrNull() ?: return false
        if (
            !uri.scheme.equals("https", ignoreCase = true) ||
            uri.host.isNullOrBlank() ||
            uri.rawUserInfo != null ||
            uri.port !in setOf(-1, 443) ||
            uri.rawFragment != null
        ) {
            return false
        }

        val target = Uri.parse(uri.toString())
        // Rejecting an existing `planId` keeps the appended value the only one.
        if (target.queryParameterNames.contains("planId")) return false
        val uriWithPlan = target.buildUpon().appendQueryParameter("planId", planId).build()
        return runCatching {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, uriWithPlan)
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }.isSuccess
    }

    fun openBrowser(context: Context, raw: String, orderId: String): Boolean {
        if (!trustedCheckout(raw, orderId)) return false
        val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse(raw))
            .addCategory(Intent.CATEGORY_BROWSABLE)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Custom Tabs intent without a session; falls back to the plain browser intent.
        val customTab = Intent(activityIntent)
            .putExtras(Bundle().apply { putBinder("android.support.customtabs.extra.SESSION", null) })

        // The plain intent is tried only if starting the Custom Tab throws.
        return runCatching { context.startActivity(customTab) }.isSuccess ||
            runCatching { context.startActivity(activityIntent) }.isSuccess
    }
}
