/*
 * Shows a scrollable list of EditorialSocialPerson entries for one uid, filled by
 * editorialLikersSheetLoad and rendered by editorialLikersSheetContent. The list, cursor, more,
 * busy, selection and error live in MutableState holders that both helpers share by reference. A
 * LaunchedEffect runs the first load, and the content also gets a coroutine scope for work started
 * from the list. The small functions at the end read or set those holders.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.EditorialSocialPerson
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository

@Composable
private fun EditorialLikersSheet(
    uid: String,
    repository: EditorialRepository,
    peopleRepository: PeopleDiscoveryRepository,
    onDismiss: () -> Unit,
    onPersonClick: (String) -> Unit,
    onRetry: () -> Unit,
) {
    // Each holder is keyed on uid and repository, so switching either starts from an empty list
    // instead of mixing people from two sources.
    val items = remember(uid, repository) { mutableStateOf<List<EditorialSocialPerson>>(emptyList()) }
    val cursor = remember(uid, repository) { mutableStateOf<String?>(null) }
    // Starts true with busy false, before any load has set them.
    val more = remember(uid, repository) { mutableStateOf(true) }
    val busy = remember(uid, repository) { mutableStateOf(false) }
    val selectedUid = remember(uid, repository) { mutableStateOf<String?>(null) }
    val error = remember(uid, repository) { mutableStateOf<String?>(null) }
    // This scope is tied to the composition, so work launched through it is cancelled when the
    // sheet leaves.
    val coroutineScope = rememberCoroutineScope()

    // Uses the same keys as the holders, so a restart always writes into the freshly reset state.
    LaunchedEffect(uid, repository) {
        editorialLikersSheetLoad(repository, uid, busy, more, error, cursor, items)
    }

    LazyColumn(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(max = LocalConfiguration.current.screenHeightDp.dp * 0.7f),
        contentPadding = PaddingValues(
            horizontal = 12.dp,
            vertical = 4.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(7.dp),
        content =
            (editorialLikersSheetContent(
                onRetry = onRetry,
                items = items,
                onPersonClick = onPersonClick,
                peopleRepository = peopleRepository,
                repository = repository,
                onDismiss = onDismiss,
                coroutineScope = coroutineScope,
                selectedUid = selectedUid,
                error = error,
                more = more,
                busy = busy,
                uid = uid,
                cursor = cursor,
            )),
    )
}

/**
 * Reading value during composition or in a snapshot subscribes the reader to later changes.
 */
private fun EditorialLikersSheetItems(state: MutableState<List<EditorialSocialPerson>>) = state.value

private fun EditorialLikersSheetCursor(state: MutableState<String?>) = state.value

private fun EditorialLikersSheetBusy(state: MutableState<Boolean>) = state.value

/**
 * Writing value triggers recomposition of readers.
 */
private fun EditorialLikersSheetSetBusy(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun EditorialLikersSheetMore(state: MutableState<Boolean>) = state.value

private fun EditorialLikersSheetSetMore(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun EditorialLikersSheetSelected(state: MutableState<String?>) = state.value

private fun EditorialLikersSheetError(state: MutableState<String?>) = state.value
