/*
 * Builds the Compose UI for mood discovery and taste onboarding: a summary card that opens the
 * mood editor, the mood editor bottom sheet, and a three-step onboarding sheet for genres, titles
 * and runtime. The card and the editor read a shared DiscoveryUiState. The editor changes it only
 * through DiscoveryViewModel calls such as applyMood and setMoodFilter, and it closes itself when
 * moodAppliedRevision rises. The onboarding sheet keeps its choices in local remembered state and
 * hands them out in a single onSubmit call. While saving is true, it blocks every way of
 * dismissing the sheet.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.discovery.MoodChoices
import com.example.streamingapp.domain.discovery.OnboardingBootstrap
import com.example.streamingapp.domain.discovery.OnboardingSelectionPolicy
import com.example.streamingapp.domain.model.CatalogFilterOptions
import com.example.streamingapp.domain.model.Category
import com.example.streamingapp.presentation.components.CinematicBackButton
import com.example.streamingapp.presentation.performance.LocalMotionPolicy
import com.example.streamingapp.presentation.screens.AdvancedCatalogFilterDialog
import com.example.streamingapp.presentation.theme.CinematicPalette
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.example.streamingapp.domain.discovery.MoodChoice
import com.example.streamingapp.domain.discovery.OnboardingGenre
import com.example.streamingapp.domain.discovery.OnboardingTitle
import com.example.streamingapp.domain.model.CatalogFilter
import kotlin.math.roundToInt

/**
 * The badge count and subtitle follow how many mood dimensions are selected, but the tiles never
 * select anything themselves; every tile just calls onOpen.
 */
@Composable
fun MoodMixEntry(
    state: DiscoveryUiState,
    onOpen: () -> Unit,
    onClear: () -> Unit
) {
    // When the motion policy disables motion, the orb jumps straight to its target scale with snap
    // instead of springing.
    val normalMotion = LocalMotionPolicy.current.motionEnabled
    // The target is 1.08 as soon as at least one dimension is selected and 1 when none are. For
    // example, going from 0 to 2 moods animates 1 to 1.08, while going from 2 to 3 keeps the
    // target at 1.08, so nothing animates.
    val scale by animateFloatAsState(
        targetValue = if (state.moodDimensions.isEmpty()) 1f else 1.08f,
        animationSpec = if (normalMotion) spring(dampingRatio = 0.8f, stiffness = 650f) else snap(),
        label = "mood_mix_orb"
    )
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).testTag("mood-mix-entry"),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = CinematicPalette.surface),
        border = BorderStroke(1.dp, CinematicPalette.outline)
    ) {
        Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Scaling in graphicsLayer only changes drawing, so the box keeps its 44dp layout
                // size and the text beside it does not shift while the orb animates.
                Box(
                    Modifier.size(44.dp).clip(CircleShape).graphicsLayer { alpha = 0.95f; scaleX = scale; scaleY = scale },
                    contentAlignment = Alignment.Center
                ) {
                    Canvas(Modifier.matchParentSize()) {
                        drawCircle(Brush.radialGradient(listOf(Color(0xFFE55CA8), Color(0xFF6750C8))))
                    }
                    // Shows the glyph when nothing is selected and the count otherwise, for
                    // example "3" for three dimensions.
                    Text(if (state.moodDimensions.isEmpty()) "☻" else state.moodDimensions.size.toString(), color = Color.White)
                }
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text("حال‌وهوای امروز شما چطور است؟", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    Text(
                        if (state.moodDimensions.isEmpty()) "با انتخاب حال‌وهوا، پیشنهادهای بهتری دریافت کنید"
                        else "${state.moodDimensions.size} حس انتخاب شده",
                        color = CinematicPalette.textSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // The clear action exists only while there is a selection to clear.
                if (state.moodDimensions.isNotEmpty()) TextButton(onClear) {}
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // The five tiles are a fixed list, not built from MoodChoices, and weight(1f)
                // gives each one an equal share of the row width.
                listOf("🔥" to "هیجان‌انگیز", "🌿" to "آرامش‌بخش", "❤" to "احساسی", "🧠" to "فکربرانگیز", "🙂" to "کمدی").forEach { (emoji, label) ->
                    Surface(
                        onClick = onOpen,
                        modifier = Modifier.weight(1f).height(78.dp),
                        shape = RoundedCornerShape(13.dp),
                        color = CinematicPalette.elevated,
                        border = BorderStroke(1.dp, CinematicPalette.outline)
                    ) { MoodTileContent(emoji, label) }
                }
            }
        }
    }
}

/**
 * The sheet stays open across recompositions and decides by itself when to close, by watching
 * moodAppliedRevision.
 */
