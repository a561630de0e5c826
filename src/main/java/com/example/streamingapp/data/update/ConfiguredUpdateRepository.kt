/*
 * Turns the fetched envelope text into a validated UpdateManifest and maps every failure to an
 * UpdateManifestException with a reason.
 */
package com.example.streamingapp.data.update

import com.example.streamingapp.domain.update.UpdateFailureReason
import com.example.streamingapp.domain.update.UpdateManifest
import com.example.streamingapp.domain.update.UpdateManifestException
import com.example.streamingapp.domain.update.UpdateManifestParser
import com.example.streamingapp.domain.update.UpdateOriginRegistry
import com.example.streamingapp.domain.update.UpdateRepository
import com.google.gson.JsonParser
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Fetches the update envelope, checks its origin configuration against the registry and parses the
 * manifest with the registry's policy.
 */
class ConfiguredUpdateRepository(
    private val registry: UpdateOriginRegistry,
    private val fetchEnvelope: suspend () -> String,
    private val onNetworkAccessPolicy: (AndroidNetworkAccessPolicy) -> Unit = {},
) : UpdateRepository {
    override suspend fun fetchManifest(): UpdateManifest = try {
        val root = JsonParser.parseString(fetchEnvelope()).asJsonObject
        val configuration = parseUpdateOriginConfiguration(root.getAsJsonObject("configuration"))
        // The configuration is rejected only when the registry neither accepts it nor reports it
        // as current, so resending the current configuration still passes.
        if (!registry.accept(configuration) && !registry.isCurrent(configuration)) {
            throw UpdateManifestException(UpdateFailureReason.UNTRUSTED_ORIGIN)
        }
        val manifest = root.getAsJsonObject("manifest") ?: throw UpdateManifestException(UpdateFailureReason.INVALID_MANIFEST)
        // The network policy callback runs only after the manifest parses; a missing networkPolicy
        // object yields all default flags.
        UpdateManifestParser(registry.policy())
            .parse(manifest.toString())
            .also { onNetworkAccessPolicy(root.getAsJsonObject("networkPolicy").toNetworkAccessPolicy()) }
    } catch (error: CancellationException) {
        // Cancellation is rethrown first so it is never wrapped as a manifest failure.
        throw error
    } catch (error: UpdateManifestException) {
        throw error
    } catch (error: IOException) {
        // Transport errors, such as the IOException passed to the fetch's onFailure, become
        // NETWORK.
        throw UpdateManifestException(UpdateFailureReason.NETWORK, error)
    } catch (error: Exception) {
        // Anything else, such as malformed JSON or a field that is not an object, becomes
        // INVALID_MANIFEST.
        throw UpdateManifestException(UpdateFailureReason.INVALID_MANIFEST, error)
    }
}
