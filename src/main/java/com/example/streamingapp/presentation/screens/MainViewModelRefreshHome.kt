/*
 * Refreshes home content for one authentication revision: it marks a refresh in progress, clears
 * the error, then delegates to loadHomeContent. A failed load shows an error message, unless the
 * session changed or ended in the meantime. Cancellation is always rethrown.
 */
package com.example.streamingapp.presentation.screens

import java.util.concurrent.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update
import retrofit2.HttpException

private suspend fun MainViewModel.refreshHome(authentication: Long) {
    // Skip when the session changed or the user is no longer logged in.
    if (authentication != authenticationRevision || !state.value.isLoggedIn) return
    mutableState.update {
        it.copy(
            isRefreshingHome = true,
            errorMessage = null,
        )
    }
    try {
        // coroutineScope makes any children started by loadHomeContent finish or fail inside this
        // try.
        coroutineScope { loadHomeContent(authentication) }
    } catch (e: CancellationException) {
        // Rethrown so that cancellation is not shown to the user as a load error.
        throw e
    } catch (e: Exception) {
        // A stale session leaves the state untouched; otherwise HTTP 401 picks the session
        // message, and anything else picks the generic one.
        if (authentication != authenticationRevision || !state.value.isLoggedIn) return
        mutableState.update { current ->
            current.copy(
                isRefreshingHome = false,
                errorMessage = if ((e as? HttpException)?.code() == 401) {
                    "نشست شما معتبر نیست؛ دوباره وارد حساب شوید."
                } else {
                    "دریافت اطلاعات خانه ناموفق بود؛ دوباره تلاش کنید."
                },
            )
        }
    }
}
