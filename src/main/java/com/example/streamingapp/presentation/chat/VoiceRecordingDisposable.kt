/*
 * Tears down chat screen work on disposal by releasing the recorder, then having the view model
 * cancel recording, stop realtime sync and mark the thread hidden.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.runtime.DisposableEffectResult

class VoiceRecordingDisposable(
    private val recorder: VoiceRecordingController,
    private val viewModel: ChatConversationViewModel
) : DisposableEffectResult {
    override fun dispose() {
        recorder.dispose()
        viewModel.cancelVoiceRecording()
        viewModel.stopRealtimeSync()
        viewModel.setThreadVisible(false)
    }
}
