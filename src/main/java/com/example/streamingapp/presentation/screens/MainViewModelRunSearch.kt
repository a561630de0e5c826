/*
 * Runs a catalog search for one query and type. Results are written to state only if both the
 * query revision and the authentication revision still match. This way a slow, outdated request
 * cannot overwrite newer results or results from another session.
 */
package com.example.streamingapp.presentation.screens

import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.repository.CatalogSearchPage
import kotlinx.coroutines.flow.update

internal suspend fun MainViewModel.runSearch(
    query: String,
    type: String?,
    revision: Long,
    authentication: Long,
) {
    try {
        val cleanQuery = query.trim()
        // Queries shorter than two characters after trimming skip the repository: for example, " a
        // " becomes "a", which has length 1 and gives an empty page.
        val page = if (cleanQuery.length < 2) {
            CatalogSearchPage(emptyList())
        } else {
            repository.searchMoviePage(cleanQuery, type)
        }
        // Ignore results from a superseded query or session.
        if (revision == queryRevision && authentication == authenticationRevision) {
            mutableState.update {
                it.copy(
                    searchResults = page.items,
                    searchNextCursor = page.nextCursor,
                    error = null,
                )
            }
        }
    } catch (e: Exception) {
        // Errors from a stale query are dropped, and the earlier results stay in place.
        if (revision == queryRevision && authentication == authenticationRevision) {
            mutableState.update { current ->
                current.copy(
                    error = e.persianUserError(
                        "جست‌وجو انجام نشد؛ دوباره تلاش کنید.",
                    ),
                )
            }
        }
    }
}