@Composable
fun MoodEditorSheet(
    state: DiscoveryUiState,
    viewModel: DiscoveryViewModel,
    catalogFilterOptions: CatalogFilterOptions,
    catalogCategories: List<Category>,
    onSearchPeople: (String) -> Unit,
    onDismiss: () -> Unit
) {
    var filterDialogOpen by remember { mutableStateOf(false) }
    var prompt by remember { mutableStateOf("") }
    // Keyed on viewModel, so the refresh runs once when the sheet enters composition and again
    // only if a different view model is passed in.
    LaunchedEffect(viewModel) { viewModel.refreshMoodDescriptionCapability() }
    // Remembered without keys, this keeps the revision seen at first composition for the sheet's
    // whole lifetime. If the sheet opens at revision 4 and an apply raises it to 5, then 5 > 4 and
    // the sheet closes; an apply that finished before the sheet opened does not close it.
    val appliedRevision = remember { state.moodAppliedRevision }
    // Close the sheet once a newer mood selection has been applied.
    LaunchedEffect(state.moodAppliedRevision) {
        if (state.moodAppliedRevision > appliedRevision) onDismiss()
    }
    // Swipe and scrim dismissals are ignored while moodApplying is true, so the sheet cannot close
    // in the middle of an apply.
    ModalBottomSheet(
        onDismissRequest = { if (!state.moodApplying) onDismiss() },
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        shape = RoundedCornerShape(topStart = 26.dp, topEnd = 26.dp),
        containerColor = CinematicPalette.surface
    ) {
        // The height is capped at 90% of the screen, and the LazyColumn's weight(1f) takes
        // whatever space is left, so the apply button stays pinned below the scrolling list.
        Column(Modifier.fillMaxWidth().fillMaxHeight(0.9f).navigationBarsPadding()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("کشف با حال‌وهوا", Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
                IconButton(onDismiss, enabled = !state.moodApplying) {}
            }
            LazyColumn(Modifier.weight(1f).fillMaxWidth(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                item { MoodEditorHeader(state) }
                // Choices are laid out three per row, and the last row may be shorter. chunked
                // never yields an empty chunk, so first() always has an element, and the key stays
                // stable as long as the order of MoodChoices.all does.
                items(MoodChoices.all.chunked(3), key = { "choices-${it.first().id}" }) { row ->
                    MoodChoiceRow(row, state, viewModel)
                }
                // The hint appears only when exactly four dimensions are selected.
                if (state.moodDimensions.size == 4) item { MutualExclusionHint() }
                // Intensity rows follow the order of MoodChoices.all, not the order of selection,
                // and a selected id missing from MoodChoices.all gets no row.
                items(MoodChoices.all.filter { it.id in state.moodDimensions }, key = { "intensity-${it.id}" }) { choice ->
                    MoodIntensityRow(choice, state, viewModel)
                }
                // The prompt is remembered in this composable rather than inside the item, because
                // lazy items lose their remembered state when they scroll out of composition.
                if (state.moodDescriptionEnabled) item(key = "mood-description") {
                    MoodDescriptionField(state, viewModel, prompt) { prompt = it }
                }
                item { MoodAdvancedFilterButton(state) { filterDialogOpen = true } }
            }
            // The button needs at least one dimension and no apply in flight, which keeps
            // applyMood from being started twice at once.
            Button(
                onClick = viewModel::applyMood,
                modifier = Modifier.fillMaxWidth().padding(16.dp).height(54.dp).testTag("apply-mood"),
                enabled = state.moodDimensions.isNotEmpty() && !state.moodApplying,
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = CinematicPalette.accent)
            ) { ApplyMoodLabel(state) }
        }
    }
    // The dialog starts from state.moodFilter. Only onApply sends a filter to the view model;
    // dismissing the dialog drops any edits.
    if (filterDialogOpen) {
        AdvancedCatalogFilterDialog(
            initialFilter = state.moodFilter,
            options = catalogFilterOptions,
            initialCategories = catalogCategories,
            onDismiss = { filterDialogOpen = false },
            onApply = { viewModel.setMoodFilter(it); filterDialogOpen = false },
            onSearchTags = { _, _ -> },
            onSearchPeople = onSearchPeople,
            title = "پیشنهادهای حال‌وهوا",
            description = "فیلتر پیشنهادهای حال‌وهوا",
            showSortOptions = false,
            showResultCount = false
        )
    }
}

/**
 * Choices go out only through onSubmit; the sheet itself never persists anything.
 */
