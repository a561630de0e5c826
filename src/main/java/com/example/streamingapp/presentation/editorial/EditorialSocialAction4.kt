/*
 * Provides a zero-argument callback that passes its captured states, the repository, the sign-in
 * callback, the scope and one EditorialContent to handleEditorialContentRequest. The function then
 * runs with exactly these values.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.MutableState
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialRepository
import kotlinx.coroutines.CoroutineScope

internal class EditorialSocialAction4(
    private val isLoading: MutableState<*>,
    private val editorialRepository: EditorialRepository,
    private val onSignIn: () -> Unit,
    private val coroutineScope: CoroutineScope,
    private val comments: MutableState<*>,
    private val error: MutableState<*>,
    private val content: EditorialContent,
) : () -> Unit {
    override fun invoke() {
        // The states are star-projected here, so any type checking of them happens in the callee.
        handleEditorialContentRequest(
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
