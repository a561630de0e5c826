/*
 * Wraps CinematicBackButton so the privacy settings top bar gets a back icon that calls onBack.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.runtime.Composable

import com.example.streamingapp.presentation.components.CinematicBackButton

/**
 * دکمهٔ برگشت در `navigationIcon` نوار بالای صفحهٔ تنظیمات حریم خصوصی.
 */
@Composable
internal fun PrivacySettingsBackButton(
    onBack: () -> Unit
) {
    CinematicBackButton(onBack)
}
