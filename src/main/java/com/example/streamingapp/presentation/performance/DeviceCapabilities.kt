/*
 * Holds device hardware and accessibility traits as plain values with no logic.
 */
package com.example.streamingapp.presentation.performance

data class DeviceCapabilities(
    val cpuCores: Int,
    val ramMb: Long,
    val openGlEsVersion: Int,
    val androidSdk: Int,
    val refreshRateHz: Float,
    val lowRamDevice: Boolean,
    val reducedMotion: Boolean
)
