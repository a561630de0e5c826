/*
 * Builds the frame of the personalization dialog: a full-screen box anchors a bordered sheet to
 * the bottom, and everything inside the sheet is handed to PersonalizationDialogSurfaceContent.
 * Plain values are fixed for each instance. The MutableState holders are shared with whoever
 * created this, so writes made inside the sheet show up wherever those holders are read.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.discovery.OnboardingBootstrap
import com.example.streamingapp.domain.discovery.OnboardingTitle

private class PersonalizationDialogContent(
    private val shape: RoundedCornerShape,
    private val error: String,
    private val step: MutableIntState,
    private val checked: Boolean,
    private val bootstrap: OnboardingBootstrap,
    private val onRetry: () -> Unit,
    private val query: MutableState<String>,
    private val term: String,
    private val saving: Boolean,
    private val genres: MutableState<ArrayList<String>>,
    private val choices: MutableState<LinkedHashMap<String, OnboardingTitle>>,
    private val searching: MutableState<Boolean>,
    private val searchError: MutableState<Boolean>,
    private val searchAttempt: MutableIntState,
    private val results: MutableState<List<OnboardingTitle>>,
    private val groups: MutableState<ArrayList<String>>,
    private val canDismiss: Boolean,
    private val onDismiss: () -> Unit,
    private val onSubmit: (List<String>, List<String>, List<String>) -> Unit
) : @Composable (Composer, Int) -> Unit {
    @Composable
    override fun invoke(composer: Composer, changed: Int) {
        // Bottom-center alignment pins the sheet to the lower edge, and the 12 dp padding leaves a
        // gap on every side.
        Box(Modifier.fillMaxSize().padding(horizontal = 12.dp, vertical = 12.dp), contentAlignment = Alignment.BottomCenter) {
            // widthIn comes before fillMaxWidth, so the sheet fills the width but stops at 520 dp.
            // A 400 dp screen gives a 376 dp sheet after padding, and an 800 dp screen gives a
            // centred 520 dp sheet. The height is 83% of the padded box.
            Surface(Modifier.widthIn(max = 520.dp).fillMaxWidth().fillMaxHeight(.83f), shape = shape, color = Ink, contentColor = Color.White, border = BorderStroke(1.dp, Edge)) {
                // Arguments are passed by position, so their order must match the callee. Because
                // genres and groups share a type, as do searching and searchError, swapping either
                // pair would still compile.
                PersonalizationDialogSurfaceContent(error, step, checked, bootstrap, onRetry, query, term, saving, genres, choices, searching, searchError, searchAttempt, results, groups, canDismiss, onDismiss, onSubmit)
            }
        }
    }
}
