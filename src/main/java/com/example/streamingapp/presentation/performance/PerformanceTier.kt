/*
 * Turns measured device hardware and the system animation setting into a motion policy, and
 * provides it to Compose. detectMotionPolicy gathers DeviceCapabilities, classifyPerformanceTier
 * reduces them to a tier, motionPolicyFor maps the tier to fixed settings, and
 * AdaptivePerformanceProvider publishes the result through LocalMotionPolicy for the content below
 * it.
 */
package com.example.streamingapp.presentation.performance

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Fallback policy seen by composables with no provider above them: no transitions and no artwork
 * loading.
 */
val LocalMotionPolicy = staticCompositionLocalOf {
    MotionPolicy(
        tier = PerformanceTier.LOW,
        durationScale = 0f,
        blurEnabled = false,
        parallaxEnabled = false
    )
}

/**
 * Each tier maps to one fixed policy, so callers comparing policies can rely on the tier alone.
 */
fun motionPolicyFor(tier: PerformanceTier): MotionPolicy = when (tier) {
    PerformanceTier.HIGH -> MotionPolicy(
        tier = tier,
        durationScale = 1f,
        blurEnabled = true,
        parallaxEnabled = true,
        parallaxIntensity = 1f
    )

    PerformanceTier.MEDIUM -> MotionPolicy(
        tier = tier,
        durationScale = 0.65f,
        blurEnabled = false,
        parallaxEnabled = true,
        parallaxIntensity = 0.35f
    )

    PerformanceTier.LOW -> MotionPolicy(
        tier = tier,
        durationScale = 0f,
        blurEnabled = false,
        parallaxEnabled = false,
        parallaxIntensity = 0f
    )
}

/**
 * Any single constraint forces LOW, while HIGH needs every condition at once. For example, 8
 * cores, 8000 MB, GLES 3.2, SDK 33 at 60 Hz is MEDIUM, because the refresh rate is below 90. The
 * GLES limits use reqGlEsVersion packing, with the major version in the upper 16 bits.
 */
fun classifyPerformanceTier(capabilities: DeviceCapabilities): PerformanceTier {
    val constrained = capabilities.lowRamDevice ||
        capabilities.reducedMotion ||
        capabilities.androidSdk < 28 ||
        capabilities.ramMb < 3_000L ||
        capabilities.cpuCores < 4 ||
        capabilities.openGlEsVersion < 0x00030000
    if (constrained) return PerformanceTier.LOW

    val high = capabilities.ramMb >= 6_000L &&
        capabilities.cpuCores >= 8 &&
        capabilities.openGlEsVersion >= 0x00030001 &&
        capabilities.androidSdk >= Build.VERSION_CODES.S &&
        capabilities.refreshRateHz >= 90f
    return if (high) PerformanceTier.HIGH else PerformanceTier.MEDIUM
}

fun detectMotionPolicy(context: Context): MotionPolicy {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val memoryInfo = ActivityManager.MemoryInfo().also(activityManager::getMemoryInfo)
    // Only an animator scale of exactly 0 counts as reduced motion, and a failed read is treated
    // as motion allowed.
    val reducedMotion = runCatching {
        Settings.Global.getFloat(
            context.contentResolver,
            Settings.Global.ANIMATOR_DURATION_SCALE,
            1f
        ) == 0f
    }.getOrDefault(false)
    // On R and later only an Activity context yields a display, so any other context falls back to
    // 60 Hz.
    val refreshRate = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        (context as? Activity)?.display?.refreshRate ?: 60f
    } else {
        @Suppress("DEPRECATION")
        (context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)
            ?.defaultDisplay?.refreshRate ?: 60f
    }
    // totalMem is in bytes, so 4 GiB becomes ramMb 4096.
    val capabilities = DeviceCapabilities(
        cpuCores = Runtime.getRuntime().availableProcessors(),
        ramMb = memoryInfo.totalMem / (1024 * 1024),
        openGlEsVersion = activityManager.deviceConfigurationInfo.reqGlEsVersion,
        androidSdk = Build.VERSION.SDK_INT,
        refreshRateHz = refreshRate,
        lowRamDevice = activityManager.isLowRamDevice,
        reducedMotion = reducedMotion
    )
    val policy = motionPolicyFor(classifyPerformanceTier(capabilities))
    // A device rated LOW for hardware reasons keeps a baseline motion scale of 0.55. A device
    // where the user turned animations off stays fully static.
    return if (!reducedMotion && policy.tier == PerformanceTier.LOW) {
        policy.copy(navigationDurationScale = 0.55f)
    } else {
        policy
    }
}

@Composable
fun AdaptivePerformanceProvider(
    context: Context,
    content: @Composable () -> Unit
) {
    // Detection runs once per context instance and is repeated only when a different context is
    // passed.
    val policy = remember(context) { detectMotionPolicy(context) }
    CompositionLocalProvider(LocalMotionPolicy provides policy, content = content)
}

/**
 * Three performance tiers, with ordinal running from HIGH at 0 to LOW at 2.
 */
enum class PerformanceTier { HIGH, MEDIUM, LOW }
