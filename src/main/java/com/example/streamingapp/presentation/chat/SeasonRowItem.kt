/*
 * Draws a row of season chips that scrolls sideways, used as a lazy list item. Tapping a chip
 * writes that season's seasonNumber into the MutableState the caller passed in. The highlighted
 * chip comes from comparing ids with season, not from that state. So the highlight moves only when
 * the caller builds a new SeasonRowItem with a different season.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.SeriesSeason

internal class SeasonRowItem(
    private val seasons: List<SeriesSeason>,
    private val season: SeriesSeason?,
    private val seasonNumber: MutableState<Int?>,
) {
    /**
     * The lambda runs as the content of one lazy list item. rememberScrollState keeps this row's
     * horizontal offset while the item recomposes.
     */
    val content: @Composable LazyItemScope.() -> Unit = {
        val scrollState = rememberScrollState()
        val modifier = Modifier
            .horizontalScroll(scrollState)
        val horizontalArrangement = Arrangement.spacedBy(10.dp)
        Row(
            modifier = modifier,
            horizontalArrangement = horizontalArrangement,
            verticalAlignment = Alignment.Top,
            content = {
                for (seasonOption in seasons) {
                    // Chips are matched by id. If season is null, no chip is selected. For
                    // example, with seasons whose ids are 1, 2 and 3 and a season whose id is 2,
                    // only the second chip gets the selected colour.
                    val selected = seasonOption.id == season?.id
                    // onClick only writes the season number and does not change selected itself. A
                    // recomposition with a new season is needed before the colour follows the tap.
                    Surface(
                        onClick = { seasonNumber.value = seasonOption.seasonNumber },
                        shape = RoundedCornerShape(15.dp),
                        color = Color(if (selected) 0xFF652DB1 else 0xFF24203E),
                        content = {
                            Row(
                                modifier = Modifier.padding(horizontal = 13.dp, vertical = 9.dp),
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                content = {
                                    Text(
                                        text = seasonOption.title.orEmpty(),
                                        style = MaterialTheme.typography.labelMedium,
                                    )
                                },
                            )
                        },
                    )
                }
            },
        )
    }
}
