/*
 * Gathers the navigation, update, network, access, auth and preference state needed to handle a
 * download selection into an object that serves as a (String) -> Unit callback. A screen can then
 * take a plain function while the captured dependencies stay fixed from construction.
 */
package com.example.streamingapp.presentation.navigation

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.media.StreamDownloadPreferenceStore
import com.example.streamingapp.data.update.AndroidNetworkAccessPolicy
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import com.example.streamingapp.domain.update.UpdateManifest
import com.example.streamingapp.presentation.screens.StreamingUiState

/**
 * identityKey is a plain String captured once. The State and MutableState fields are held by
 * reference, so their current values can differ from those at construction.
 */
class DownloadSelectionLambda(
    private val navController: NavHostController,
    private val identityKey: String,
    private val context: Context,
    private val mandatoryUpdate: State<UpdateManifest?>,
    private val mandatoryNoticeVisible: MutableState<Boolean>,
    private val networkAccess: State<AndroidNetworkAccessPolicy?>,
    private val mainState: State<StreamingUiState>,
    private val chatAccess: MutableState<ChatAccessPolicy>,
    private val authStore: AuthStore,
    private val preferenceStore: StreamDownloadPreferenceStore
) : (String) -> Unit {
    /**
     * Each call forwards every captured dependency, plus the selected value as id, to
     * onDownloadSelected. The class adds no logic of its own.
     */
    override fun invoke(value: String): Unit {
        onDownloadSelected(
            navController = navController,
            identityKey = identityKey,
            context = context,
            mandatoryUpdate = mandatoryUpdate,
            mandatoryNoticeVisible = mandatoryNoticeVisible,
            networkAccess = networkAccess,
            mainState = mainState,
            chatAccess = chatAccess,
            authStore = authStore,
            preferenceStore = preferenceStore,
            id = value
        )
    }
}
