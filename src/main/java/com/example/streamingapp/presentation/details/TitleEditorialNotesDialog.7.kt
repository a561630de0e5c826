/*
 * Draws a bordered strip of outside ratings for one title, read from a TitleNoteFields value. Up
 * to three groups sit side by side in a fixed order: IMDb, then Rotten Tomatoes, then Letterboxd.
 * Each group appears only when its own score is non-null. Vote counts and the Rotten Tomatoes
 * sub-scores are nested inside their groups, so they render only when that group does. The two
 * file-private colors are shared by the border and the secondary captions.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.data.editorial.TitleNoteFields

/**
 * Border color of the ratings strip.
 */
private val NoteLine = Color(0xFF293147)
/**
 * Text color for the secondary captions: vote counts and the critic and audience labels.
 */
private val NoteMuted = Color(0xFFADB6D6)

/**
 * File-private composable, so only code in this file can call it; it reads the note and keeps no
 * state of its own.
 */
@Composable
private fun NoteRatings(note: TitleNoteFields) {
    // The strip is emitted only when at least one of the four scores is set. A note with only vote
    // counts, or with everything null, draws nothing, not even the border.
    if (
        note.imdb != null ||
        note.letterboxd != null ||
        note.rtCritics != null ||
        note.rtAudience != null
    ) {
        // Ratings are always laid out left-to-right, whatever the app locale.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // The horizontal padding comes before the border, so the frame is inset 10dp from each
            // side. The vertical padding comes after it, so that space lies inside the frame.
            // SpaceEvenly spreads however many groups are present, from one to three, across the
            // width.
            Row(
                modifier = Modifier
                    .padding(horizontal = 10.dp)
                    .fillMaxWidth()
                    .border(1.dp, NoteLine, RoundedCornerShape(12.dp))
                    .padding(vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The IMDb group depends only on imdb; when imdb is null, imdbVotes is never shown
                // even if it is set.
                note.imdb?.let {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            text = "IMDb",
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Black,
                            color = Color.Black,
                            modifier = Modifier
                                .background(Color(0xFFF5C518), RoundedCornerShape(3.dp))
                                .padding(horizontal = 5.dp, vertical = 2.dp),
                        )
                        // The score is printed as is with an out-of-ten suffix, so 7.8 reads
                        // "7.8/10"; nothing here rounds it or checks its range.
                        Text(
                            text = "$it/10",
                            fontSize = 14.sp,
                            color = Color.White,
                            modifier = Modifier.padding(top = 6.dp),
                        )
                        // A null or blank vote string is skipped, so no empty caption line takes
                        // up space. The count is inserted unchanged between two fixed literal
                        // pieces.
                        note.imdbVotes?.takeIf { vote -> vote.isNotBlank() }?.let {
                            Text(
                                text = "\u0627\u0632 $it \u0631\u0623\u06cc",
                                color = NoteMuted,
                                fontSize = 9.sp,
                            )
                        }
                    }
                }
                // One column serves both Rotten Tomatoes scores and appears when either is set.
                // Its header row is drawn once, however many scores follow.
                if (note.rtCritics != null || note.rtAudience != null) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(7.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            RatingBrand("tomato")
                            Text(
                                "RottenTomatoes",
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Critics come before audience. Each triple carries the score, its
                            // caption and the brand key passed to RatingBrand. Entries with a null
                            // score are dropped, so with only rtAudience set a single sub-column
                            // appears.
                            listOf(
                                Triple(note.rtCritics, "\u0645\u0646\u062a\u0642\u062f\u0627\u0646", "tomato"),
                                Triple(note.rtAudience, "\u0645\u062e\u0627\u0637\u0628\u0627\u0646", "popcorn"),
                            ).forEach { (value, label, brand) ->
                                if (value != null) {
                                    Column(
                                        horizontalAlignment = Alignment.CenterHorizontally,
                                    ) {
                                        Row(
                                            horizontalArrangement = Arrangement.Start,
                                            verticalAlignment = Alignment.CenterVertically,
                                        ) {
                                            RatingBrand(brand)
                                            // The leading space separates the number from the
                                            // brand mark, so a value of 92 reads " 92%".
                                            Text(
                                                " $value%",
                                                fontSize = 12.sp,
                                            )
                                        }
                                        Text(
                                            label,
                                            color = NoteMuted,
                                            fontSize = 9.sp,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                // The Letterboxd group depends only on letterboxd; letterboxdVotes on its own
                // shows nothing.
                note.letterboxd?.let {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            RatingBrand("letterboxd")
                            Text(
                                "Letterboxd",
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                        // Same format as the IMDb score but out of five, so 3.9 reads "3.9/5".
                        Text(
                            text = "$it/5",
                            fontSize = 14.sp,
                            color = Color.White,
                        )
                        // Same blank check and the same literal pieces around the count as the
                        // IMDb vote line.
                        note.letterboxdVotes?.takeIf { vote -> vote.isNotBlank() }?.let {
                            Text(
                                text = "\u0627\u0632 $it \u0631\u0623\u06cc",
                                color = NoteMuted,
                                fontSize = 9.sp,
                            )
                        }
                    }
                }
            }
        }
    }
}
