/*
 * Resolves an episode's playable source and starts its download, showing a short toast when any
 * step fails. It fetches the episode details and drops the result if the signed-in identity
 * changed in the meantime. It then picks the requested quality and passes the item, the parent
 * movie ID and the shared screen states to downloadSource. When a download starts in offline HLS
 * mode, it also turns on save-while-playing.
 */
package com.example.streamingapp.presentation.navigation

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.media.CatalogDownloadMode
import com.example.streamingapp.data.media.StreamDownloadPreferenceStore
import com.example.streamingapp.data.media.catalogDownloadMode
import com.example.streamingapp.data.update.AndroidNetworkAccessPolicy
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.update.UpdateManifest
import com.example.streamingapp.presentation.details.MovieDetailsUiState
import com.example.streamingapp.presentation.screens.StreamingUiState
import java.util.concurrent.CancellationException

suspend fun loadEpisodeDownload(
    repository: MovieRepository,
    episodeId: String,
    actor: String,
    authStore: AuthStore,
    index: Int,
    movieId: String,
    context: Context,
    displayedRichDetails: State<MovieDetailsUiState>,
    navController: NavHostController,
    mainState: State<StreamingUiState>,
    mandatoryUpdate: State<UpdateManifest?>,
    mandatoryNoticeVisible: MutableState<Boolean>,
    networkAccess: State<AndroidNetworkAccessPolicy>,
    chatAccess: MutableState<ChatAccessPolicy?>,
    streamDownloadPreferenceStore: StreamDownloadPreferenceStore,
    saveWhilePlaying: MutableState<Boolean>
) {
    try {
        val details = repository.getTitleDetails(episodeId)
        // actor is compared after the fetch, so a result that arrives after an account switch is
        // ignored silently, with no download and no toast.
        if (actor != authStore.identityKey()) {
            return
        }
        // index counts only qualities with a non-blank stream URL: with qualities [blank, A, B],
        // index 1 picks B. An out-of-range index throws, and the generic catch turns that into the
        // toast.
        val quality = details.qualities
            .filter { it.streamUrl.isNotBlank() }
            .getOrNull(index) ?: error("Episode source unavailable")
        // Prefer the title shown on the details screen over the episode's own title.
        val title = displayedRichDetails.value.details?.movie?.title ?: details.movie.title
        val started = downloadSource(
            navController = navController,
            context = context,
            mainState = mainState,
            mandatoryUpdate = mandatoryUpdate,
            mandatoryNoticeVisible = mandatoryNoticeVisible,
            networkAccess = networkAccess,
            chatAccess = chatAccess,
            authStore = authStore,
            streamDownloadPreferenceStore = streamDownloadPreferenceStore,
            parentId = movieId,
            item = details.movie.copy(title = title),
            quality = quality
        )
        // started is false when downloadSource did not begin a download. Save-while-playing is
        // enabled only for a started offline HLS download.
        if (started && catalogDownloadMode(quality) == CatalogDownloadMode.OFFLINE_HLS) {
            saveWhilePlaying.value = true
        }
    } catch (exception: CancellationException) {
        // Cancellation is rethrown before the generic catch, so a cancelled coroutine stops
        // instead of showing the failure toast.
        throw exception
    } catch (_: Exception) {
        Toast.makeText(
            context,
            "لینک دانلود قسمت دریافت نشد؛ دوباره تلاش کنید",
            Toast.LENGTH_SHORT
        ).show()
    }
}
