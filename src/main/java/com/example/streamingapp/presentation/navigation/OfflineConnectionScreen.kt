/*
 * Tracks whether the device's default network can be used and whether it runs over a VPN, fetches
 * a small backend policy that says whether VPN use is allowed, and draws the full-screen offline
 * or VPN-blocked notice. rememberAppNetworkState seeds a Compose state with a one-off snapshot
 * from readAppNetworkState, then keeps it current through a default-network callback. Both paths
 * convert capabilities through the same private mapping. The screen only renders flags and
 * forwards the retry tap; the caller combines network state and policy to choose them.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.BuildConfig
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.streamingapp.data.connection.ApiConnection
import com.example.streamingapp.data.remote.NetworkModule
import com.google.gson.JsonParser
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Built lazily on first policy fetch and then shared. The 5-second call timeout bounds the whole
 * request, and with redirects off a 3xx reply comes back as unsuccessful, so the fetch returns
 * null instead of following it.
 */
private val publicVpnPolicyHttp: OkHttpClient by lazy {
    OkHttpClient.Builder()
        .callTimeout(5, TimeUnit.SECONDS)
        .followRedirects(false)
        .followSslRedirects(false)
        .build()
}

/**
 * Returns the same MutableState across recompositions for a given context. Callers read it and the
 * registered callback writes to it, and all callback writes run on the main looper.
 */
@Composable
fun rememberAppNetworkState(context: Context): MutableState<AppNetworkState> {
    // getSystemService can return null here, and every later step checks that case.
    val manager = remember(context) {
        context.getSystemService(ConnectivityManager::class.java)
    }
    // Read synchronously so the first composition already shows a real value rather than a
    // default.
    val state = remember(manager) {
        mutableStateOf(readAppNetworkState(manager))
    }

    // Keyed on manager so the callback is re-registered only when the service instance changes.
    // With no manager there is nothing to register, so disposal does nothing.
    DisposableEffect(manager) {
        if (manager == null) {
            onDispose { }
        } else {
            // Seeded with the current network so a capabilities update for it is accepted even if
            // it arrives before onAvailable. Only the callbacks on the main handler mutate it.
            var defaultNetwork = manager.activeNetwork
            
            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    defaultNetwork = network
                }
                override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                    // Only update if this specific network is the active one.
                    if (network == defaultNetwork) {
                        state.value = capabilities.toAppNetworkState(manager.defaultProxy != null)
                    }
                }
                // A loss of some other network is ignored. Losing the tracked one resets to the
                // same default value readAppNetworkState gives when there is no network.
                override fun onLost(network: Network) {
                    if (network == defaultNetwork) {
                        defaultNetwork = null
                        state.value = AppNetworkState()
                    }
                }
            }

            // If registration throws, the screen keeps working from the snapshot below, and
            // disposal skips unregistering a callback that was never added. The re-read covers
            // changes between the initial remember and this registration.
            val registered = runCatching {
                manager.registerDefaultNetworkCallback(callback, Handler(Looper.getMainLooper()))
            }.isSuccess

            // Check state right after registering
            state.value = readAppNetworkState(manager)

            // Unregistering is wrapped too, so a failure while leaving composition is swallowed.
            onDispose {
                if (registered) runCatching { manager.unregisterNetworkCallback(callback) }
            }
        }
    }
    return state
}

/**
 * Any missing piece (no manager, no active network, no capabilities) yields the default
 * AppNetworkState.
 */
fun readAppNetworkState(manager: ConnectivityManager?): AppNetworkState {
    if (manager == null) return AppNetworkState()
    val active = manager.activeNetwork ?: return AppNetworkState()
    
    val capabilities = manager.getNetworkCapabilities(active) ?: return AppNetworkState()
    // A configured default proxy makes the result not connected even when the network reports
    // internet capability.
    val hasProxy = manager.defaultProxy != null
    return capabilities.toAppNetworkState(hasProxy)
}

/**
 * Callback updates pass whether a default proxy is set. For example, a VPN with internet capability
 * and no proxy maps to internetAvailable = true and vpnActive = true.
 */
