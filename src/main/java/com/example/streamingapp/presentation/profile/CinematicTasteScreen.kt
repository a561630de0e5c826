/*
 * The cinematic-taste screen: the profile's title and message, then its favourite genres,
 * dominant moods and narrative preferences, each trait with a bar for its strength.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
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
import com.example.streamingapp.domain.model.CinematicTasteTrait

/**
 * Draws a header row (back button and title) that is always shown, then a body chosen from the
 * current state. Only the three state cases below are handled.
 */
@Composable
fun CinematicTasteScreen(
    viewModel: CinematicTasteViewModel,
    onBack: () -> Unit,
) {
    // collectAsState makes the screen recompose each time the view model emits a new state.
    val state by viewModel.state.collectAsState()
    Column(Modifier.fillMaxSize().background(profileInk)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("بازگشت", color = profileLilac) }
            Text("سلیقهٔ سینمایی", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        // The state is bound to a local val because `state` is a delegated property, which Kotlin
        // cannot smart-cast. The `current` binding lets the Error and Content branches read
        // `message` and `profile` directly.
        when (val current = state) {
            CinematicTasteState.Loading -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
            is CinematicTasteState.Error -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(current.message, color = Color.White)
                    // Retry only calls load on the view model. What the screen shows next depends
                    // entirely on the states that call emits.
                    TextButton(onClick = viewModel::load) { Text("تلاش دوباره", color = profileLilac) }
                }
            }
            is CinematicTasteState.Content -> LazyColumn(contentPadding = PaddingValues(14.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                val profile = current.profile
                item {
                    // The summary panel is drawn highlighted only while profile.isReady is true.
                    // Its title and message are shown either way.
                    NeonPanel(Modifier.fillMaxWidth(), highlighted = profile.isReady) {
                        Text(profile.title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Text(profile.message, color = profileLilac, fontSize = 12.sp)
                    }
                }
                // The section order is fixed: genres, then moods, then narrative preferences. Any
                // section whose trait list is empty is dropped. For example, if only the genres
                // are non-empty, the list holds the summary panel plus a single genres panel.
                listOf(
                    "ژانرهای محبوب" to profile.favoriteGenres,
                    "حال‌وهوای غالب" to profile.dominantMoods,
                    "روایت‌های مورد علاقه" to profile.narrativePreferences,
                ).filter { it.second.isNotEmpty() }.forEach { (title, traits) ->
                    item { TasteTraits(title, traits) }
                }
            }
        }
    }
}

/**
 * One panel per section: the section title, then for each trait its label above a thin strength
 * bar, in list order.
 */
@Composable
private fun TasteTraits(title: String, traits: List<CinematicTasteTrait>) {
    NeonPanel(Modifier.fillMaxWidth()) {
        Text(title, color = Color.White, fontWeight = FontWeight.Bold)
        traits.forEach { trait ->
            Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(trait.label, color = profileLilac, fontSize = 12.sp)
                // Strength is clamped to 0..1 before it is drawn. A strength of 1.4 shows a full
                // bar, -0.2 shows an empty bar, and 0.35 shows about a third.
                LinearProgressIndicator(
                    progress = { trait.strength.coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxWidth().height(4.dp),
                    color = profilePurple,
                )
            }
        }
    }
}
