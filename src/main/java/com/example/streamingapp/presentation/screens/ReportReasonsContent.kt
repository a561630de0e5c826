/*
 * Renders a column of text buttons, one for each fixed report reason string. Tapping a button
 * first sets the shared showReport state to false, then passes the movie id and that reason to
 * onReport.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment

import com.example.streamingapp.domain.model.Movie

// Lists the report reasons; picking one hides the report dialog and reports the movie with that reason.
@Composable
internal fun ReportReasonsContent(
    onReport: (String, String) -> Unit,
    movie: Movie,
    showReport: MutableState<Boolean>,
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        val reasons: List<String> = listOf(
            "\u0645\u062d\u062a\u0648\u0627\u06cc \u0646\u0627\u0645\u0646\u0627\u0633\u0628",
            "\u06a9\u06cc\u0641\u06cc\u062a \u067e\u0627\u06cc\u06cc\u0646",
            "\u0639\u0646\u0648\u0627\u0646 \u0627\u0634\u062a\u0628\u0627\u0647",
            "\u06a9\u067e\u06cc\u200c\u0631\u0627\u06cc\u062a",
            "\u0633\u0627\u06cc\u0631",
        )
        for (reason in reasons) {
            // The click lambda is remembered per reason and rebuilt only when onReport, movie or
            // reason changes, so recomposition reuses it. showReport is not a key because it is a
            // MutableState that is only read when the button is clicked.
            val onClick: () -> Unit = remember(onReport, movie, reason) {
                {
                    showReport.value = false
                    onReport(movie.id, reason)
                }
            }
            TextButton(onClick = onClick) {
                Text(reason)
            }
        }
    }
}
