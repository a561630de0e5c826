/*
 * Connects a chat screen's keyboard, back-press, picker, voice-permission and lifecycle handling
 * to a ChatConversationViewModel and to Compose state holders, with small accessors reading and
 * writing those MutableState values. attachImeListener installs a window-insets animation callback
 * and a global-layout listener that share the pending-anchor, anchor and has-scrolled states.
 * Whenever keyboard visibility flips, onGlobalLayout records a scroll anchor from the list layout.
 * observeLifecycle ties realtime sync, thread visibility and recording cancellation to resume and
 * pause. Both attach helpers return a DisposableEffectResult that undoes their registrations, so
 * they are meant to be called inside a DisposableEffect.
 */
package com.example.streamingapp.presentation.chat

import android.view.View
import android.view.ViewTreeObserver
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private fun readFlag5(state: MutableState<Boolean>): Boolean = state.value
private fun setFlag6(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlag13(state: MutableState<Boolean>): Boolean = state.value
private fun setFlag14(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readTriple16(state: MutableState<Triple<Int, Int, Int>?>): Triple<Int, Int, Int>? = state.value

private fun readTriple19(state: MutableState<Triple<Int, Int, Int>?>): Triple<Int, Int, Int>? = state.value
private fun readFlag22(state: MutableState<Boolean>): Boolean = state.value
private fun setFlag23(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// When the keyboard visibility changes, remembers the last message item (index,
// distance from the viewport end, size) as the scroll anchor.
private fun onGlobalLayout(
    view: View,
    listState: LazyListState,
    imeVisibleState: MutableState<Boolean>,
    hasScrolledState: MutableState<Boolean>,
    pendingAnchorState: MutableState<Triple<Int, Int, Int>?>,
    anchorState: MutableState<Triple<Int, Int, Int>?>
) {
    val root = ViewCompat.getRootWindowInsets(view)
    // When the root insets are null, as for a view not attached to a window, the keyboard counts
    // as hidden.
    val imeVisible = root?.isVisible(WindowInsetsCompat.Type.ime()) == true
    // Returning early here limits the work to one run per visibility flip rather than every layout
    // pass; imeVisibleState is only updated at the very end, after this check.
    if (imeVisible == readFlag13(imeVisibleState)) return
    val layout = listState.layoutInfo
    // The anchor skips the "older-messages" row, keys starting with "date-" and items whose key is
    // not a String, and it is null when none remain. For example, viewport end 2000, item offset
    // 1500 and size 300 give Triple(index, 200, 300), where 200 is the gap below the item.
    val anchor = layout.visibleItemsInfo.lastOrNull { item ->
        val key = item.key as? String
        key != null && key != "older-messages" && !key.startsWith("date-")
    }?.let { item ->
        Triple(item.index, layout.viewportEndOffset - item.offset - item.size, item.size)
    }
    // An anchor is stored only while hasScrolled is false, and a pending anchor wins over the
    // freshly measured one. Setting hasScrolled to true afterwards stops later flips from
    // replacing it.
    if (!readFlag22(hasScrolledState)) {
        setTriple17(anchorState, readTriple19(pendingAnchorState) ?: anchor)
    }
    setFlag23(hasScrolledState, true)
    setFlag14(imeVisibleState, imeVisible)
}

private fun readFlag34(state: MutableState<Boolean>): Boolean = state.value
private fun setFlag35(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlag37(state: MutableState<Boolean>): Boolean = state.value
private fun setFlag38(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readText40(state: MutableState<String>): String = state.value
private fun readText43(state: MutableState<String>): String = state.value
private fun readStringSet46(state: MutableState<Set<String>>): Set<String> = state.value
private fun readFlag51(state: MutableState<Boolean>): Boolean = state.value
private fun setFlag52(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun onRecordingPermissionResult(
    viewModel: ChatConversationViewModel,
    pendingState: MutableState<Boolean>,
    granted: Boolean
) {
    // The pending flag mirrors the grant result. A denial also cancels any voice recording. The
    // duration is reset to zero in both cases, and one of two info messages is reported.
    setFlag52(pendingState, granted)
    if (!granted) viewModel.cancelVoiceRecording()
    viewModel.updateRecordingDuration(0L)
    viewModel.reportInfo(
        if (granted) "\u0645\u062c\u0648\u0632 \u0645\u06cc\u06a9\u0631\u0648\u0641\u0646 \u0641\u0639\u0627\u0644 \u0634\u062f\u061b \u0628\u0631\u0627\u06cc \u0636\u0628\u0637 \u062f\u0648\u0628\u0627\u0631\u0647 \u0646\u06af\u0647 \u062f\u0627\u0631\u06cc\u062f."
        else "\u0628\u0631\u0627\u06cc \u0636\u0628\u0637 \u067e\u06cc\u0627\u0645 \u0635\u0648\u062a\u06cc \u0628\u0627\u06cc\u062f \u0645\u062c\u0648\u0632 \u0645\u06cc\u06a9\u0631\u0648\u0641\u0646 \u0631\u0627 \u0628\u062f\u0647\u06cc\u062f."
    )
}

private fun onBackPressed(
    viewModel: ChatConversationViewModel,
    onBack: () -> Unit,
    messageActionState: MutableState<Boolean>,
    messageDeleteState: MutableState<Boolean>,
    uiState: State<ChatConversationUiState>
) {
    // The branch order sets precedence: the action flag is cleared first, then the delete flag,
    // then the profile image is closed, then the info page. onBack runs only when none of these is
    // open, so each press closes a single layer.
    when {
        readFlag37(messageActionState) -> setFlag38(messageActionState, false)
        readFlag34(messageDeleteState) -> setFlag35(messageDeleteState, false)
        readUiState7(uiState).isProfileImageOpen -> viewModel.closeProfileImage()
        readUiState7(uiState).currentPage == ChatConversationPage.INFO -> viewModel.closeInfo()
        else -> onBack()
    }
}

private fun onPickerDismissed(
    viewModel: ChatConversationViewModel,
    pickerOpenedState: MutableState<Boolean>
) {
    // Both pickers are closed whichever one was open, and the picker-opened flag is cleared.
    setFlag6(pickerOpenedState, false)
    viewModel.closeTitlePicker()
    viewModel.closeMoviePicker()
}

private fun onPickerConfirm(
    viewModel: ChatConversationViewModel,
    pickerOpenedState: MutableState<Boolean>,
    uiState: State<ChatConversationUiState>
) {
    // Confirming sets the flag to true and closes the title picker when it has a uid, otherwise
    // the movie picker.
    setFlag6(pickerOpenedState, true)
    if (readUiState7(uiState).titlePicker.uid != null) viewModel.closeTitlePicker() else viewModel.closeMoviePicker()
}

private fun onPlaylistRequested(
    viewModel: ChatConversationViewModel,
    pickerOpenedState: MutableState<Boolean>
) {
    // Both pickers are closed before the playlist picker opens, so the flag is cleared just as on
    // a dismissal.
    setFlag6(pickerOpenedState, false)
    viewModel.closeMoviePicker()
    viewModel.closeTitlePicker()
    viewModel.openPlaylistPicker()
}

private fun attachImeListener(
    view: View,
    listState: LazyListState,
    pendingAnchorState: MutableState<Triple<Int, Int, Int>?>,
    anchorState: MutableState<Triple<Int, Int, Int>?>,
    hasScrolledState: MutableState<Boolean>,
    imeVisibleState: MutableState<Boolean>,
    onDisposable: DisposableEffectScope
): DisposableEffectResult {
    ViewCompat.setWindowInsetsAnimationCallback(
        view,
        ImeAnimationCallback(
            listState = listState,

            pendingImeAnchorState = pendingAnchorState,
            imeAnchorState = anchorState,
            hasScrolledForImeState = hasScrolledState
        )
    )
    // The same listener instance must be kept for removal in onDispose, because
    // removeOnGlobalLayoutListener needs the identical object.
    val listener = ViewTreeObserver.OnGlobalLayoutListener {
        onGlobalLayout(view, listState, imeVisibleState, hasScrolledState, pendingAnchorState, anchorState)
    }
    view.viewTreeObserver.addOnGlobalLayoutListener(listener)
    return onDisposable.onDispose {
        // Passing null clears the insets animation callback, so it cannot outlive the effect.
        ViewCompat.setWindowInsetsAnimationCallback(view, null)
        view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }
}

private fun observeLifecycle(
    lifecycleOwner: LifecycleOwner,
    viewModel: ChatConversationViewModel,
    voiceRecordingController: VoiceRecordingController,

    statusVisibleState: State<Boolean>,
    onDisposable: DisposableEffectScope
): DisposableEffectResult {
    // ON_RESUME sets thread visibility from the status state and starts sync. ON_PAUSE hides the
    // thread, stops sync and cancels recording in both the controller and the view model. Other
    // events are ignored.
    val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                viewModel.setThreadVisible(readFlag58(statusVisibleState))
                viewModel.startRealtimeSync()
            }
            Lifecycle.Event.ON_PAUSE -> {
                viewModel.setThreadVisible(false)
                viewModel.stopRealtimeSync()
                voiceRecordingController.cancel()
                viewModel.cancelVoiceRecording()
            }
            else -> Unit
        }
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) viewModel.startRealtimeSync()
    return onDisposable.onDispose {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
