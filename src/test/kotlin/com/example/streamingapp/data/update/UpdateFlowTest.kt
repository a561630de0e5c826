/*
 * Drives the update path against a fresh stub. The manifest is fetched through the configured
 * origin with an authenticated client, a package is downloaded into a temporary folder, and
 * verification runs with an inspector that reports a different signer. The stub serves no real
 * update, so the test rewrites the manifest to point at a poster image it does serve, with that
 * image's size and SHA-256. Download and hash checks therefore pass, and only the signer check can
 * fail.
 */
package com.example.streamingapp.data.update

import com.example.streamingapp.domain.update.UpdateFailureReason
import com.example.streamingapp.domain.update.UpdateOriginRegistry
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import stubs.backend.StubBackend
import stubs.backend.User

class UpdateFlowTest {
    @get:Rule val folder = TemporaryFolder()
    private val stub = StubBackend().start()

    @After fun stop() = stub.shutdown()

    @Test
    fun manifestIsFetchedThePackageDownloadedAndAPackageWithoutThePinnedSignerRefused() = runBlocking {
        val user = User("u-update", "update@example.com", null, "secret-pass", "Update").also { stub.store.users[it.id] = it }
        val token = stub.store.newSession(user)
        // The app's update origin setting points at the stub's release host (read as BuildConfig loads).
        System.setProperty("streamingapp.updateOrigin", stub.releaseOrigin)
        val manifest = ConfiguredUpdateRepository(
            UpdateOriginRegistry(),
            AuthenticatedUpdateMetadataClient(stub.baseUrl, { token })::fetchEnvelope,
        ).fetchManifest()
        assertEquals("com.example.streamingapp", manifest.packageName)

        // The stub reports no update, so the package is a file it serves in ranges, under a manifest naming its size and hash.
        val name = "${stub.store.catalog.titles.first().id}-poster.png"
        val bytes = stub.store.catalog.posterPng(name)
        val release = manifest.copy(
            versionCode = 2,
            apkUrl = "${stub.store.origin}/media/images/$name",
            sizeBytes = bytes.size.toLong(),
            sha256 = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) },
        )
        val updates = folder.newFolder("updates")
        // availableBytes returns Long.MAX_VALUE, so free space cannot stop the download; the
        // progress callback is ignored.
        val partial = UpdateDownloader(OkHttpUpdateClient(), updates, InMemoryDownloadMetadataStore(), availableBytes = { Long.MAX_VALUE })
            .download(release) { _, _ -> }
        assertArrayEquals(bytes, partial.readBytes())

        val otherSigner = object : ApkPackageInspector {
            // The archive reports a 64-hex-character signer digest while the installed package
            // reports the pinned distribution certificate, and the verifier is expected to refuse
            // the mismatch.
            override fun inspectArchive(file: File) = ApkPackageInfo("com.example.streamingapp", 2, setOf("ab".repeat(32)))
            override fun inspectInstalled(packageName: String) =
                ApkPackageInfo(packageName, 1, setOf(UpdateSecurityConfig.DISTRIBUTION_CERTIFICATE_SHA256))
        }
        val refused = assertThrows(UpdateOperationException::class.java) {
            runBlocking { UpdateVerifier(otherSigner, updates).verifyAndFinalize(partial, release) }
        }
        assertEquals(UpdateFailureReason.SIGNATURE_MISMATCH, refused.reason)
        // After a refusal the downloaded file is gone, and no final file named from versionCode 2
        // exists.
        assertFalse(partial.exists())
        assertFalse(File(updates, "moviebox-update-2.apk").exists())
    }
}
