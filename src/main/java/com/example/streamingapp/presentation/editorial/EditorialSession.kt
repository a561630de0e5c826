/*
 * Builds the EditorialRepository for whoever is signed in and rebuilds it when the sign-in
 * changes. The identity key and token are held in Compose state and refreshed by a listener on the
 * streaming_auth preferences. The session key derived from them keys the remembered repository, so
 * a new user or token yields a new repository with fresh API clients and cache.
 */
package com.example.streamingapp.presentation.editorial

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.PlaylistCategoryCache
import com.example.streamingapp.data.editorial.editorialSessionKey
import com.example.streamingapp.data.remote.NetworkModule

@Composable
fun rememberEditorialRepository(
    authStore: AuthStore,
    enabled: Boolean = true,
): EditorialRepository {
    val context = LocalContext.current.applicationContext
    val prefs = remember(context) {
        context.getSharedPreferences("streaming_auth", Context.MODE_PRIVATE)
    }
    val sessionIdentity = remember(authStore) {
        mutableStateOf(authStore.identityKey() to authStore.getToken())
    }

    // Reading the pair again right after registering picks up any change made between the initial
    // remember and the listener going live.
    DisposableEffect(prefs, authStore) {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "user_id" || key == "token") {
                sessionIdentity.value = authStore.identityKey() to authStore.getToken()
            }
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        sessionIdentity.value = authStore.identityKey() to authStore.getToken()
        onDispose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    val (userId, token) = sessionIdentity.value
    val sessionKey = editorialSessionKey(userId, token)
    // The API lambdas capture the token read in this composition. A later token change alters the
    // session key and replaces the whole repository, while currentIdentity reads authStore
    // afresh on each call. Toggling enabled also builds a new repository, since it is part of the
    // key.
    return remember(sessionKey, enabled) {
        EditorialRepository(
            api = NetworkModule.createEditorialApi { token },
            identityKey = sessionKey,
            authenticated = !token.isNullOrBlank(),
            categoryApi = NetworkModule.createEditorialCategoryApi { token },
            socialApi = NetworkModule.createEditorialSocialApi { token },
            savedPlaylistApi = NetworkModule.createSavedPlaylistApi { token },
            peopleApi = NetworkModule.createPeopleDiscoveryApi { token },
            homeHeroApi = NetworkModule.createHomeHeroApi { token },
            categoryCache = PlaylistCategoryCache(context),
            currentIdentity = {
                editorialSessionKey(
                    identity = authStore.identityKey(),
                    token = authStore.getToken(),
                )
            },
        )
    }
}
