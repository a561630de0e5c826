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
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.discovery.OnboardingBootstrap
import com.example.streamingapp.domain.discovery.OnboardingTitle
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.Bolt
import androidx.compose.material.icons.outlined.Landscape
import androidx.compose.material.icons.outlined.Mood
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.TheaterComedy
import androidx.compose.material.icons.outlined.Timeline
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.streamingapp.domain.discovery.OnboardingSelectionPolicy
import com.example.streamingapp.presentation.theme.toPersianDigits
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.draw.clip
import com.example.streamingapp.presentation.components.MovieBoxImage
import androidx.compose.ui.text.style.TextAlign

internal class PersonalizationDialogContent(
    private val shape: RoundedCornerShape,
    private val error: String?,
    private val step: MutableIntState,
    private val checked: Boolean,
    private val bootstrap: OnboardingBootstrap?,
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
) {
    @Composable
    operator fun invoke() {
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
                PersonalizationDialogContent(error, step, checked, bootstrap, onRetry, query, term, saving, genres, choices, searching, searchError, searchAttempt, results, groups, canDismiss, onDismiss, onSubmit)
            }
        }
    }
}

/*
 * Renders a three-step personalization sheet that collects favourite genres, liked titles and
 * viewing groups, then hands all three id lists to onSubmit. Every piece of selection and
 * navigation state lives in state holders owned by the caller, and this code reads and writes them
 * through property delegates, so both sides see the same values. The step index picks which
 * question is shown, and the bottom row moves it back and forth. Each selection change replaces
 * the stored collection with a new one instead of mutating it, so the holder gets a new value and
 * the UI recomposes.
 */
/**
 * Shows a spinner until checked is true, then a retry prompt if bootstrap is still null, and only
 * after that the current step; term is the query the title list reacts to, and it can differ from
 * the text currently in the field.
 */
