/*
 * Follows a voice message from recording to playback. VoiceRecordingController records into the
 * app cache's voice_messages folder while ChatConversationViewModel tracks the recording state.
 * The test writes a few bytes shaped like AAC output into the file and sends it. It then checks
 * that the upload removes the local file and that Reza's copy carries the duration and an address
 * serving the same bytes as audio/mp4. Finally it checks that a cancelled recording leaves the
 * folder empty.
 */
package com.example.streamingapp.presentation.chat

import android.Manifest
import android.app.Application
import com.example.streamingapp.domain.model.chat.ChatMessageType
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatVoiceTest {
    private val stub = ChatStub()
    private val sara = stub.Member("Sara")
    private val reza = stub.Member("Reza")

    @After fun stop() = stub.shutdown()

    private fun recordedFile(reference: String) = File(File(stub.context.cacheDir, "voice_messages"), reference.removePrefix("voice://"))

    @Test
    fun aVoiceMessageIsRecordedUploadedAndPlayedBackAndADiscardedOneIsDeleted() = runBlocking {
        // Recording needs RECORD_AUDIO, granted on the shadow application.
        shadowOf(stub.context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val chat = stub.directChat(sara, reza)
        val vm = ChatConversationViewModel(chat, sara.repository)
        awaitUntil("the conversation") { vm.state.value.details != null }

        val recorder = VoiceRecordingController(stub.context)
        assertTrue(recorder.start().isSuccess)
        vm.startVoiceRecording()
        assertTrue(vm.state.value.isRecordingVoice)
        // Lets the recording run long enough to have a duration before finishing.
        Thread.sleep(700)
        val recording = recorder.finish().getOrThrow()
        // Robolectric's MediaRecorder writes no audio: the bytes an AAC encoder would have written.
        val audio = byteArrayOf(0, 0, 0, 24) + "ftypM4A ".toByteArray() + ByteArray(32) { it.toByte() }
        // Written over the recorder's output file so the upload has bytes to send.
        recordedFile(recording.localReference).writeBytes(audio)

        vm.finishAndSendVoice(recording.localReference, recording.durationMs)
        awaitUntil("the voice message") { vm.state.value.details!!.messages.any { it.type == ChatMessageType.VOICE } }
        assertFalse(vm.state.value.isRecordingVoice)
        // The upload done, the recording is gone from the cache.
        assertFalse(recordedFile(recording.localReference).exists())

        // The other member's player streams it from the address the message carries.
        val heard = reza.repository.getChatDetails(chat).messages.single { it.type == ChatMessageType.VOICE }
        assertEquals(recording.durationMs, heard.voiceDurationMs)
        // Fetched as Reza, with his bearer token.
        val played = OkHttpClient().newCall(Request.Builder().url(heard.voiceUri!!).header("Authorization", "Bearer ${reza.token}").build()).execute()
        assertEquals("audio/mp4", played.header("Content-Type"))
        // The served bytes match those written, byte for byte.
        assertArrayEquals(audio, played.body!!.bytes())

        // A recording that is cancelled leaves no file behind.
        assertTrue(recorder.start().isSuccess)
        val directory = File(stub.context.cacheDir, "voice_messages")
        // Only the new recording's file is there, because the sent one was removed after upload.
        assertEquals(1, directory.listFiles()!!.size)
        recorder.cancel()
        vm.cancelVoiceRecording()
        // Both the controller and the view model are cancelled, and the folder ends empty.
        assertEquals(0, directory.listFiles()!!.size)
    }
}
