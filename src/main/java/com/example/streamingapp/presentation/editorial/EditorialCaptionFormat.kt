/*
 * Turns caption text with light markup into a styled AnnotatedString. Line markers for headings
 * and quotes are handled first, and the rest of each line goes to appendCaptionTokens, which
 * styles inline bold, strikethrough, italic and link tokens found by one regex. Styles nest, so an
 * inline token inside a heading also keeps the heading style.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import java.net.URI

fun editorialCaptionAnnotated(text: String): AnnotatedString = buildAnnotatedString {
    // Input is cut to 20,000 characters before it is split, so a line that crosses that limit
    // keeps only its start.
    text.take(20_000).split('\n').forEachIndexed { i, line ->
        if (i > 0) {
            // A newline is added only between lines, so the original line breaks are kept exactly.
            append('\n')
        }
        when {
            line.startsWith("# ") -> {
                withStyle(SpanStyle(fontWeight = FontWeight.Bold, fontSize = 19.sp)) {
                    appendCaptionTokens(line.drop(2))
                }
            }
            line.startsWith("> ") -> {
                withStyle(SpanStyle(fontStyle = FontStyle.Italic)) {
                    append("\u275d ")
                    appendCaptionTokens(line.drop(2))
                }
            }
            else -> appendCaptionTokens(line)
        }
    }
}

// Groups: 1 bold, 2 strikethrough, 3 italic, 4 link text, 5 link URL.
private val captionTokens = "\\*\\*([^*\\n]+)\\*\\*|~~([^~\\n]+)~~|\\*([^*\\n]+)\\*|\\[([^]\\n]+)]\\(([^)\\s]+)\\)".toRegex()

/**
 * For example, "a **b** c" becomes "a ", then a bold "b", then " c".
 */
private fun AnnotatedString.Builder.appendCaptionTokens(source: String) {
    var pos = 0
    captionTokens.findAll(source).forEach { match ->
        append(source.substring(pos, match.range.first))
        val groups = match.groupValues
        when {
            // Bold comes before italic in the regex, so "**a**" matches group 1 and is not read as
            // italic.
            groups[1].isNotEmpty() -> {
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(groups[1]) }
            }
            groups[2].isNotEmpty() -> {
                withStyle(SpanStyle(textDecoration = TextDecoration.LineThrough)) { append(groups[2]) }
            }
            groups[3].isNotEmpty() -> {
                withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { append(groups[3]) }
            }
            else -> {
                // A link is made only for an https URL that has a host and no user info. Any other
                // URL, including one that fails to parse, is appended as the raw "[text](url)"
                // markup.
                val uri = runCatching { URI(groups[5]) }.getOrNull()
                if (uri == null || uri.scheme != "https" || uri.host.isNullOrBlank() || uri.userInfo != null) {
                    append(match.value)
                } else {
                    withLink(LinkAnnotation.Url(url = groups[5])) {
                        withStyle(SpanStyle(textDecoration = TextDecoration.Underline)) { append(groups[4]) }
                    }
                }
            }
        }
        // range.last is inclusive, so the next plain gap starts one character past it.
        pos = match.range.last + 1
    }
    // This appends the text after the last match; when nothing matches, it is the whole line.
    append(source.substring(pos))
}
