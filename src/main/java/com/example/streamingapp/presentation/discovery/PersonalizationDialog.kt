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
private val Lilac = Color(0xFFD9ACFF)
private val Muted = Color(0xFFB7B3C6)
private val Edge = Color(0xFF4B435B)
private val Ink = Color(0xFF171623)

// Group key, label and icon offered in the last step
private val Groups = listOf(
    Triple("turkish", "ترکی", Icons.Outlined.DarkMode),
    Triple("korean", "کره\u200cای", Icons.Outlined.AccountBalance),
    Triple("anime", "انیمه", Icons.Outlined.Face),
    Triple("animation", "انیمیشن", Icons.Outlined.Movie),
    Triple("other", "سایر", Icons.Outlined.MoreHoriz)
)

/**
 * onSubmit receives genre keys, group keys and selected title ids, in that order. search is called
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
    var step by rememberSaveable { mutableIntStateOf(0) } // 0 genres, 1 titles, 2 groups
    // Each change assigns a fresh ArrayList instead of mutating this one, because only a new value
    // written to the state triggers recomposition.
    var selectedGenres by rememberSaveable { mutableStateOf(ArrayList<String>()) }
    var selectedGroups by rememberSaveable { mutableStateOf(ArrayList<String>()) }
    // Keyed by title id, so selecting the same title twice keeps one entry. Insertion order is
    // kept, so the summary names the first titles picked. Held with remember, so it resets
    // whenever this composable leaves the composition.
    var titles by remember { mutableStateOf(LinkedHashMap<String, OnboardingTitle>()) }
    var query by rememberSaveable { mutableStateOf("") }
    var results by remember { mutableStateOf<List<OnboardingTitle>>(emptyList()) }
    var searching by remember { mutableStateOf(false) }
    var searchError by remember { mutableStateOf(false) }
    // Bumped only by the search retry button. Changing this key restarts the effect for an
    // unchanged query.
    var searchAttempt by remember { mutableIntStateOf(0) }
    // Trimming gives "ab" and "ab " the same effect key, so typing a trailing space does not
    // restart the search.
    val normalizedQuery = query.trim()

    // Any key change cancels the running block and starts a new one. The 300 ms delay therefore
    // debounces typing: if "ab" becomes "abc" within 300 ms, the first run is cancelled before
    // search is called.
    LaunchedEffect(normalizedQuery, searchAttempt, step) {
        // Cleared at the start of every run so results from an earlier query or step never show.
        // Leaving step 1 therefore empties the list.
        results = emptyList()
        searchError = false
        // Runs only on step 1 with at least two characters. For "a", searching becomes false and
        // the block returns with results empty.
        searching = step == 1 && normalizedQuery.length >= 2
        if (!searching) return@LaunchedEffect
        try {
            delay(300L)
            results = search(normalizedQuery)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            searchError = true
        } finally {
            searching = false
        }
    }

    // While saving, back press, outside taps, onDismissRequest and the later button are all
    // blocked.
    val canDismiss = dismissible && !saving
    val shape = RoundedCornerShape(26.dp)

    // usePlatformDefaultWidth is false, so the Surface's 390 dp maximum sets the width instead of
    // the platform dialog width.
    Dialog(
        onDismissRequest = { if (canDismiss) onDismiss() },
        properties = DialogProperties(
            dismissOnBackPress = canDismiss,
            dismissOnClickOutside = canDismiss,
            usePlatformDefaultWidth = false
        )
    ) {
        // Everything inside is laid out right-to-left. Row children start from the right, end
        // padding falls on the left, and TopStart in TasteTile means top-right.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            Surface(
                modifier = Modifier.widthIn(max = 390.dp),
                shape = shape,
                color = Ink,
                border = BorderStroke(1.dp, Edge)
            ) {
                // The status panel wins even when bootstrap is loaded, as long as checked is true.
                // In the else branch, bootstrap is smart-cast to non-null.
                if (checked || error != null || bootstrap == null) {
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .padding(26.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The spinner shows only while waiting. With an error, the message shows
                        // with a hint and a retry button instead.
                        if (error == null) {
                            CircularProgressIndicator(Modifier.size(30.dp), color = Lilac, strokeWidth = 2.dp)
                            Spacer(Modifier.height(15.dp))
                        }
                        // With no error, this falls back to a fixed not-yet-loaded message.
                        Text(
                            error ?: "اطلاعات سلیقه شما هنوز بارگذاری نشد.",
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )
                        if (error != null) {
                            Text("لطفاً دوباره تلاش کنید.", color = Muted, fontSize = 13.sp, textAlign = TextAlign.Center, modifier = Modifier.padding(top = 6.dp))
                            Button(onRetry, Modifier.padding(top = 17.dp), colors = ButtonDefaults.buttonColors(containerColor = Lilac, contentColor = Color.Black)) {
                                Text("تلاش مجدد")
                            }
                        }
                    }
                } else Column(Modifier.padding(22.dp)) {
                    when (step) {
                        0 -> {
                            Question(bootstrap.genres.title, bootstrap.genres.subtitle)
                            // The callback's list is copied into a new ArrayList so the state
                            // receives a new object.
                            OptionGrid(bootstrap.genres.items, selectedGenres, false) {
                                selectedGenres = ArrayList(it)
                            }
                        }
                        // Scrolls and pads for the keyboard so the field and results stay
                        // reachable while typing.
                        1 -> Column(
                            Modifier
                                .verticalScroll(rememberScrollState())
                                .imePadding()
                        ) {
                            Question(bootstrap.titles.title, bootstrap.titles.subtitle)
                            TextField(
                                value = query,
                                onValueChange = { query = it },
                                singleLine = true,
                                shape = RoundedCornerShape(12.dp),
                                placeholder = { Text("جستجوی فیلم یا سریال...") },
                                leadingIcon = { Icon(Icons.Outlined.Search, null) },
                                modifier = Modifier.fillMaxWidth(),
                                colors = TextFieldDefaults.colors(
                                    focusedContainerColor = Color(0xFF171D21),
                                    unfocusedContainerColor = Color(0xFF171D21),
                                    focusedIndicatorColor = Color.Transparent,
                                    unfocusedIndicatorColor = Color.Transparent,
                                    focusedTextColor = Color.White,
                                    unfocusedTextColor = Color.White
                                )
                            )
                            Spacer(Modifier.height(7.dp))
                            // Status priority is searching, then error, then no results. Below two
                            // characters, nothing shows.
                            when {
                                searching -> Text("در حال جستجو...", color = Muted, fontSize = 12.sp)
                                searchError -> Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text("خطا در جستجو.", color = Color(0xFFFF8080), fontSize = 12.sp, modifier = Modifier.weight(1f))
                                    // Bumping the counter reruns the effect with the same query.
                                    TextButton(
                                        onClick = { searchAttempt++ },
                                        contentPadding = PaddingValues(0.dp),
                                        colors = ButtonDefaults.textButtonColors(contentColor = Lilac)
                                    ) { Text("تلاش مجدد", fontSize = 12.sp) }
                                }
                                normalizedQuery.length >= 2 && results.isEmpty() -> Text("نتیجه‌ای پیدا نشد.", color = Muted, fontSize = 12.sp)
                            }
                            Spacer(Modifier.height(7.dp))
                            // Only the first five results are drawn. A ticked title stays in
                            // titles after it drops out of the results.
                            results.take(5).forEach { title ->
                                val selected = title.id in titles
                                // A blank name falls back to a label built from the id. The
                                // summary below uses the same rule.
                                val label = title.name.ifBlank { "عنوان #${title.id}" }
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 3.dp)
                                        .toggleable(value = selected) {
                                            // Copies the map and then puts or removes by id, so
                                            // the state gets a new instance and recomposes.
                                            titles = LinkedHashMap(titles).apply {
                                                if (it) put(title.id, title) else remove(title.id)
                                            }
                                        },
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(label, modifier = Modifier.weight(1f), fontSize = 13.sp)
                                    if (title.details.isNotBlank()) Text(
                                        title.details,
                                        color = Muted,
                                        fontSize = 12.sp,
                                        modifier = Modifier.padding(end = 8.dp)
                                    )
                                    // Passing null for onCheckedChange leaves clicks to the row's
                                    // toggleable, so the checkbox only shows the state.
                                    Checkbox(selected, null, colors = CheckboxDefaults.colors(checkedColor = Lilac, checkmarkColor = Color.Black))
                                }
                            }
                            if (titles.isNotEmpty()) {
                                // Shows up to three names and then a count of the rest. With five
                                // titles picked, three names show with a suffix for the remaining
                                // 2.
                                val names = titles.values.take(3).joinToString { it.name.ifBlank { "عنوان #${it.id}" } } + if (titles.size > 3) " و ${titles.size - 3} مورد دیگر" else ""
                                Text("انتخاب‌شده: $names", color = Lilac, fontSize = 12.sp)
                            }
                            Spacer(Modifier.heightIn(min = 36.dp))
                        }
                        else -> {
                            Question(bootstrap.groups.title, bootstrap.groups.subtitle)
                            // chunked(3) turns the five groups into rows of 3 and 2. With
                            // weight(1f), each tile in the second row takes half the width.
                            Groups.chunked(3).forEach { row ->
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 4.dp),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    row.forEach { (key, label, icon) ->
                                        val picked = key in selectedGroups
                                        // Tiles are disabled while saving, so the groups cannot
                                        // change during submission.
                                        TasteTile(label, icon, picked, Modifier.weight(1f), !saving) {
                                            // picked is the state captured when this tile was
                                            // composed. A tap removes the key if it was picked and
                                            // adds it otherwise, on a fresh copy.
                                            selectedGroups = ArrayList(selectedGroups).apply {
                                                if (picked) remove(key) else add(key)
                                            }
                                        }
                                    }
                                }
                            }
                            Text("دلخواه - اختیاری", maxLines = 1, color = Color(0xFF53575B), fontSize = 11.sp)
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                    Row {
                        // Step 0 requires at least one genre. Later steps only require that no
                        // save is running, so titles and groups may be empty. On step 2 the button
                        // submits instead of advancing.
                        Button(
                            enabled = if (step == 0) selectedGenres.isNotEmpty() else !saving,
                            onClick = {
                                if (step < 2) step++ else onSubmit(selectedGenres, selectedGroups, titles.keys.toList())
                            },
                            modifier = Modifier.weight(1f).height(44.dp), shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = Lilac, contentColor = Color.Black)
                        ) { Text(if (step < 2) "بعدی" else "ثبت انتخاب‌ها") }
                        // The back button appears from step 1 on and is disabled while saving.
                        if (step > 0) TextButton(
                            enabled = !saving,
                            onClick = { step-- },
                            contentPadding = PaddingValues(horizontal = 18.dp, vertical = 16.dp)
                        ) { Text("قبلی", color = Muted) }
                    }
                    // Shown only on step 1 while results are visible. It submits the current
                    // selections straight away, so groups are whatever selectedGroups already
                    // holds.
                    if (step == 1 && normalizedQuery.length >= 2 && results.isNotEmpty()) {
                        Spacer(Modifier.height(3.dp))
                        TextButton(
                            onClick = { onSubmit(selectedGenres, selectedGroups, titles.keys.toList()) },
                            Modifier.align(Alignment.CenterHorizontally),
                            colors = ButtonDefaults.textButtonColors(contentColor = Lilac)
                        ) { Text("انتخاب فعلی", fontSize = 12.sp) }
                    }
                    if (step == 1) {
                        Text("انتخاب‌ها برای پروفایل شما ذخیره می‌شود و می‌توانید بعداً در پروفایل تغییر دهید.", color = Muted, fontSize = 10.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(top = 6.dp))
                    }
                    // The later button appears only on the first step, and only when dismissal is
                    // allowed.
                    if (step == 0 && canDismiss) TextButton(
                        onClick = onDismiss,
                        Modifier.align(Alignment.CenterHorizontally),
                        colors = ButtonDefaults.textButtonColors(contentColor = Muted)
                    ) { Text("بعداً", fontSize = 12.sp) }
                }
            }
        }
    }
}

/**
 * A centered bold title with a muted subtitle under it. This is the shared header of all three
 * steps.
 */
@Composable
private fun Question(title: String, subtitle: String) {
    Text(title, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    Text(subtitle, color = Muted, fontSize = 13.sp, modifier = Modifier.padding(bottom = 7.dp), textAlign = TextAlign.Center)
}

/**
 * A selectable group tile. It takes its colors and border from selected, and it ignores taps when
 * enabled is false.
 */
@Composable
private fun TasteTile(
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
