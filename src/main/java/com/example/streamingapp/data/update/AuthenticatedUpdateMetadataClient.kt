/*
 * Performs one authenticated GET of the release envelope and returns its body as UTF-8 text.
 * fetchEnvelope reads the current token and sends it as a bearer header through a client built
 * from the supplied one. It bridges OkHttp's asynchronous callback into the suspending caller, and
 * readEnvelope then validates the response. The token supplier is checked again before and after
 * the body is read. A sign-out or account switch during the request therefore makes the call fail
 * instead of returning data fetched for another identity.
 */
package com.example.streamingapp.data.update

import com.example.streamingapp.data.connection.ApiRoutingInterceptor
import com.example.streamingapp.data.connection.ApprovedCleartextInterceptor
import com.example.streamingapp.domain.update.UpdateFailureReason
import com.example.streamingapp.domain.update.UpdateManifestException
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/** Fetches update metadata through the currently authenticated Android route. */
class AuthenticatedUpdateMetadataClient(
    private val apiBaseUrl: String,
    private val token: () -> String?,
    okHttpClient: OkHttpClient = OkHttpClient()
) {
    /**
     * Redirects are not followed, so a 3xx reply reaches readEnvelope as a non-200 code and fails
     * with NETWORK. The 15-second call timeout bounds the whole exchange, body included.
     */
    private val client = okHttpClient.newBuilder()
        .callTimeout(15, TimeUnit.SECONDS)
        .followRedirects(false)
        .followSslRedirects(false)
        .addInterceptor(ApiRoutingInterceptor())
        .addInterceptor(ApprovedCleartextInterceptor())
        .addNetworkInterceptor(ApprovedCleartextInterceptor())
        .build()

    suspend fun fetchEnvelope(): String = suspendCancellableCoroutine { continuation ->
        val actor = token() ?: throw UpdateManifestException(UpdateFailureReason.NETWORK)
        val request = Request.Builder()
            .url("${apiBaseUrl.trimEnd('/')}/app-release")
            .header("Authorization", "Bearer $actor")
            .header("X-Android-Release-Brand", "absolute-cinema")
            .get()
            .build()
        val call = client.newCall(request)
        // Cancelling the coroutine also cancels the in-flight HTTP call.
        continuation.invokeOnCancellation { call.cancel() }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, error: IOException) {
                continuation.resumeWithException(error)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    response.use { continuation.resume(readEnvelope(it, actor)) }
                } catch (error: Exception) {
                    continuation.resumeWithException(error)
                }
            }
        })
    }

    /** Reads the body with a size cap and rejects it if the signed-in token changed meanwhile. */
    @Throws(UpdateManifestException::class, IOException::class)
    private fun readEnvelope(response: Response, actor: String): String {
        if (response.code != 200 || token() != actor) throw UpdateManifestException(UpdateFailureReason.NETWORK)
        val body = response.body ?: throw UpdateManifestException(UpdateFailureReason.NETWORK)
        // contentLength is -1 when the length is unknown, so this early check only rejects bodies
        // that declare an oversize length; the loop below enforces the cap for streamed ones.
        if (body.contentLength() > MAX_UPDATE_RESPONSE_BYTES) {
            throw UpdateManifestException(UpdateFailureReason.INVALID_MANIFEST)
        }
        val output = ByteArrayOutputStream()
        body.byteStream().use { input ->
            val buffer = ByteArray(4096)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                // Example: with 63000 bytes already buffered, a 4096-byte read gives 67096 > 65536
                // and fails before anything is written.
                if (output.size() + read > MAX_UPDATE_RESPONSE_BYTES) throw UpdateManifestException(UpdateFailureReason.INVALID_MANIFEST)
                output.write(buffer, 0, read)
            }
        }
        if (token() != actor) throw UpdateManifestException(UpdateFailureReason.NETWORK)
        return output.toString(Charsets.UTF_8.name())
    }

    private companion object {
        const val MAX_UPDATE_RESPONSE_BYTES = 64 * 1024
    }
}
