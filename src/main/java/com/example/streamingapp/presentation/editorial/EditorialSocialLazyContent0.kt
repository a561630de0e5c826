/*
 * Provides a function object that fills a LazyListScope by handing its captured callbacks, both
 * repositories, the coroutine scope and the shared mutable states to
 * editorialSocialPeopleListContent. The list scope is passed last. The states are star-projected
 * MutableState, so this class neither reads nor writes them. Ownership stays with whoever created
 * them and with the called function. Each invoke delegates again, so one instance can serve
 * wherever a LazyListScope lambda is expected.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import kotlinx.coroutines.CoroutineScope

internal class EditorialSocialLazyContent0(
    private val onBack: () -> Unit,
    private val isLoading: MutableState<*>,
    private val onProfile: (String) -> Unit,
    private val peopleRepository: PeopleDiscoveryRepository,
    private val editorialRepository: EditorialRepository,
    private val onSignIn: () -> Unit,
    private val coroutineScope: CoroutineScope,
    private val comments: MutableState<*>,
    private val error: MutableState<*>,
    private val likingComments: MutableState<*>,
    private val replyTo: MutableState<*>,
    private val uid: String,
    private val selected: MutableState<*>,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        // The argument order must match the called function's parameter order. Several of these
        // parameters share the type MutableState<*>, so swapping two of them would still compile
        // but would hand the wrong state to the list.
        editorialSocialPeopleListContent(
            onBack,
            isLoading,
            onProfile,
            peopleRepository,
            editorialRepository,
            onSignIn,
            coroutineScope,
            comments,
            error,
            likingComments,
            replyTo,
            uid,
            selected,
            listScope,
        )
    }
}
