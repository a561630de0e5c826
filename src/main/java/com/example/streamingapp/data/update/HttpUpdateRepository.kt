/*
 * Downloads the update manifest from the trust policy's URL on the IO dispatcher and passes its
 * text to the parser. A response must be a 200 with a body of at most 64 KiB. The size is checked
 * against the declared length and again while reading, because the declared length may be absent.
 * Every failure leaves as an UpdateManifestException: size problems as INVALID_MANIFEST,
 * everything else as NETWORK.
 */
package com.example.streamingapp.data.update

import com.example.streamingapp.domain.update.UpdateFailureReason
import com.example.streamingapp.domain.update.UpdateManifest
import com.example.streamingapp.domain.update.UpdateManifestException
import com.example.streamingapp.domain.update.UpdateManifestParser
import com.example.streamingapp.domain.update.UpdateRepository
import com.example.streamingapp.domain.update.UpdateTrustPolicy

import java.io.ByteArrayOutputStream
import java.io.InputStream

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The default client follows no redirects, so a 3xx answer fails the status check below.
 */
class HttpUpdateRepository(
    private val trustPolicy: UpdateTrustPolicy,
    private val parser: UpdateManifestParser,
    private val client: OkHttpClient = OkHttpClient.Builder()
        .followRedirects(false)
        .followSslRedirects(false)
        .build(),
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : UpdateRepository {
    override suspend fun fetchManifest(): UpdateManifest = withContext(ioDispatcher) {
        try {
            val request = Request.Builder()
                .url(trustPolicy.manifestUrl)
                .get()
                .build()
            // use closes the response on every exit, including the throws inside it.
            client.newCall(request).execute().use { response ->
                if (response.code != 200) {
                    throw UpdateManifestException(UpdateFailureReason.NETWORK)
                }
                val body = response.body ?: throw UpdateManifestException(UpdateFailureReason.NETWORK)
                // OkHttp reports -1 for an unknown length, which passes here and leaves
                // readBounded to enforce the limit.
                if (body.contentLength() > MAX_MANIFEST_BYTES) {
                    throw UpdateManifestException(UpdateFailureReason.INVALID_MANIFEST)
                }
                parser.parse(readBounded(body.byteStream()))
            }
        } catch (e: UpdateManifestException) {
            // Rethrown as is, so parser and size errors keep their own reason instead of becoming
            // NETWORK.
            throw e
        } catch (e: Exception) {
            throw UpdateManifestException(UpdateFailureReason.NETWORK, e)
        }
    }

    private fun readBounded(input: InputStream): String {
        val buffer = ByteArrayOutputStream()
        val chunk = ByteArray(4096)
        var total = 0
        while (true) {
            val read = input.read(chunk)
            if (read < 0) break
            total += read
            // Counting before writing stops a 70,000-byte body on the read that passes 65,536, and
            // that chunk is never buffered.
            if (total > MAX_MANIFEST_BYTES) {
                throw UpdateManifestException(UpdateFailureReason.INVALID_MANIFEST)
            }
            buffer.write(chunk, 0, read)
        }
        return buffer.toString(Charsets.UTF_8.name())
    }

    private companion object {
        const val MAX_MANIFEST_BYTES = 64 * 1024
    }
}
