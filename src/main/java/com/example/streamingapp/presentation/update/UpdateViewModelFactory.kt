/*
 * Builds the whole update stack from the application context whenever the provider asks for a
 * ViewModel. One origin registry is shared by the repository, the download HTTP client and the
 * ViewModel, so an accepted configuration reroutes both metadata and transfers. One state store
 * serves both the downloader and the coordinator. One updates directory goes to the downloader,
 * the verifier and the ViewModel's file check, so all three agree on where APKs live.
 */
package com.example.streamingapp.presentation.update

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.example.streamingapp.BuildConfig
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.data.update.AndroidApkPackageInspector
import com.example.streamingapp.data.update.AndroidNetworkAccessPolicy
import com.example.streamingapp.data.update.AndroidUpdateInstaller
import com.example.streamingapp.data.update.AuthenticatedUpdateMetadataClient
import com.example.streamingapp.data.update.ConfiguredUpdateRepository
import com.example.streamingapp.data.update.OkHttpUpdateClient
import com.example.streamingapp.data.update.OriginRoutedUpdateHttpClient
import com.example.streamingapp.data.update.PreferencesUpdateStateStore
import com.example.streamingapp.data.update.UpdateDownloader
import com.example.streamingapp.data.update.UpdateVerifier
import com.example.streamingapp.data.update.preferencesUpdateOriginRegistry

import java.io.File

import kotlinx.coroutines.flow.MutableStateFlow

class UpdateViewModelFactory(
    private val context: Context,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val app = context.applicationContext
        val originRegistry = preferencesUpdateOriginRegistry(app)
        val authStore = AuthStore(app)
        val stateStore = PreferencesUpdateStateStore(app)
        // In app-private internal storage; changing it here moves downloads, verification and the
        // file-location check together.
        val updateDirectory = File(app.filesDir, "updates")
        // The token is passed as a function rather than a value, so the client can read the
        // current token when it makes a request.
        val metadataClient = AuthenticatedUpdateMetadataClient(
            apiBaseUrl = NetworkModule.deriveChatBaseUrl(BuildConfig.UPDATE_API_BASE_URL),
            token = authStore::getToken,
        )
        // The repository's trailing lambda writes each new policy into this flow, and the same
        // instance is handed to the ViewModel, which exposes it to the UI.
        val networkAccessPolicy = MutableStateFlow(AndroidNetworkAccessPolicy())
        val repository = ConfiguredUpdateRepository(
            originRegistry,
            metadataClient::fetchEnvelope,
        ) { policy -> networkAccessPolicy.value = policy }
        val downloader = UpdateDownloader(
            httpClient = OriginRoutedUpdateHttpClient(OkHttpUpdateClient(), originRegistry),
            updateDirectory = updateDirectory,
            metadataStore = stateStore,
        )
        return UpdateViewModel(
            repository,
            downloader,
            UpdateVerifier(AndroidApkPackageInspector(app), updateDirectory),
            stateStore,
            AndroidUpdateInstaller(app),
            updateDirectory,
            originRegistry,
            networkAccessPolicy,
        ) as T
    }
}
