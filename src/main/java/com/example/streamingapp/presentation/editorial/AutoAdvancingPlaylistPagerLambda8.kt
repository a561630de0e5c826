/*
 * Stores the same argument set as AutoAdvancingPlaylistPagerLambda1 but, when invoked with a
 * Composer and an integer flag value, forwards them to restartAutoAdvancingPlaylistPager rather
 * than the Early variant.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.unit.Dp

/**
 * Fields are read-only and set only here, so every invocation repeats the call with the same
 * captured inputs.
 */
class AutoAdvancingPlaylistPagerLambda8(
    private val keys: List<String>,
    private val title: String,
    private val spacing: Dp?,
    private val subtitle: String,
    private val contentDescription: String,
    private val autoAdvance: Boolean,
    private val wrap: Boolean,
    private val enabled: Boolean,
    private val intervalMs: Long,
    private val pageFraction: Float,
    private val onPlaylistPress: (Boolean) -> Unit,
    private val content: @Composable (Int, Boolean, String?) -> Unit,
    private val changed: Int,
    private val changed1: Int,
    private val changed2: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, flags: Int) {
        // The argument order must match the target's parameter order exactly, with composer and
        // flags last.
        restartAutoAdvancingPlaylistPager(
            keys,
            title,
            spacing,
            subtitle,
            contentDescription,
            autoAdvance,
            wrap,
            enabled,
            intervalMs,
            pageFraction,
            onPlaylistPress,
            content,
            changed,
            changed1,
            changed2,
            composer,
            flags,
        )
    }
}
