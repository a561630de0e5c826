/*
 * The post-watch review quiz for one title: one question at a time with its four options, the
 * chosen one marked right or wrong once picked, then the next question, and at the end the score.
 */
package com.example.streamingapp.presentation.learning

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The screen only reflects ReviewState: answering goes through selectOption and advancing through
 * nextQuestion, while scoring and the move to Finished are left to the view model; onBack serves
 * both the top bar and the final button.
 */
@Composable
fun LearningReviewScreen(viewModel: LearningReviewViewModel, onBack: () -> Unit) {
    val state by viewModel.state.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("مرور واژه‌ها") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "بازگشت") } },
            )
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
            when (val current = state) {
                ReviewState.Loading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                // Empty is a state of its own, distinct from Loading, for a title that has nothing
                // to review.
                ReviewState.Empty -> Text("برای این عنوان واژه‌ای برای مرور نیست.", Modifier.align(Alignment.Center))
                is ReviewState.Finished -> Column(
                    Modifier.align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The score and total are shown exactly as the Finished state carries them.
                    Text("امتیاز شما: ${current.score} از ${current.total}", style = MaterialTheme.typography.headlineSmall)
                    Button(onClick = onBack) { Text("پایان") }
                }
                is ReviewState.Quiz -> {
                    // Relies on the Quiz state keeping currentIndex inside questions; an index
                    // equal to the list's size would throw here.
                    val question = current.questions[current.currentIndex]
                    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        // The progress counts the current question as reached: with four
                        // questions, the first shows 0.25 and the last a full bar.
                        LinearProgressIndicator(
                            progress = { (current.currentIndex + 1f) / current.questions.size },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Text(question.textFa, style = MaterialTheme.typography.titleMedium)
                        // The options are drawn in list order, and each button reports its own
                        // position, which is what correctOptionIndex and selectedOption are
                        // compared against.
                        question.options.forEachIndexed { index, option ->
                            val answered = current.selectedOption != null
                            // Until an answer is chosen every option is plain; afterwards the
                            // correct option gets one color and a wrong choice another, and
                            // because the correct check comes first, a correct choice shows only
                            // the correct color.
                            val color = when {
                                !answered -> null
                                index == question.correctOptionIndex -> Color(0xFF2E7D32)
                                index == current.selectedOption -> Color(0xFFC62828)
                                else -> null
                            }
                            // A marked option keeps the outlined style and only tints its
                            // container at a quarter of the color's alpha, so the option's text
                            // stays legible.
                            OutlinedButton(
                                onClick = { viewModel.selectOption(index) },
                                modifier = Modifier.fillMaxWidth(),
                                colors = color?.let { ButtonDefaults.outlinedButtonColors(containerColor = it.copy(alpha = 0.25f)) }
                                    ?: ButtonDefaults.outlinedButtonColors(),
                            ) { Text(option) }
                        }
                        // Enabled only after an answer is chosen; the label changes on the last
                        // index, so with three questions, index 2 shows the finishing text in
                        // place of the next-question one.
                        Button(
                            onClick = viewModel::nextQuestion,
                            enabled = current.selectedOption != null,
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text(if (current.currentIndex < current.questions.size - 1) "سؤال بعد" else "پایان مرور") }
                    }
                }
            }
        }
    }
}
