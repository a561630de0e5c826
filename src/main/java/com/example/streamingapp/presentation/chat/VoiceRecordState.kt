/*
 * Voice recording phases, with STARTING and FINISHING as transitions around RECORDING.
 */
package com.example.streamingapp.presentation.chat

enum class VoiceRecordState { IDLE, STARTING, RECORDING, FINISHING }
