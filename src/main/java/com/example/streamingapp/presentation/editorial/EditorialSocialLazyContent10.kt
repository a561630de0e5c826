/*
 * Provides a function object that fills a LazyListScope by forwarding its captured callbacks, the
 * editorial repository, the coroutine scope and the shared states, including showReplies, to
 * editorialSocialListContent. The list scope is passed last. The states are star-projected and are
 * never touched here.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.example.streamingapp.data.editorial.EditorialRepository
import kotlinx.coroutines.CoroutineScope

internal class EditorialSocialLazyContent10(
    private val error: MutableState<*>,
    private val onProfile: (String) -> Unit,
    private val editorialRepository: EditorialRepository,
    private val onSignIn: () -> Unit,
    private val likingComments: MutableState<*>,
    private val coroutineScope: CoroutineScope,
    private val uid: String,
    private val comments: MutableState<*>,
    private val replyTo: MutableState<*>,
    private val isLoading: MutableState<*>,
    private val showReplies: MutableState<*>,
    private val selected: MutableState<*>,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        // The arguments are positional and many share the type MutableState<*>, so their order
        // must follow the callee exactly or states will be silently mixed up.
        editorialSocialListContent(
            error,
            onProfile,
            editorialRepository,
            onSignIn,
            likingComments,
            coroutineScope,
            uid,
            comments,
            replyTo,
            isLoading,
            showReplies,
            selected,
            listScope,
        )
    }
}
