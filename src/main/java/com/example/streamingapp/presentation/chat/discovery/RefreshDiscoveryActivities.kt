/*
 * Reloads one activity feed scope, "public", "following" or "editorial", and writes the merged
 * pages into the view model's state. Each call carries a revision number, and results from an
 * outdated call are discarded. On success the scope's dirty mark and section error are cleared,
 * and its hasMore flag is updated. On failure a section error is recorded, and the scope's list is
 * emptied only for 401, 403 or 404.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.PeopleFilters
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update
import retrofit2.HttpException

internal suspend fun PeopleDiscoveryViewModel.refreshDiscoveryActivities(pages: Int, requestRevision: Long, scope: String) {
    try {
        // Pages 1 through pages are fetched one after another. Only "public" sends the current
        // filters; other scopes get default PeopleFilters. If pages is 0, result is empty.
        val result = buildList { for (page in 1..pages) add(repository.getDiscoveryActivity(scope,page,if(scope=="public")mutableState.value.filters else PeopleFilters())) }
        // A newer refresh changes activityRevision, so this stale result must not overwrite
        // fresher state.
        if (requestRevision != activityRevision) return
        // distinctBy keeps the first occurrence, so an activityUid returned on both page 1 and
        // page 2 keeps its page 1 entry.
        val mergedActivity = result
            .flatMap { page -> page.data }
            .distinctBy { activity -> activity.activityUid }
        dirtyActivityScopes.remove(scope)
        // hasMore is read from the last fetched page only, and a missing pagination counts as
        // false.
        mutableState.update { current ->
            current.copy(
                publicActivity = if (scope == "public") mergedActivity else current.publicActivity,
                followingActivity = if (scope == "following") mergedActivity else current.followingActivity,
                editorialActivity = if (scope == "editorial") mergedActivity else current.editorialActivity,
                activityHasMore = current.activityHasMore + (scope to (result.lastOrNull()?.pagination?.hasMore == true)),
                sectionErrors = (current.sectionErrors - "${scope}_activity")
            )
        }
    } catch (throwable: Exception) {
        // Rethrowing keeps coroutine cancellation from being reported as a load error.
        if (throwable is CancellationException) throw throwable
        if (requestRevision != activityRevision) return
        // For these codes the scope's list is cleared. Other errors keep the previous list but
        // still show the message.
        val isKnownBackendGap = throwable is HttpException && throwable.code() in setOf(401, 403, 404)
        mutableState.update { current ->
            current.copy(
                publicActivity = if (isKnownBackendGap && scope == "public") emptyList() else current.publicActivity,
                followingActivity = if (isKnownBackendGap && scope == "following") emptyList() else current.followingActivity,
                editorialActivity = if (isKnownBackendGap && scope == "editorial") emptyList() else current.editorialActivity,
                sectionErrors = current.sectionErrors + ("${scope}_activity" to "فعالیت‌ها به‌روز نشد")
            )
        }
    }
}
