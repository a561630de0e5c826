/*
 * Starts an in-app download of one quality of a title. It first re-fetches the title details, then
 * confirms the signed-in identity still equals actor and that storage has room, and only then
 * enqueues the job and shows a toast. Any failure other than cancellation ends in one failure
 * toast.
 */
package com.example.streamingapp.presentation.navigation

import android.content.Context
import android.widget.Toast
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.media.CatalogDownloadMode
import com.example.streamingapp.data.media.catalogDownloadMode
import com.example.streamingapp.data.media.DownloadStorageGate
import com.example.streamingapp.data.media.MovieBoxStreamDownloads
import com.example.streamingapp.data.repository.NetworkMovieRepository
import java.util.concurrent.CancellationException

private suspend fun downloadMovieIfAllowed(
    authStore: AuthStore,
    context: Context,
    movieId: String,
    actor: String,
    logicalUrl: String,
) {
    try {
        val repo = NetworkMovieRepository(authStore, context)
        val details = repo.getTitleDetails(movieId)
        // The details fetch suspends, so the account may have changed in the meantime; on a
        // mismatch the function returns without any toast.
        if (authStore.identityKey() != actor) return
        val m = details.movie
        // The quality is matched by its download URL. With no match, the size falls back to 0, the
        // label, container and subtitles to empty values, and offline HLS is off.
        val quality = details.qualities.firstOrNull { it.downloadUrl == logicalUrl }
        val needBytes = quality?.sizeBytes ?: 0L
        // When the storage gate refuses, the call ends here without a toast.
        if (!DownloadStorageGate.check(context, needBytes, m.id, movieId)) return
        // Both the requested movieId and the fetched canonical id are passed, since the two may
        // differ.
        MovieBoxStreamDownloads.enqueue(
            context = context,
            account = actor,
            movieId = movieId,
            canonicalMovieId = m.id,
            title = m.title,
            qualityLabel = quality?.quality.orEmpty(),
            sourceUrl = logicalUrl,
            offlineHls = quality != null && catalogDownloadMode(quality) == CatalogDownloadMode.OFFLINE_HLS,
            0L,
            thumbnailUrl = m.posterUrl,
            seasonNumber = m.seasonNumber,
            episodeNumber = m.episodeNumber,
            durationSeconds = m.durationSeconds,
            enforceBudget = true,
            downloadContainer = quality?.downloadContainer ?: quality?.container.orEmpty(),
            expectedSizeBytes = quality?.sizeBytes ?: 0L,
            offlineSubtitles = quality?.downloadSubtitles.orEmpty(),
        )
        // Reached only after enqueue returns without throwing.
        Toast.makeText(
            context,
            "دانلود داخلی آغاز شد؛ وضعیت در بخش دانلودهاست",
            Toast.LENGTH_SHORT,
        ).show()
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        Toast.makeText(context, "شروع دانلود ممکن نشد؛ دوباره تلاش کنید", Toast.LENGTH_SHORT).show()
    }
}
