/*
 * Shared holder for the latest storage problem, exposed as a StateFlow for observers. check asks
 * DownloadDirectoryStore for a problem at the expected size, reports it together with the content
 * and title ids that hit it, and returns true only when none was found; dismiss clears the problem
 * but leaves the ids.
 */
package com.example.streamingapp.data.media

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object DownloadStorageGate {
    private val mutableProblem = MutableStateFlow<DownloadStorageProblem?>(null)
    @Volatile
    var onlineContentId: String = ""
        private set
    @Volatile
    var onlineTitleId: String = ""
        private set

    val problem: StateFlow<DownloadStorageProblem?> = mutableProblem.asStateFlow()

    fun dismiss() {
        mutableProblem.value = null
    }

    fun report(problem: DownloadStorageProblem, contentId: String = "", titleId: String = contentId) {
        onlineContentId = contentId
        onlineTitleId = titleId
        mutableProblem.value = problem
    }

    fun check(context: Context, expectedBytes: Long = 0L, contentId: String = "", titleId: String = contentId): Boolean {
        val problem = DownloadDirectoryStore(context).problem(expectedBytes)
        if (problem != null) report(problem, contentId, titleId)
        return problem == null
    }
}