@Composable
private fun PersonalizationDialogContent(
    error: String?,
    stepState: MutableIntState,
    checked: Boolean,
    bootstrap: OnboardingBootstrap?,
    onRetry: () -> Unit,
    queryState: MutableState<String>,
    term: String,
    saving: Boolean,
    genresState: MutableState<ArrayList<String>>,
    choicesState: MutableState<LinkedHashMap<String, OnboardingTitle>>,
    searchingState: MutableState<Boolean>,
    searchErrorState: MutableState<Boolean>,
    searchAttemptState: MutableIntState,
    resultsState: MutableState<List<OnboardingTitle>>,
    groupsState: MutableState<ArrayList<String>>,
    allowSkip: Boolean,
    onSkip: () -> Unit,
    onSubmit: (List<String>, List<String>, List<String>) -> Unit
) {
    // Delegated reads and writes go straight to the caller's holders, so assigning step here
    // changes stepState for the caller too; searching, error and result values are only read here
    // and are set elsewhere.
    var step by stepState
    var titleQuery by queryState
    var selectedGenres by genresState
    var selectedTitles by choicesState
    val searchingTitles by searchingState
    val titleSearchError by searchErrorState
    var searchAttempt by searchAttemptState
    val titleResults by resultsState
    var selectedGroups by groupsState

    Column(
        modifier = Modifier
            .background(Brush.verticalGradient(listOf(Color(0xFF282535), Ink, Color(0xFF101019))))
            .padding(horizontal = 15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            Modifier
                .padding(top = 9.dp, bottom = 12.dp)
                .width(29.dp)
                .height(4.dp)
                .background(Muted, CircleShape)
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .size(42.dp)
                    .background(Color(0xFF453553), CircleShape),
                contentAlignment = Alignment.Center
            ) { Icon(Icons.Outlined.Movie, null, tint = Lilac) }
            Text("شروع شخصی‌سازی", fontSize = 21.sp, fontWeight = FontWeight.Bold)
        }
        // step is zero-based but shown one-based, so step 1 shows the second of three.
        Text("مرحله ${(step + 1).toPersianDigits()} از ۳",
            modifier = Modifier
                .padding(top = 8.dp)
                .background(Color(0xFF383045), CircleShape)
                .padding(horizontal = 11.dp, vertical = 4.dp),
            color = Lilac,
            fontSize = 12.sp)
        Row(
            Modifier.padding(vertical = 13.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Draws three dots with a 49dp connector before every dot except the first; only the
            // dot equal to step is highlighted, and earlier steps look the same as later ones.
            repeat(3) { item ->
                if (item > 0) {
                    Box(Modifier
                        .width(49.dp)
                        .height(1.dp)
                        .background(Edge))
                }
                Box(
                    Modifier
                        .size(12.dp)
                        .background(
                            if (step == item) Lilac else Ink,
                            CircleShape
                        )
                        .border(
                            1.dp,
                            if (step == item) Color(0xFFAA65E8) else Muted,
                            CircleShape
                        )
                )
            }
        }
        // weight(1f) gives this scrolling area all the height left over, so the header and the
        // bottom button row stay in place while long content scrolls.
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(9.dp)
        ) {
            // Branch order matters: the loading check comes before the null check, so a missing
            // bootstrap while checking is still in progress shows the spinner, not the error; any
            // step of 2 or more falls to the last branch.
            when {
                !checked -> CircularProgressIndicator(color = Lilac)
                bootstrap == null -> {
                    Text("دریافت پرسش‌ها انجام نشد.")
                    TextButton(onRetry) { Text("تلاش دوباره") }
                }
                step == 0 -> {
                    Question(
                        title = "چه ژانرهایی را بیشتر دوست داری؟",
                        subtitle = "۳ تا ۵ ژانر انتخاب کن"
                    )
                    // Genres are laid out three per row, and the last row may hold fewer.
                    bootstrap.genres.chunked(3).forEach { rowGenres ->
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(7.dp, Alignment.CenterHorizontally),
                            verticalAlignment = Alignment.Top
                        ) {
                            rowGenres.forEachIndexed { index, genre ->
                                val icons = listOf(
                                    Icons.Outlined.Bolt, Icons.Outlined.TheaterComedy,
                                    Icons.Outlined.AutoAwesome, Icons.Outlined.Search,
                                    Icons.Outlined.Timeline, Icons.Outlined.Landscape,
                                    Icons.Outlined.Mood
                                )
                                // The icon follows the genre's overall position, not its place in
                                // the row: the 8th genre sits at index 1 of a row whose first
                                // genre is at overall index 6, so 1 + 6 = 7 and 7 % 7 = 0 gives
                                // Bolt; indexOf returns the first equal element, so an earlier
                                // duplicate genre would shift this position.
                                val icon = icons[(index + bootstrap.genres.indexOf(rowGenres.first())) % icons.size]
                                TasteTile(
                                    genre.title,
                                    icon,
                                    genre.id in selectedGenres,
                                    Modifier.weight(1f),
                                    !saving
                                ) {
                                    // The toggle result is copied into a new ArrayList so the
                                    // holder gets a new value, and the list order follows whatever
                                    // order the returned set iterates in.
                                    selectedGenres = ArrayList(
                                        OnboardingSelectionPolicy.toggle(selectedGenres.toSet(), genre.id)
                                    )
                                }
                            }
                            // Pads a short last row with weighted spacers so its tiles keep the
                            // same width as full rows; with 7 genres, the last row gets 1 tile and
                            // 2 spacers.
                            repeat(3 - rowGenres.size) { Spacer(Modifier.weight(1f)) }
                        }
                    }
                }
                step == 1 -> {
                    Question(
                        title = "کدام فیلم‌ها و سریال‌ها را دوست داری؟",
                        subtitle = "${selectedTitles.size.toPersianDigits()} از ۲۰ عنوان انتخاب شده"
                    )
                    OutlinedTextField(
                        value = titleQuery,
                        onValueChange = { titleQuery = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("جستجوی فیلم یا سریال…") },
                        trailingIcon = { Icon(Icons.Outlined.Search, null) },
                        singleLine = true,
                        shape = RoundedCornerShape(20.dp)
                    )
                    // Shows the searching bar only while the shared searching flag is true.
                    if (searchingTitles) {
                        LinearProgressIndicator(Modifier.fillMaxWidth(), color = Lilac)
                    }
                    if (titleSearchError) {
                        // Retrying only bumps the shared attempt counter, which gives the owner of
                        // searchAttemptState a changed value to react to; no search is started
                        // here.
                        TextButton(onClick = { searchAttempt += 1 }) { Text("تلاش دوباره جستجو") }
                    }
                    // Already chosen titles stay visible ahead of the current suggestions.
                    val suggestions = (if (term.length < 2)
                        bootstrap.titleCandidates else titleResults)
                        .let { list ->
                            val selected = selectedTitles.values
                            (selected + list).distinctBy { it.id }
                        }
                    // The empty message appears only once a search has settled for a term of at
                    // least 2 characters with no results and no error, so it stays hidden during a
                    // search and after a failure.
                    if (!searchingTitles && term.length >= 2 && titleResults.isEmpty() && !titleSearchError) {
                        Text("عنوانی پیدا نشد.", color = Muted)
                    }
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // LazyRow needs unique item keys, and the distinctBy above makes sure each
                        // title id appears only once.
                        items(suggestions, key = { it.id }) { title ->
                            TitleTile(
                                title = title, selected = title.id in selectedTitles,
                                enabled = !saving, onClick = {
                                    selectedTitles = LinkedHashMap(selectedTitles).apply {
                                        // Copying a LinkedHashMap keeps insertion order, so
                                        // deselecting and reselecting a title moves it to the end;
                                        // that order later becomes the order of the submitted
                                        // title ids.
                                        if (title.id in this) remove(title.id) else put(title.id, title)
                                    }
                                })
                        }
                    }
                }
                else -> {
                    Question(
                        title = "معمولاً چه مدل فیلم و سریالی می‌پسندی؟",
                        subtitle = "می‌توانی چند گزینه را همزمان انتخاب کنی"
                    )
                    // Groups are laid out two per row with no padding spacers, so with an odd
                    // count the final tile fills its row alone; each entry is destructured into
                    // id, label and icon.
                    Groups.chunked(2).forEach { rowModes ->
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            rowModes.forEach { (id, label, icon) ->
                                TasteTile(
                                    label,
                                    icon,
                                    id in selectedGroups,
                                    Modifier.weight(1f),
                                    !saving
                                ) {
                                    // Adding appends, so the submitted group order follows tap
                                    // order, and removing drops the first matching id.
                                    selectedGroups = ArrayList(
                                        if (id in selectedGroups) selectedGroups - id else selectedGroups + id
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        // A null or blank error shows nothing, and any other error appears between the content and
        // the buttons.
        if (!error.isNullOrBlank()) {
            Text(error, color = Color(0xFFFF9EAB), fontSize = 12.sp)
        }
        Row(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (allowSkip) TextButton(onSkip) { Text("فعلاً رد شود") }
            // Going back only lowers the shared step and keeps every selection made so far; it is
            // disabled while saving.
            if (step > 0) TextButton(onClick = { step -= 1 }, enabled = !saving) {
                Text("مرحله قبلی")
            }
            Spacer(Modifier.weight(1f))
            // The button stays disabled while data is missing or a save is running; after that,
            // step 0 leaves the decision to the selection policy, step 1 needs at least one chosen
            // title and the last step needs at least one group.
            val canContinue = when {
                bootstrap == null || saving -> false
                step == 0 -> selectedGenres.toSet().let {
                    OnboardingSelectionPolicy.canContinue(it)
                }
                step == 1 -> selectedTitles.isNotEmpty()
                else -> selectedGroups.isNotEmpty()
            }
            // Steps 0 and 1 just advance; on step 2 the same button submits the genre ids, the
            // title ids in insertion order and the group ids, so step never goes past 2 from here.
            Button(
                onClick = {
                    if (step < 2) step += 1
                    else onSubmit(selectedGenres, selectedTitles.keys.toList(), selectedGroups)
                },
                enabled = canContinue,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF7539AE))
            ) {
                NextButtonLabel(saving, step)
            }
        }
    }
}

/**
 * Shows a small white spinner in place of the label while saving, otherwise the finish label on
 * step 2 and the next-step label on earlier steps.
 */
@Composable
internal fun NextButtonLabel(saving: Boolean, step: Int) {
    if (saving) {
        CircularProgressIndicator(
            Modifier.size(17.dp),
            strokeWidth = 2.dp,
            color = Color.White
        )
    } else {
        Text(if (step == 2) "تکمیل سلیقه" else "مرحله بعدی")
    }
}

/** A selectable title card: poster and name; at most one border width thicker when selected. */
@Composable
private fun TitleTile(title: OnboardingTitle, selected: Boolean, enabled: Boolean, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = Modifier
            .width(103.dp)
            .semantics { this.selected = selected },
        enabled = enabled,
        shape = RoundedCornerShape(13.dp),
        color = Color(0xFF262332),
        border = BorderStroke(if (selected) 2.dp else 1.dp, if (selected) Lilac else Edge),
    ) { PersonalizationChipContent(title = title, selected = selected) }
}

/** The poster of a title card with its name under it. */
@Composable
internal fun PersonalizationChipContent(title: OnboardingTitle, selected: Boolean) {
    Column(Modifier.padding(6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        MovieBoxImage(
            stableKey = "onboarding-${title.id}",
            title = title.persianTitle ?: title.title,
            modifier = Modifier.fillMaxWidth().height(130.dp).clip(RoundedCornerShape(9.dp)),
            remoteUrl = title.posterUrl,
        )
        Text(
            title.persianTitle ?: title.title,
            color = if (selected) Lilac else Color.White,
            fontSize = 11.sp,
            maxLines = 2,
            textAlign = TextAlign.Center,
        )
    }
}

/** Adds the title to the choices, or removes it when it was chosen. */
internal class PersonalizationChipToggle(
    private val choices: MutableState<LinkedHashMap<String, OnboardingTitle>>,
    private val selected: Boolean,
    private val title: OnboardingTitle,
) : () -> Unit {
    override fun invoke() {
        choices.value = LinkedHashMap(choices.value).apply { if (selected) remove(title.id) else put(title.id, title) }
    }
}

