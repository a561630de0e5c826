/*
 * Renders a title's catalog metadata as a column: genre, director and cast lines appear only when
 * their lists are non-empty, followed by a collapsible profile section. The expanded flag survives
 * recreation through rememberSaveable and is keyed on the title uid and fingerprint revision, so a
 * different title or revision starts collapsed again. Profile rows come from
 * editorialDimensionLabels, and their values are looked up in the map returned by
 * verifiedEditorialDimensions.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.streamingapp.data.editorial.EditorialTitle
import com.example.streamingapp.data.editorial.editorialDimensionLabels
import com.example.streamingapp.data.editorial.verifiedEditorialDimensions

@Composable
fun EditorialCatalogMetadata(title: EditorialTitle) {
    var expanded by rememberSaveable(title.uid, title.fingerprint?.revision) { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start, modifier = Modifier.fillMaxWidth()) {
        if (title.genres.isNotEmpty()) Text(title.genres.joinToString(" · ") { it.title }, style = MaterialTheme.typography.labelMedium)
        if (title.directors.isNotEmpty()) Text("کارگردان: " + title.directors.joinToString("، ") { it.name }, style = MaterialTheme.typography.bodySmall)
        if (title.cast.isNotEmpty()) Text("بازیگران: " + title.cast.joinToString("، ") { it.name }, style = MaterialTheme.typography.bodySmall)
        // The profile section is only shown when the fingerprint yields verified dimensions.
        val verified = verifiedEditorialDimensions(title.fingerprint)
        if (verified != null) {
            // Tapping flips the saved flag, and the button text switches between its two labels to
            // match.
            TextButton(onClick = { expanded = !expanded }) {
                Text(if (expanded) "بستن پروفایل سینمایی" else "پروفایل سینماییِ بازبینی‌شده (۲۹ بعد)")
            }
            if (expanded) {
                Text(
                    "مشاهدهٔ کاتالوگ · نسخهٔ ${title.fingerprint?.revision}؛ امتیاز پیشنهاددهنده یا برندهٔ مقایسه نیست.",
                    style = MaterialTheme.typography.labelSmall,
                )
                // Iterating the label list rather than the verified map gives every labelled
                // dimension a row in the label list's order, even when the map lacks its key.
                editorialDimensionLabels.forEach { (key, label) ->
                    val value = verified[key]
                    // toInt() drops the fractional part for display, and a missing key shows the
                    // no-data text instead of a score.
                    Text("$label: ${value?.let { "${it.toInt()} از ۱۰۰" } ?: "داده ثبت نشده"}", style = MaterialTheme.typography.bodySmall)
                    // The bar is drawn only for present values; dividing by 100 maps the score to
                    // the indicator's fraction, so 100 fills it.
                    if (value != null) LinearProgressIndicator(progress = { (value / 100).toFloat() }, modifier = Modifier.fillMaxWidth())
                }
            }
        }
    }
}