@Composable
fun OnboardingTasteSheet(
    bootstrap: OnboardingBootstrap,
    saving: Boolean,
    onDismiss: () -> Unit,
    onSubmit: (
        genreIds: List<String>,
        titleIds: List<String>,
        runtimePreference: String,
        skipTitles: Boolean,
        skipAll: Boolean
    ) -> Unit
) {
    // Step 0 is genres, 1 is titles and 2 is runtime. The value stays within 0..2 because Next
    // increments only below 2 and Back decrements only above 0.
    var step by remember { mutableIntStateOf(0) }
    var selectedGenres by remember { mutableStateOf(emptySet<String>()) }
    var selectedTitles by remember { mutableStateOf(emptySet<String>()) }
    // The default matches one of the three runtime chip values, so one chip is always shown as
    // selected.
    var runtime by remember { mutableStateOf("no_preference") }
    // The sheet state captures confirmValueChange once, so reading saving through
    // rememberUpdatedState lets that lambda see the current value instead of the one from first
    // composition.
    val currentSaving by rememberUpdatedState(saving)
    // Any move to Hidden is refused while saving; every other sheet transition is allowed.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = false,
        confirmValueChange = { target ->
            target != SheetValue.Hidden || !currentSaving
        }
    )
    val scope = rememberCoroutineScope()
    // Bring the sheet back if it started hiding while a save is running.
    LaunchedEffect(saving) {
        // Launching show in the outer scope keeps it running even if saving changes again and this
        // effect restarts.
        if (saving && sheetState.targetValue == SheetValue.Hidden) {
            scope.launch { sheetState.show() }
        }
    }
    // The back press is also disabled during a save, so all three dismissal paths (swipe, scrim
    // and back) are covered.
    ModalBottomSheet(
        onDismissRequest = { if (!saving) onDismiss() },
        sheetState = sheetState,
        properties = ModalBottomSheetProperties(shouldDismissOnBackPress = !saving)
    ) {
        Column(Modifier.fillMaxWidth().navigationBarsPadding().padding(bottom = 16.dp)) {
            Text("شروع شخصی‌سازی", Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.headlineSmall)
            Text("مرحله ${step + 1} از ۳", Modifier.padding(horizontal = 16.dp, vertical = 4.dp), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
            when (step) {
                0 -> {
                    Text("چه چیزهایی بیشتر دوست داری؟", Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)
                    Text("۳ تا ۵ ژانر انتخاب کن", Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.bodySmall)
                    LazyRow(contentPadding = PaddingValues(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // OnboardingSelectionPolicy decides the new selection, and this code just
                        // stores the set it returns; assigning a new set triggers recomposition.
                        items(bootstrap.genres, key = { it.id }) { genre ->
                            GenreChip(genre, selectedGenres) { selectedGenres = OnboardingSelectionPolicy.toggle(selectedGenres, it) }
                        }
                    }
                }
                1 -> {
                    Text("کدام فیلم‌ها را دوست داری؟", Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)
                    // Shows how many titles are currently selected.
                    Text("${selectedTitles.size} از ۵ انتخاب شده", Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.bodySmall)
                    LazyRow(contentPadding = PaddingValues(16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        items(bootstrap.titleCandidates, key = { it.id }) { title -> TitleChip(title, selectedTitles) { selectedTitles = OnboardingSelectionPolicy.toggle(selectedTitles, it) } }
                    }
                }
                else -> {
                    Text("معمولاً چه مدت فیلمی می‌پسندی؟", Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)
                    // The first string of each pair is the exact runtimePreference value passed to
                    // onSubmit.
                    listOf("shorter" to "کوتاه‌تر", "no_preference" to "فرقی ندارد", "longer" to "بلندتر").forEach { (value, label) ->
                        FilterChip(selected = runtime == value, onClick = { runtime = value }, label = { RuntimeChipLabel(label) }, modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp))
                    }
                }
            }
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                TextButton(onDismiss, enabled = !saving) {}
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // Going back keeps all selections, because they live in this composable's
                    // state and not per step.
                    if (step > 0) CinematicBackButton({ step -= 1 })
                    Spacer(Modifier.width(8.dp))
                    // On steps 0 and 1 this button advances the step; on step 2 it submits with
                    // skipTitles and skipAll both false. The lists follow the sets' iteration
                    // order.
                    Button(
                        onClick = {
                            if (step < 2) step += 1
                            else onSubmit(selectedGenres.toList(), selectedTitles.toList(), runtime, false, false)
                        },
                        enabled = !saving && when (step) {
                            // Each selection step is gated by the policy's canContinue on that
                            // step's set, the runtime step is always allowed, and a running save
                            // disables the button on every step.
                            0 -> OnboardingSelectionPolicy.canContinue(selectedGenres)
                            1 -> OnboardingSelectionPolicy.canContinue(selectedTitles)
                            else -> true
                        }
                    ) { NextButtonLabel(saving, step) }
                }
            }
            // Shown only on the last step, this submits the current selections with skipAll set to
            // true.
            if (step == 2) TextButton(
                onClick = { onSubmit(selectedGenres.toList(), selectedTitles.toList(), runtime, false, true) },
                Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                enabled = !saving
            ) {}
        }
    }
}

