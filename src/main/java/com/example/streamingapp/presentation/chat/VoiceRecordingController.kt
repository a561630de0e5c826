package com.example.streamingapp.presentation.chat

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import java.io.File

/**
 * Clamped at zero so a clock that moved backwards yields 0 rather than a negative duration; start
 * 1000 and now 900 gives 0.
 */
fun recordingDurationMs(startedAtMs: Long, nowMs: Long): Long = (nowMs - startedAtMs).coerceAtLeast(0L)

class VoiceRecordingController(private val context: Context) {
    var state: VoiceRecordState = VoiceRecordState.IDLE
        private set

    private var recorder: MediaRecorder? = null
    private var outputFile: File? = null
    private var startedAtMs: Long = 0L

    val isRecording: Boolean
        get() = state == VoiceRecordState.RECORDING

    // Reads the wall clock on each access and is 0 whenever the state is not RECORDING.
    val elapsedMs: Long
        get() = if (isRecording) recordingDurationMs(startedAtMs, System.currentTimeMillis()) else 0L

    fun start(): Result<Unit> = runCatching {
        check(state == VoiceRecordState.IDLE) { "ضبط از قبل فعال است" }
        cancel()
        state = VoiceRecordState.STARTING
        val directory = File(context.cacheDir, VOICE_DIRECTORY).apply { mkdirs() }
        val file = File.createTempFile("voice-", ".m4a", directory)
        val nextRecorder = createRecorder(context)
        try {
            nextRecorder.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioEncodingBitRate(96_000)
                setAudioSamplingRate(44_100)
                setOutputFile(file)
                prepare()
                start()
            }
        } catch (error: Exception) {
            // Releasing and deleting here means a failed start leaves neither an open recorder nor
            // an empty file; rethrowing lets runCatching report the error.
            runCatching { nextRecorder.release() }
            file.delete()
            throw error
        }
        // The fields are set only after the recorder has started, so cancel() never sees a
        // half-configured recorder.
        outputFile = file
        recorder = nextRecorder
        startedAtMs = System.currentTimeMillis()
        state = VoiceRecordState.RECORDING
    }.onFailure { state = VoiceRecordState.IDLE }

    fun finish(): Result<VoiceRecordingResult> = runCatching {
        check(state == VoiceRecordState.RECORDING) { "ضبط فعالی وجود ندارد" }
        // Measured before stop(), so the time spent stopping is not counted.
        val duration = recordingDurationMs(startedAtMs, System.currentTimeMillis())
        state = VoiceRecordState.FINISHING
        val currentRecorder = checkNotNull(recorder) { "ضبط فعالی وجود ندارد" }
        val currentFile = checkNotNull(outputFile)
        try {
            currentRecorder.stop()
        } catch (error: RuntimeException) {
            // MediaRecorder.stop() throws when no valid audio was captured, so the unusable file
            // is dropped and the failure is returned.
            currentFile.delete()
            throw error
        } finally {
            // This block runs on both success and failure, so the recorder is always released and
            // the controller ends at IDLE.
            currentRecorder.release()
            recorder = null
            outputFile = null
            startedAtMs = 0L
            state = VoiceRecordState.IDLE
        }
        // Only the file name goes into the reference; resolveLocalFile rebuilds the path from the
        // voice directory.
        VoiceRecordingResult("voice://${currentFile.name}", duration)
    }.onFailure { state = VoiceRecordState.IDLE }

    fun cancel() {
        val currentRecorder = recorder
        val currentFile = outputFile
        currentRecorder?.let {
            // A stop failure is ignored because the file is deleted below anyway.
            runCatching { it.stop() }
            it.release()
        }
        recorder = null
        outputFile = null
        startedAtMs = 0L
        state = VoiceRecordState.IDLE
        currentFile?.delete()
    }

    fun dispose() = cancel()

    fun discard(localReference: String) {
        resolveLocalFile(context, localReference)?.delete()
    }

    companion object {
        /**
         * Returns a file URI string only when the reference maps to an existing regular file,
         * otherwise null.
         */
        fun resolveLocalReference(context: Context, reference: String): String? =
            resolveLocalFile(context, reference)?.takeIf(File::isFile)?.toURI()?.toString()

        // Only plain file names are accepted, so a reference cannot point outside the voice directory.
        private fun resolveLocalFile(context: Context, reference: String): File? {
            val name = reference.takeIf { it.startsWith("voice://") }
                ?.removePrefix("voice://")
                ?.takeUnless { it.contains('/') || it.contains('\\') }
                ?: return null
            return File(File(context.cacheDir, VOICE_DIRECTORY), name)
        }

        /**
         * API 31 and later use the Context constructor; older versions only offer the deprecated
         * no-argument one.
         */
        private fun createRecorder(context: Context): MediaRecorder =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
    }
}

private const val VOICE_DIRECTORY = "voice_messages"
