/*
 * The learning-progress screen: word counts and streak, the new words of the last seven days as a
 * bar chart, then the CEFR and learning-status cards (LearningStatsCardItem, LearningStatusCardItem).
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.presentation.profile.charts.BarChart
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors

/**
 * Draws a header that is always shown, then one of three bodies: the stats list, a spinner, or a
 * retry button.
 */
@Composable
fun LearningProgressScreen(
    viewModel: LearningProgressViewModel,
    onBack: () -> Unit,
) {
    // Recomposes on every emission of the view model's state flow.
    val state by viewModel.state.collectAsState()
    val colors = LocalMovieBoxColors.current
    Column(Modifier.fillMaxSize().background(profileInk)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("بازگشت", color = profileLilac) }
            Text("پیشرفت یادگیری", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        // Copied into a local so the null check in the `when` smart-casts it. `state` is delegated
        // and cannot be smart-cast itself.
        val stats = state.stats
        // Branch order matters. Stats win over isLoading and error. Because load keeps the
        // previous stats while it reloads, a refresh keeps showing the old numbers instead of a
        // spinner. A failed refresh also keeps showing the old numbers, and its error is not
        // displayed.
        when {
            stats != null -> LazyColumn(contentPadding = PaddingValues(14.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                item {
                    StatCard {
                        Text("${stats.totalWords} واژه • ${stats.streakDays} روز پیاپی", color = Color.White, fontWeight = FontWeight.Bold)
                        Text("در حال یادگیری ${stats.learningWords} • آشنا ${stats.knownWords} • مسلط ${stats.masteredWords}", color = profileLilac, fontSize = 12.sp)
                    }
                }
                // The chart is fed the last-seven-days counts exactly as the stats provide them.
                item { StatCard { Text("واژه‌های تازهٔ هفت روز اخیر", color = Color.White); BarChart(stats.last7DaysNewWords) } }
                // Each card object is built from the theme colours and the stats on every
                // composition, then drawn through its invoke.
                item { with(LearningStatsCardItem(colors, stats)) { invoke() } }
                item { with(LearningStatusCardItem(colors, stats)) { invoke() } }
            }
            // The spinner is only reached while no stats have been loaded yet.
            state.isLoading -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
            else -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                // Reached with no stats and no load running. The button shows the error if there
                // is one, otherwise the retry label, and tapping it reloads either way.
                TextButton(onClick = viewModel::load) { Text(state.error ?: "تلاش دوباره", color = Color.White) }
            }
        }
    }
}

/** The panel every learning statistic is drawn in. */
@Composable
internal fun StatCard(content: @Composable ColumnScope.() -> Unit) {
    // Fills the width and forwards the caller's column content unchanged into the panel.
    NeonPanel(Modifier.fillMaxWidth(), content = content)
}