private fun NetworkCapabilities.toAppNetworkState(hasProxy: Boolean = false) = AppNetworkState(
    internetAvailable = hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && !hasProxy,
    vpnActive = hasTransport(NetworkCapabilities.TRANSPORT_VPN),
)

/**
 * Returns true or false only when the backend answers with a boolean allowVpn. Every other outcome
 * is null, so callers must treat null as unknown.
 */
suspend fun fetchPublicVpnPolicy(): Boolean? = withContext(Dispatchers.IO) {
    val url = NetworkModule.deriveChatBaseUrl(BuildConfig.API_BASE_URL)
        .trimEnd('/') + "/android-vpn-policy"
    // The derived URL must stay on HTTPS and point at the recognised backend before any request is
    // made.
    if (!url.startsWith("https://") || !ApiConnection.isBackendUrl(url)) return@withContext null
    try {
        publicVpnPolicyHttp.newCall(Request.Builder().url(url).build()).execute().use { resp ->
            if (!resp.isSuccessful) return@withContext null
            val body = resp.body ?: return@withContext null
            // request(257) is true only if at least 257 bytes can be buffered. A 300-byte body is
            // therefore rejected, while a 100-byte body returns false and is read whole.
            val source = body.source()
            // Reject bodies larger than 256 bytes
            if (source.request(257)) return@withContext null
            val text = source.readUtf8()
            // Input that is not JSON or not an object throws here and ends up as null in the
            // generic catch.
            val json = JsonParser.parseString(text).asJsonObject
            json.get("allowVpn")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }?.asBoolean
        }
    } catch (e: CancellationException) {
        // Coroutine cancellation is rethrown so the catch below does not swallow it and the
        // caller's scope still stops.
        throw e
    } catch (e: Exception) {
        null
    }
}

/**
 * Pure UI with no state of its own. vpnBlocked swaps the title and body text, and retrying
 * disables the button and changes its label so repeated taps cannot start overlapping retries.
 */
@Composable
fun OfflineConnectionScreen(
    onRetry: () -> Unit,
    vpnBlocked: Boolean = false,
    retrying: Boolean = false,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFF070B18),
                        Color(0xFF11112A),
                        Color(0xFF090D1D),
                    ),
                ),
            )
            .padding(28.dp),
        contentAlignment = Alignment.Center,
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(28.dp),
            color = Color(0xE6161C31),
            tonalElevation = 8.dp,
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 36.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Surface(
                    shape = CircleShape,
                    color = Color(0xFF6E48D7).copy(alpha = 0.22f),
                ) {
                    Icon(
                        imageVector = Icons.Outlined.WifiOff,
                        contentDescription = null,
                        tint = Color(0xFF8AB4F7),
                        modifier = Modifier.padding(18.dp).size(46.dp),
                    )
                }
                Spacer(Modifier.height(24.dp))
                // The VPN title appears only when vpnBlocked is set. Otherwise the generic
                // connectivity title is shown.
                Text(
                    if (vpnBlocked) "VPN را خاموش کنید" else "لطفاً اتصال اینترنت خود را بررسی کنید",
                    color = Color.White,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineSmall,
                )
                Spacer(Modifier.height(10.dp))
                Text(
                    if (vpnBlocked) {
                        "ورود به ابسولوت سینما با VPN غیرفعال است. پس از قطع VPN، برنامه خودکار دوباره تلاش می‌کند."
                    } else {
                        "پس از وصل‌شدن اینترنت، ABSOLUTE CINEMA به‌صورت خودکار دوباره تلاش می‌کند."
                    },
                    color = Color(0xFFB9BDD0),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.height(26.dp))
                // onRetry is passed straight through. Automatic retrying, as the body text
                // promises, is the caller's job.
                Button(
                    onClick = onRetry,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    enabled = !retrying,
                    shape = RoundedCornerShape(16.dp),
                ) {
                    Icon(Icons.Outlined.Refresh, contentDescription = null)
                    Text(
                        if (retrying) "در حال بررسی اتصال…" else "تلاش دوباره",
                        modifier = Modifier.padding(start = 8.dp),
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}
