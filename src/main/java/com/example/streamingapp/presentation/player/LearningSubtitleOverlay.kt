/*
 * Draws subtitles over the player for one LearningSubtitleLine, with the subtitleMode string
 * choosing English text, the translated text, both, or a learning view. In the learning view, the
 * English line has tappable highlighted items and sits above the translation.
 * LearningSubtitleOverlay picks the layout, and SubtitleText draws a plain boxed line.
 * LearningAnnotatedSubtitle builds an annotated string with one "WORD" annotation per item and
 * maps taps back to items through the last reported text layout. Taps can therefore only resolve
 * after the first layout pass.
 */
package com.example.streamingapp.presentation.player

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.domain.model.LearningItem
import com.example.streamingapp.domain.model.LearningSubtitleLine

@Composable
fun LearningSubtitleOverlay(
    line: LearningSubtitleLine?,
    subtitleMode: String,
    onWordClick: (LearningItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Nothing is composed when there is no line or the mode is "Off", so callers can pass null
    // between cues.
    if (line == null || subtitleMode == "Off") return
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Mode strings are matched exactly; any value not listed here, other than "Off", produces
        // an empty padded Column rather than an error.
        when (subtitleMode) {
            "English" -> {
                SubtitleText(line.enText)
            }
            "فارسی" -> {
                SubtitleText(line.faText)
            }
            "دوزبانه" -> {
                SubtitleText(line.enText)
                // The second line is drawn in a different color so the two stacked languages can
                // be told apart.
                SubtitleText(line.faText, Color(0xFFFFCC80))
            }
            "یادگیری" -> {
                LearningAnnotatedSubtitle(line, onWordClick)
                SubtitleText(line.faText, Color(0xFFFFCC80))
            }
        }
    }
}

@Composable
private fun SubtitleText(text: String, color: Color = Color.White) {
    Text(
        text = text,
        modifier = Modifier
            .background(Color.Black.copy(alpha = 0.4f), RoundedCornerShape(4.dp))
            .padding(horizontal = 8.dp, vertical = 2.dp),
        color = color,
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium,
        textAlign = TextAlign.Center,
        style = TextStyle(
            shadow = Shadow(color = Color.Black, blurRadius = 6f),
        ),
    )
}

@Composable
private fun LearningAnnotatedSubtitle(
    line: LearningSubtitleLine,
    onWordClick: (LearningItem) -> Unit,
) {
    val enText = line.enText
    val annotatedString = buildAnnotatedString {
        var lastEnd = 0
        // Items are walked in startChar order so lastEnd only moves forward. Each end is clamped
        // into the text and to at least its start, so substring never throws. For example, "Hello
        // world" with one item at 6..11 appends "Hello " in white, then "world" highlighted, and
        // leaves lastEnd at 11.
        for (item in line.learningItems.sortedBy { it.startChar }) {
            val safeStart = item.startChar.coerceIn(lastEnd, enText.length)
            val safeEnd = item.endChar.coerceIn(safeStart, enText.length)
            // Add text before this item
            if (safeStart > lastEnd) {
                withStyle(SpanStyle(color = Color.White, fontSize = 16.sp)) {
                    append(enText.substring(lastEnd, safeStart))
                }
            }
            // The annotation covers exactly the highlighted range and carries the item id, which
            // the tap handler later uses to find the item again.
            pushStringAnnotation(tag = "WORD", annotation = item.id)
            withStyle(
                SpanStyle(
                    color = Color(0xFFFFD54F),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    background = Color(0x33FFD54F),
                )
            ) {
                append(enText.substring(safeStart, safeEnd))
            }
            pop()
            lastEnd = safeEnd
        }
        // Text after the last item is appended in plain style, or the whole line when there are no
        // items.
        if (lastEnd < enText.length) {
            withStyle(SpanStyle(color = Color.White, fontSize = 16.sp)) {
                append(enText.substring(lastEnd))
            }
        }
    }

    // Holds the latest layout from onTextLayout, which the tap handler needs to turn a touch
    // position into a character offset.
    var layoutResult by remember { mutableStateOf<TextLayoutResult?>(null) }

    BasicText(
        text = annotatedString,
        modifier = Modifier
            .background(Color.Black.copy(alpha = 0.5f), RoundedCornerShape(4.dp))
            .padding(horizontal = 8.dp, vertical = 2.dp)
            .pointerInput(annotatedString) {
                // The pointerInput block is keyed on annotatedString, so it restarts when the text
                // changes. A tap that lands before any layout has been reported is ignored.
                detectTapGestures { tapOffset ->
                    val result = layoutResult ?: return@detectTapGestures
                    val offset = result.getOffsetForPosition(tapOffset)
                    val annotation = annotatedString
                        .getStringAnnotations("WORD", offset, offset)
                        .firstOrNull()
                    if (annotation != null) {
                        // The id is looked up in line.learningItems; if ids repeat, the first
                        // match wins, and an unmatched id does nothing.
                        val item = line.learningItems.firstOrNull { it.id == annotation.item }
                        if (item != null) onWordClick(item)
                    }
                }
            },
        style = TextStyle(
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
        ),
        onTextLayout = { layoutResult = it },
    )
}
