/*
 * Accepts or rejects one follow request through the repository, then folds the outcome into the
 * view model's state: success drops the request and sets a message, failure sets an error.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.core.errors.persianUserError
import kotlinx.coroutines.flow.update

internal suspend fun reviewFollowRequestState(
    accept: Boolean,
    model: PeopleDiscoveryViewModel,
    followUid: String
) {
    // A thrown repository error becomes a failed Result, so the state update below still runs.
    val result = runCatching {
        if (accept) model.repository.acceptFollowRequest(followUid) else model.repository.rejectFollowRequest(followUid)
    }
    model.mutableState.update {
        result.fold(
            onSuccess = { _ ->
                it.copy(
                    incomingFollowRequests = it.incomingFollowRequests.filterNot { request ->
                        request.followRequestUid == followUid
                    },
                    socialActionMessage = if (accept) "درخواست دنبال‌کردن پذیرفته شد" else "درخواست دنبال‌کردن رد شد"
                )
            },
            onFailure = { error ->
                it.copy(error = error.persianUserError("بررسی درخواست دنبال‌کردن انجام نشد"))
            }
        )
    }
}