@Composable
private fun MoodTileContent(emoji: String, label: String) {
    Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        Text(emoji, fontSize = 20.sp)
        Text(label, fontSize = 10.sp, maxLines = 1, color = CinematicPalette.textSecondary)
    }
}

@Composable
private fun MoodEditorHeader(state: DiscoveryUiState) {
    Text(
        "تا چهار حس انتخاب کن (${state.moodDimensions.size} از ۴)",
        color = CinematicPalette.textSecondary,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/** One row of up to three mood choices; a choice is off once four are chosen, unless it is chosen. */
@Composable
private fun MoodChoiceRow(row: List<MoodChoice>, state: DiscoveryUiState, viewModel: DiscoveryViewModel) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        row.forEach { choice ->
            val selected = choice.id in state.moodDimensions
            FilterChip(
                selected = selected,
                onClick = { viewModel.toggleMoodChoice(choice) },
                enabled = !state.moodApplying && (selected || state.moodDimensions.size < 4),
                label = { Text(choice.label, maxLines = 1) },
                leadingIcon = { Icon(moodChoiceIcon(choice.id), contentDescription = null, modifier = Modifier.size(16.dp)) },
                modifier = Modifier.weight(1f).testTag("mood-${choice.id}"),
            )
        }
        repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
    }
}

@Composable
private fun MutualExclusionHint() {
    Text("بیش از چهار حس نمی‌شود؛ برای حس تازه، یکی را بردار.", color = CinematicPalette.textSecondary, style = MaterialTheme.typography.bodySmall)
}

/** The strength of one chosen mood, in five levels. */
@Composable
private fun MoodIntensityRow(choice: MoodChoice, state: DiscoveryUiState, viewModel: DiscoveryViewModel) {
    val level = moodLevel(state.moodDimensions[choice.id] ?: state.moodIntensity)
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(choice.label, Modifier.width(96.dp), maxLines = 1)
        Slider(
            value = level.toFloat(),
            onValueChange = { viewModel.setMoodIntensity(choice.id, moodStrength(it.roundToInt())) },
            valueRange = 1f..5f,
            steps = 3,
            enabled = !state.moodApplying,
            modifier = Modifier.weight(1f),
        )
    }
}

/** A free description of the mood, sent as it is; the field clears once it is accepted. */
@Composable
private fun MoodDescriptionField(state: DiscoveryUiState, viewModel: DiscoveryViewModel, prompt: String, onPrompt: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        OutlinedTextField(
            value = prompt,
            onValueChange = { onPrompt(it.take(5000)) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("حال‌وهوایت را توصیف کن") },
            enabled = !state.moodDescriptionSubmitting,
            maxLines = 4,
        )
        TextButton(
            onClick = { viewModel.submitMoodDescription(prompt) { onPrompt("") } },
            enabled = prompt.isNotBlank() && !state.moodDescriptionSubmitting,
        ) { Text("ارسال توضیح") }
        state.moodDescriptionMessage?.let { Text(it, color = CinematicPalette.textSecondary, style = MaterialTheme.typography.bodySmall) }
    }
}

@Composable
private fun MoodAdvancedFilterButton(state: DiscoveryUiState, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, enabled = !state.moodApplying, modifier = Modifier.fillMaxWidth()) {
        Text(if (state.moodFilter == CatalogFilter()) "فیلتر پیشرفته" else "فیلتر پیشرفته (فعال)")
    }
}

@Composable
private fun ApplyMoodLabel(state: DiscoveryUiState) {
    if (state.moodApplying) CircularProgressIndicator(Modifier.size(22.dp), color = Color.White, strokeWidth = 2.dp)
    else Text("نمایش پیشنهادها", fontWeight = FontWeight.Bold)
}

@Composable
private fun GenreChip(genre: OnboardingGenre, selected: Set<String>, onToggle: (String) -> Unit) {
    FilterChip(selected = genre.id in selected, onClick = { onToggle(genre.id) }, label = { Text(genre.title) })
}

@Composable
private fun TitleChip(title: OnboardingTitle, selected: Set<String>, onToggle: (String) -> Unit) {
    FilterChip(
        selected = title.id in selected,
        onClick = { onToggle(title.id) },
        label = { Text(title.persianTitle ?: title.title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
    )
}

@Composable
private fun RuntimeChipLabel(label: String) {
    Text(label)
}

