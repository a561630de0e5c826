/*
 * Renders a step-by-step movie picker that walks the user through multiple-choice questions and
 * then shows recommendation cards. The screen holds no quiz logic of its own. It reads a
 * PickerState from the view model's state flow and sends every answer, step change and restart
 * back through the view model's methods, so each new state redraws the matching branch. Leaving
 * the screen goes through the onMovieClick, onPlay and onBack callbacks, which receive a movie id
 * or nothing. The only local state is the id of the card whose reject-reason sheet is open.
 */
package com.example.streamingapp.presentation.recommendation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.example.streamingapp.presentation.components.RecommendationCard
import com.example.streamingapp.presentation.components.RejectReasonSheet

@Composable
fun MoviePickerScreen(
    viewModel: MoviePickerViewModel,
    onMovieClick: (String) -> Unit,
    onPlay: (String) -> Unit,
    onBack: () -> Unit
) {
    // collectAsState turns the view model's flow into Compose state, so every emitted PickerState
    // recomposes the screen and selects a branch below.
    val state by viewModel.state.collectAsState()
    // Non-null while the reject-reason sheet is open; it is remembered here rather than kept in
    // the view model, so it lasts only while this composable stays in composition.
    var rejectingItemId by remember { mutableStateOf<String?>(null) }
    
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("پیدا کردن فیلم مناسب") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, "Back")
                    }
                }
            )
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Binding the state to s lets each branch smart-cast and read that subtype's fields
            // directly.
            when (val s = state) {
                is PickerState.Loading -> {
                    // Loading has no controls, only a spinner centred in the Box.
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                }
                
                is PickerState.Questions -> {
                    // The list is indexed directly, so currentStep must stay within 0 until
                    // questions.size; an empty question list or an out-of-range step would throw
                    // here.
                    val currentQuestion = s.questions[s.currentStep]
                    // answers maps a question id to the ids of its chosen options; a question with
                    // no entry counts as unanswered, which keeps the next button disabled.
                    val currentSelection = s.answers[currentQuestion.id] ?: emptyList()
                    
                    // The progress bar fills to (currentStep + 1) / questions.size, so on the
                    // first of four questions it shows 0.25 and on the last it reaches 1.0; the
                    // counter text below uses the same one-based step.
                    Column(
                        modifier = Modifier.fillMaxSize().padding(16.dp)
                    ) {
                        // Progress
                        LinearProgressIndicator(
                            progress = { (s.currentStep + 1).toFloat() / s.questions.size },
                            modifier = Modifier.fillMaxWidth()
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = "سوال ${s.currentStep + 1} از ${s.questions.size}",
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        
                        Spacer(modifier = Modifier.height(16.dp))
                        Text(
                            text = currentQuestion.title,
                            style = MaterialTheme.typography.headlineSmall,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth()
                        )
                        
                        Spacer(modifier = Modifier.height(24.dp))
                        
                        // Options
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(2),
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // A chip shows as selected when its option id is in the current answer
                            // list; the click passes the question's allowMultiple flag, leaving
                            // single- or multi-choice handling to selectAnswer.
                            items(currentQuestion.options) { option ->
                                FilterChip(
                                    selected = currentSelection.contains(option.id),
                                    onClick = { 
                                        viewModel.selectAnswer(
                                            currentQuestion.id, 
                                            option.id, 
                                            currentQuestion.allowMultiple
                                        ) 
                                    },
                                    label = {
                                        Text(
                                            text = "${option.icon ?: ""} ${option.label}",
                                            modifier = Modifier.fillMaxWidth(),
                                            textAlign = TextAlign.Center
                                        )
                                    },
                                    modifier = Modifier.fillMaxWidth().height(56.dp)
                                )
                            }
                        }
                        
                        // The grid above takes the Column's leftover height through weight(1f), so
                        // this spacer and the navigation row stay at the bottom however many
                        // options there are.
                        Spacer(modifier = Modifier.height(16.dp))
                        
                        // Navigation
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {
                            // On the first question a 1dp Spacer takes the back button's place, so
                            // the Row always has three children and SpaceBetween keeps skip in the
                            // middle and next at the end.
                            if (s.currentStep > 0) {
                                OutlinedButton(onClick = { viewModel.prevStep() }) {
                                    Text("قبلی")
                                }
                            } else {
                                Spacer(modifier = Modifier.width(1.dp))
                            }
                            
                            // Skip is always enabled, so a question can be passed without an
                            // answer, unlike the next button.
                            TextButton(onClick = { viewModel.skipStep() }) {
                                Text("رد کن")
                            }
                            
                            // Enabled only once at least one option is chosen for the current
                            // question.
                            Button(
                                onClick = { viewModel.nextStep() },
                                enabled = currentSelection.isNotEmpty()
                            ) {
                                // On the last question (currentStep == questions.size - 1) the
                                // label switches to the results wording, though the click still
                                // calls nextStep.
                                Text(if (s.currentStep == s.questions.size - 1) "نتایج" else "بعدی")
                            }
                        }
                    }
                }
                
                is PickerState.Calculating -> {
                    // Calculating shows a centred spinner with a status line and offers no actions
                    // until the view model emits another state.
                    Column(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        CircularProgressIndicator()
                        Spacer(modifier = Modifier.height(16.dp))
                        Text("در حال پیدا کردن بهترین پیشنهادها...")
                    }
                }
                
                is PickerState.Results -> {
                    Column(modifier = Modifier.fillMaxSize()) {
                        Text(
                            text = "پیشنهادهای ویژه برای شما",
                            style = MaterialTheme.typography.titleLarge,
                            modifier = Modifier.padding(16.dp)
                        )
                        
                        LazyColumn(
                            contentPadding = PaddingValues(16.dp, 8.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // Items are addressed by index; each card forwards its movie id to the
                            // screen's play and details callbacks, and dislike stores that id to
                            // open the reject-reason sheet.
                            items(s.items.size) { index ->
                                val item = s.items[index]
                                RecommendationCard(
                                    item = item,
                                    modifier = Modifier.fillMaxWidth(),
                                    onPlay = { onPlay(item.movie.id) },
                                    onDetails = { onMovieClick(item.movie.id) },
                                    onLike = {},
                                    onReject = { rejectingItemId = item.movie.id },
                                    onMoreLikeThis = {}
                                )
                            }
                            // A trailing item after the last card lets the user restart the
                            // questionnaire from inside the scrolling list.
                            item {
                                TextButton(
                                    onClick = { viewModel.restart() },
                                    modifier = Modifier.fillMaxWidth()
                                ) {
                                    Text("دوباره امتحان کن", color = MaterialTheme.colorScheme.primary)
                                }
                            }
                        }
                    }
                }
                
                is PickerState.Error -> {
                    // Error shows the message text and a retry button that calls restart, the same
                    // entry point the results list uses.
                    Column(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text("خطا: ${s.message}")
                        Button(onClick = { viewModel.restart() }) {
                            Text("تلاش مجدد")
                        }
                    }
                }
            }
        }
    }
    
    // The sheet is drawn outside the Scaffold and only while an id is held; both dismissing and
    // confirming set the id back to null, which removes the sheet on the next recomposition.
    if (rejectingItemId != null) {
        RejectReasonSheet(
            onDismiss = { rejectingItemId = null },
            onConfirm = { _ ->
                rejectingItemId = null
            }
        )
    }
}
