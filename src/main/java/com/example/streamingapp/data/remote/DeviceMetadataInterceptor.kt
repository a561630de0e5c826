/*
 * Adds a Base64-encoded JSON description of the device, install, locale, clock and network to a
 * fixed set of login, registration and profile calls. It removes any caller-supplied copy of that
 * header from every request. initialize must run first with a Context; until then requests pass
 * through unchanged and currentNetworkType returns null. intercept decides whether a request
 * qualifies, encode builds the payload, and networkType supplies the connection label.
 */
package com.example.streamingapp.data.remote

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.util.Base64
import com.example.streamingapp.data.connection.ApiConnection
import com.example.streamingapp.data.media.MovieBoxDeviceIdentity
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject
import java.time.ZonedDateTime
import java.util.Locale

object DeviceMetadataInterceptor : Interceptor {
  private const val HEADER = "X-MovieBox-Device"
  private lateinit var context: Context
  /**
   * Requests are matched as exact method and encoded path pairs, so "GET /api/v1/login" or a path
   * with a trailing slash does not qualify; the query string is not part of encodedPath.
   */
  private val requests = setOf(
    "POST" to "/api/v1/login",
    "POST" to "/api/v1/register",
    "POST" to "/api/v1/auth/register/verify",
    "GET" to "/api/v1/profile",
    "GET" to "/api/v1/me",
  )
  /**
   * The identity is looked up only on the first encode, after initialize has set context; reading
   * it earlier would throw because context is lateinit.
   */
  private val installationId by lazy { MovieBoxDeviceIdentity.installationId(context) }

  fun initialize(application: Context) {
    context = application.applicationContext
  }

  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    // The header is removed first, so a value set upstream is never forwarded, even when the
    // request does not qualify for a fresh one.
    val builder = request.newBuilder().removeHeader(HEADER)
    if (initialized() && request.url.isHttps && request.method to request.url.encodedPath in requests && ApiConnection.isBackendUrl(request.url.toString())) {
      // Any exception while building the payload leaves the header off instead of failing the
      // request.
      runCatching { encode() }.getOrNull()?.let { builder.header(HEADER, it) }
    }
    return chain.proceed(builder.build())
  }

  private fun encode(): String {
    val locale = Locale.getDefault()
    val now = ZonedDateTime.now()
    val body = JSONObject().apply {
      put("deviceId", Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID))
      put("installationId", installationId)
      put("androidVersion", Build.VERSION.RELEASE.take(32))
      put("packageName", context.packageName.take(200))
      put("appVersion", "1.176")
      put("apiLevel", Build.VERSION.SDK_INT)
      put("language", locale.toLanguageTag().take(80))
      put("region", locale.country)
      put("deviceTime", now.toOffsetDateTime().toString())
      put("timeZone", now.zone.id.take(100))
      put("buildFingerprint", Build.FINGERPRINT.take(500))
      put("buildId", Build.ID.take(120))
      put("manufacturer", Build.MANUFACTURER.take(120))
      put("brand", Build.BRAND.take(120))
      put("model", Build.MODEL.take(150))
      put("networkType", networkType())
    }.toString()
    // The value is URL-safe, unpadded and unwrapped, so it fits on one header line; for example, 5
    // JSON bytes encode to 7 characters instead of 8 with padding.
    return Base64.encodeToString(body.toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
  }

  internal fun currentNetworkType(): String? = if (initialized()) {
    runCatching { networkType() }.getOrNull()
  } else {
    null
  }

  private fun networkType(): String {
    // The result is "unknown" when there is no ConnectivityManager and "offline" when the active
    // network reports no capabilities.
    val manager = context.getSystemService(ConnectivityManager::class.java) ?: return "unknown"
    val capabilities =
      manager.getNetworkCapabilities(manager.activeNetwork) ?: return "offline"
    // The order of the checks sets priority: a VPN that also reports Wi-Fi is labelled "vpn".
    return when {
      capabilities.hasTransport(
        NetworkCapabilities.TRANSPORT_VPN,
      ) -> "vpn"

      capabilities.hasTransport(
        NetworkCapabilities.TRANSPORT_WIFI,
      ) -> "wifi"

      capabilities.hasTransport(
        NetworkCapabilities.TRANSPORT_CELLULAR,
      ) -> "cellular"

      capabilities.hasTransport(
        NetworkCapabilities.TRANSPORT_ETHERNET,
      ) -> "ethernet"

      capabilities.hasTransport(
        NetworkCapabilities.TRANSPORT_BLUETOOTH,
      ) -> "bluetooth"

      else -> "other"
    }
  }

  private fun initialized() = ::context.isInitialized
}
