/*
 * Queues downloads for a season's episodes in episode-number order. Each episode's details are
 * fetched, preferredSeasonDownloadIndex picks a quality, and downloadSource receives it. A failed
 * episode counts as skipped instead of ending the batch, while coroutine cancellation is always
 * rethrown. A long toast reports the totals.
 */
package com.example.streamingapp.presentation.navigation

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.media.DownloadStorageGate
import com.example.streamingapp.data.media.StreamDownloadPreferenceStore
import com.example.streamingapp.data.media.preferredSeasonDownloadIndex
import com.example.streamingapp.data.update.AndroidNetworkAccessPolicy
import com.example.streamingapp.domain.model.SeriesSeason
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.update.UpdateManifest
import com.example.streamingapp.presentation.screens.StreamingUiState
import java.util.concurrent.CancellationException

internal suspend fun queueSeasonEpisodeDownloads(
    season: SeriesSeason,
    actor: String,
    authStore: AuthStore,
    movieRepo: MovieRepository,
    movieId: String,
    seriesName: String?,
    context: Context,
    navController: NavHostController,
    mainState: State<StreamingUiState>,
    mandatoryUpdate: State<UpdateManifest?>,
    mandatoryNoticeVisible: MutableState<Boolean>,
    networkAccess: State<AndroidNetworkAccessPolicy>,
    chatAccess: MutableState<ChatAccessPolicy>,
    streamDownloadPreferenceStore: StreamDownloadPreferenceStore
) {
    var queued = 0
    var skipped = 0
    for (episode in season.episodes.sortedBy { it.episodeNumber }) {
        // Checking actor on every episode ends the batch once the signed-in identity changes; the
        // return also skips the summary toast.
        if (actor != authStore.identityKey()) return
        val details = try {
            movieRepo.getTitleDetails(episode.id)
        } catch (e: CancellationException) {
            // Cancellation is caught before the generic Exception so cancelling the coroutine
            // stops the batch instead of counting as a skip.
            throw e
        } catch (e: Exception) {
            skipped++
            continue
        }
        // An episode the catalogue does not return counts as skipped.
        if (details == null) {
            skipped++
            continue
        }
        val quality = try {
            if (actor != authStore.identityKey()) return
            val qualityIndex = preferredSeasonDownloadIndex(details.qualities)
            // A null index means no offered quality was chosen, which the check below counts as
            // skipped.
            if (qualityIndex != null) details.qualities[qualityIndex] else null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            skipped++
            continue
        }
        if (quality == null) {
            skipped++
            continue
        }
        try {
            // Every episode is filed under the series movieId, using a copy of the episode's movie
            // retitled with seriesName when non-null and stamped with the season and episode
            // numbers.
            val downloadQueued = downloadSource(
                navController = navController,
                context = context,
                uiState = mainState,
                manifestState = mandatoryUpdate,
                updatePromptState = mandatoryNoticeVisible,
                policyState = networkAccess,
                chatPolicyState = chatAccess,
                authStore = authStore,
                preferenceStore = streamDownloadPreferenceStore,
                parentId = movieId,
                movie = details.movie.copy(
                    title = seriesName ?: details.movie.title,
                    seasonNumber = season.seasonNumber,
                    episodeNumber = episode.episodeNumber
                ),
                quality = quality
            )
            if (downloadQueued) queued++ else {
                // A refusal while DownloadStorageGate reports a problem breaks out without
                // counting that episode. For example, with five episodes where the third meets the
                // problem, the toast shows 2 queued and no skipped clause.
                if (DownloadStorageGate.problem.value != null) break
                skipped++
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            skipped++
        }
    }
    // The skipped clause is appended only when skipped is above zero.
    Toast.makeText(
        context,
        "$queued قسمت به دانلودها اضافه شد" + if (skipped > 0) "؛ $skipped قسمت در دسترس نبود" else "",
        Toast.LENGTH_LONG
    ).show()
}
