/*
 * Binds a composable to an editorial layout session held in the current ViewModelStoreOwner and
 * exposes it as EditorialLayoutPages. The session is found by a key built from repository identity
 * and surface, built by a remembered factory, and loaded from an effect that reruns when identity,
 * surface or retry change.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel

import com.example.streamingapp.data.editorial.EditorialRepository

@Composable
fun rememberEditorialLayoutPages(
    repository: EditorialRepository,
    surface: String,
    retry: Int,
): EditorialLayoutPages {
    // One session per repository identity and surface.
    val key = "editorial-layout:${repository.identityKey}:$surface"
    // Remembered on the key's inputs so the factory captures the current identity and surface; the
    // store calls it only when no session exists under the key.
    val sessionFactory = remember(repository.identityKey, surface) {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Only EditorialLayoutSession can be built here; any other class fails.
                require(modelClass == EditorialLayoutSession::class.java)
                return EditorialLayoutSession(
                    identity = repository.identityKey,
                    surface = surface,
                ) as T
            }
        }
    }
    val owner = LocalViewModelStoreOwner.current ?: error(
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner",
    )
    val extras = when (owner) {
        is HasDefaultViewModelProviderFactory -> owner.defaultViewModelCreationExtras
        else -> CreationExtras.Empty
    }
    val session = viewModel<EditorialLayoutSession>(
        viewModelStoreOwner = owner,
        key = key,
        factory = sessionFactory,
        extras = extras,
    )

    // Changing retry alone reruns ensureLoaded with the new value.
    LaunchedEffect(repository.identityKey, surface, retry) {
        session.ensureLoaded(repository, retry)
    }

    val state = session.state
    // loadingMore is true while the session loads but its exposed state is not marked loading.
    return EditorialLayoutPages(
        state = state,
        loadingMore = session.loading && !session.state.loading,
        more = { session.load(repository, first = false) },
    )
}
