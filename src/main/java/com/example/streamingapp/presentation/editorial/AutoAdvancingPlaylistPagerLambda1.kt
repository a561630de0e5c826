/*
 * Holds a fixed set of pager arguments and, when invoked with a Composer and an integer flag
 * value, passes every stored value unchanged, followed by that composer and flag, to
 * restartAutoAdvancingPlaylistPagerEarly.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.unit.Dp

/**
 * Each field is set once by the constructor and never reassigned, so repeated invoke calls always
 * forward identical values.
 */
class AutoAdvancingPlaylistPagerLambda1(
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
    /**
     * Only the composer and flags differ between calls; everything else comes from the stored
     * fields.
     */
    override fun invoke(composer: Composer, flags: Int) {
        restartAutoAdvancingPlaylistPagerEarly(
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
