/*
 * Runs a three-step taste onboarding in a dialog: the user picks genres, then searches for and
 * ticks titles, then optionally picks groups, and the three selections go to onSubmit. While
 * checked is true, error is set or bootstrap is null, a status panel with a spinner or a retry
 * button shows in place of the steps. The step and the selections live in composable state. A
 * LaunchedEffect keyed on the trimmed query, a retry counter and the step runs the suspend search
 * and fills the results, searching and searchError values that the step-1 UI reads. Layout is
 * forced right-to-left, and no dismissal path works while saving is true.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalance
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.DarkMode
import androidx.compose.material.icons.outlined.Face
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.streamingapp.domain.discovery.OnboardingBootstrap
import com.example.streamingapp.domain.discovery.OnboardingTitle
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

/**
 * Shared palette: Lilac marks selection and primary actions, Muted is secondary text, Edge draws
 * borders and Ink fills the dialog surface.
 */
internal val Lilac = Color(0xFFD9ACFF)
internal val Muted = Color(0xFFB7B3C6)
internal val Edge = Color(0xFF4B435B)
internal val Ink = Color(0xFF171623)

// Group key, label and icon offered in the last step
internal val Groups = listOf(
    Triple("turkish", "ترکی", Icons.Outlined.DarkMode),
    Triple("korean", "کره\u200cای", Icons.Outlined.AccountBalance),
    Triple("anime", "انیمه", Icons.Outlined.Face),
    Triple("animation", "انیمیشن", Icons.Outlined.Movie),
    Triple("other", "سایر", Icons.Outlined.MoreHoriz)
)

/**
 * onSubmit receives genre keys, selected title ids and group keys, in that order. search is called
 * only from the effect below and may throw; any non-cancellation failure becomes the search error
 * row.
 */
@Composable
fun PersonalizationDialog(
    bootstrap: OnboardingBootstrap?,
    checked: Boolean,
    saving: Boolean,
    error: String?,
    dismissible: Boolean,
    onDismiss: () -> Unit,
    onRetry: () -> Unit,
    search: suspend (String) -> List<OnboardingTitle>,
    onSubmit: (List<String>, List<String>, List<String>) -> Unit
) {
    // Values above 1 fall into the when's else branch, so any step of 2 or more renders the groups
    // page.
    val step = rememberSaveable { mutableIntStateOf(0) } // 0 genres, 1 titles, 2 groups
    val selectedGenres = rememberSaveable { mutableStateOf(ArrayList<String>()) }
    val selectedGroups = rememberSaveable { mutableStateOf(ArrayList<String>()) }
    val titles = rememberSaveable { mutableStateOf(LinkedHashMap<String, OnboardingTitle>()) }
    val query = rememberSaveable { mutableStateOf("") }
    val results = remember { mutableStateOf<List<OnboardingTitle>>(emptyList()) }
    val searching = remember { mutableStateOf(false) }
    val searchError = remember { mutableStateOf(false) }
    val searchAttempt = remember { mutableIntStateOf(0) }
    val normalizedQuery = query.value.trim()

    LaunchedEffect(normalizedQuery, searchAttempt.intValue, step.intValue) {
        results.value = emptyList()
        searchError.value = false
        searching.value = step.intValue == 1 && normalizedQuery.length >= 2
        if (!searching.value) return@LaunchedEffect
        try {
            delay(300L)
            results.value = search(normalizedQuery)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            searchError.value = true
        } finally {
            searching.value = false
        }
    }

    val canDismiss = dismissible && !saving
    val shape = RoundedCornerShape(26.dp)

    Dialog(
        onDismissRequest = { if (canDismiss) onDismiss() },
        properties = DialogProperties(
            dismissOnBackPress = canDismiss,
            dismissOnClickOutside = canDismiss,
            usePlatformDefaultWidth = false
        )
    ) {
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            PersonalizationDialogContent(
                shape, error, step, checked, bootstrap, onRetry, query, normalizedQuery, saving,
                selectedGenres, titles, searching, searchError, searchAttempt, results, selectedGroups,
                canDismiss, onDismiss, onSubmit,
            )()
        }
    }
}

/**
 * A centered bold title with a muted subtitle under it. This is the shared header of all three
 * steps.
 */
@Composable
internal fun Question(title: String, subtitle: String) {
    Text(title, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    Text(subtitle, color = Muted, fontSize = 13.sp, modifier = Modifier.padding(bottom = 7.dp), textAlign = TextAlign.Center)
}

/**
 * A selectable group tile. It takes its colors and border from selected, and it ignores taps when
 * enabled is false.
 */
@Composable
internal fun TasteTile(
    label: String,
    icon: ImageVector,
    selected: Boolean,
    modifier: Modifier,
    enabled: Boolean,
    onClick: () -> Unit
) {
    Surface(
        onClick = onClick,
        modifier = modifier
            .heightIn(min = 58.dp)
            .semantics { this.selected = selected },
        enabled = enabled,
        shape = RoundedCornerShape(14.dp),
        color = if (selected) Color(0xFF523470) else Color(0xFF232130),
        border = BorderStroke(1.dp, if (selected) Lilac else Edge)
    ) {
        Box(Modifier.padding(6.dp)) {
            Column(
                Modifier.align(Alignment.Center),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(icon, null, Modifier.size(20.dp), tint = Lilac)
                Text(label, color = Color.White, fontSize = 12.sp, maxLines = 2, textAlign = TextAlign.Center)
            }
            // The check mark sits at TopStart, which becomes the top-right corner under the
            // dialog's right-to-left layout.
            if (selected) Icon(
                Icons.Outlined.CheckCircle,
                null,
                Modifier
                    .align(Alignment.TopStart)
                    .size(15.dp),
                tint = Lilac
            )
        }
    }
}
