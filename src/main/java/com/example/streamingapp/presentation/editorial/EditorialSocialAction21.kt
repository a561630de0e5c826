/*
 * Provides a zero-argument callback that forwards the captured loading, comments and error states,
 * the repository, the sign-in callback, the scope and one EditorialContent to
 * handleEditorialContentAction. That function does all of the work.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.MutableState
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialRepository
import kotlinx.coroutines.CoroutineScope

internal class EditorialSocialAction21(
    private val isLoading: MutableState<*>,
    private val editorialRepository: EditorialRepository,
    private val onSignIn: () -> Unit,
    private val coroutineScope: CoroutineScope,
    private val comments: MutableState<*>,
    private val error: MutableState<*>,
    private val content: EditorialContent,
) : () -> Unit {
    override fun invoke() {
        // The content is fixed when this object is built, so each instance always acts on the same
        // item.
        handleEditorialContentAction(
            isLoading,
            editorialRepository,
            onSignIn,
            coroutineScope,
            comments,
            error,
            content,
        )
    }
}
