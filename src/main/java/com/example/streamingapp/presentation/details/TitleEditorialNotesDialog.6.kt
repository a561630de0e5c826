/*
 * Renders a card of technical details for a title from a TitleNoteFields value. Each optional text
 * field that is present and not blank becomes one row with its own icon, a fixed label and the
 * field's text. The rows are gathered first, and the card is drawn only when at least one row
 * exists. The header carries a settings icon tinted with NotePurple, while every detail row uses
 * NoteMuted for its icon and both texts.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Translate
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.data.editorial.TitleNoteFields

// Colour constants and the technical-details note section, which lists the non-blank note fields.
private val NoteLine = Color(0xFF293147)
private val NoteMuted = Color(0xFFADB6D6)
private val NotePurple = Color(0xFFB468FF)

@Composable
private fun NoteTechnical(fields: TitleNoteFields) {
    // Each field passes through takeIf, so both a null value and a blank value such as spaces are
    // dropped, and listOfNotNull removes those slots. The remaining rows keep the fixed order
    // written here. For example, if only language and cast are set, the list holds two triples,
    // with language first.
    val items = listOfNotNull(
        fields.country?.takeIf { it.isNotBlank() }
            ?.let { Triple("محصول", Icons.Outlined.Public, it) },
        fields.language?.takeIf { it.isNotBlank() }
            ?.let { Triple("زبان", Icons.Outlined.Translate, it) },
        fields.releaseDate?.takeIf { it.isNotBlank() }
            ?.let { Triple("تاریخ انتشار", Icons.Outlined.CalendarMonth, it) },
        fields.director?.takeIf { it.isNotBlank() }
            ?.let { Triple("کارگردان", Icons.Outlined.Movie, it) },
        fields.writer?.takeIf { it.isNotBlank() }
            ?.let { Triple("نویسنده", Icons.Outlined.Edit, it) },
        fields.cast?.takeIf { it.isNotBlank() }
            ?.let { Triple("بازیگران", Icons.Outlined.Groups, it) }
    )
    // With no usable fields the composable emits nothing, so even the card and its header are left
    // out rather than shown empty.
    if (items.isEmpty()) return

    Surface(
        modifier = Modifier.padding(10.dp),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFF101623),
        border = BorderStroke(1.dp, NoteLine)
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.Top
            ) {
                Icon(
                    Icons.Outlined.Settings,
                    null,
                    modifier = Modifier.size(18.dp),
                    tint = NotePurple
                )
                Text(
                    text = "جزئیات فنی",
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // Each Triple is destructured into label, icon and value, so the order of the triple's
            // parts above must match this order.
            items.forEach { (label, icon, value) ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Icon(
                        icon,
                        null,
                        modifier = Modifier.size(14.dp),
                        tint = NoteMuted
                    )
                    // The fixed 65.dp width keeps every value starting at the same horizontal
                    // position, whatever the label's length.
                    Text(
                        text = label,
                        modifier = Modifier.width(65.dp),
                        color = NoteMuted,
                        fontSize = 10.sp
                    )
                    // weight(1f) gives the value all the width left in the row, so long text such
                    // as a cast list wraps inside the card instead of pushing past it.
                    Text(
                        text = value,
                        modifier = Modifier.weight(1f),
                        color = NoteMuted,
                        fontSize = 10.sp
                    )
                }
            }
        }
    }
}
