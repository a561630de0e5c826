/*
 * Suspend callable that shows the mandatory notice by setting the shared visibility flag to true;
 * it never hides it.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class MandatoryNoticeReveal(
    private val mandatoryNoticeVisible: MutableState<Boolean>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        mandatoryNoticeVisible.value = true
    }
}
