/*
 * Renders one lazy-list item of an editorial article as a column: an optional comparison hero, the
 * title, then either the article body or a gated placeholder, and finally an optional playlist
 * link. The comparison flag switches the column to centered layout with a smaller title, and it
 * enables the hero and the row of compared titles. User actions leave only through the constructor
 * callbacks or by writing the revealed state; nothing is returned to the caller.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.data.editorial.EditorialContent

/**
 * Holds everything one item needs so a lazy list can call it as an extension invoke inside
 * LazyItemScope; rootVisible picks between the full body and the gated placeholder.
 */
internal class EditorialArticleItemContent(
    private val comparison: Boolean,
    private val content: EditorialContent,
    private val onBack: () -> Unit,
    private val rootVisible: Boolean,
    private val onTitle: (String) -> Unit,
    private val revealed: MutableState<Boolean>,
    private val onPlaylist: (String) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Children sit 12dp apart; in comparison mode every child is centered horizontally,
        // otherwise start-aligned.
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = if (comparison) Alignment.CenterHorizontally else Alignment.Start,
            modifier = Modifier
        ) {
            // The hero appears only in comparison mode and is the only place in this item that
            // receives onBack.
            if (comparison) {
                ComparisonHero(content, onBack)
            }
            // The title is 18sp and centered in comparison mode, 24sp and start-aligned otherwise,
            // with a fixed 26sp line height in both.
            Text(
                text = content.title,
                modifier = Modifier.fillMaxWidth().padding(
                    horizontal = 16.dp
                ),
                fontSize = (if (comparison) 18 else 24).sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 26.sp,
                textAlign = if (comparison) TextAlign.Center else TextAlign.Start
            )
            // rootVisible alone chooses this branch; revealed.value is never read here, only
            // written by the placeholder button below.
            if (rootVisible) {
                Text(
                    text = content.teaser,
                    modifier = Modifier.fillMaxWidth().padding(
                        horizontal = 20.dp
                    ),
                    fontSize = 12.sp,
                    lineHeight = 20.sp,
                    textAlign = if (comparison) TextAlign.Center else TextAlign.Start
                )
                // The tag strip is skipped entirely for an empty tag list rather than drawn empty.
                if (content.tags.isNotEmpty()) {
                    ComparisonTags(content.tags)
                }
                // The compared-titles row needs comparison mode and at least three uids: with 2
                // uids nothing is drawn, with 3 a horizontally scrolling row of three chips
                // appears.
                if (comparison && content.comparisonTitleUids.size > 2) {
                    // Each uid string is its own key through ItemKey with an identity function, so
                    // uids must be distinct within the list because a lazy list requires unique
                    // keys; every chip shares the null content type.
                    LazyRow(
                        contentPadding = PaddingValues(
                            horizontal = 16.dp
                        ),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        content = {
                            val uids = content.comparisonTitleUids
                            items(
                                count = uids.size,
                                key = ItemKey({ it }, uids),
                                contentType = ItemContentType(NullContentType, uids),
                                itemContent = { index ->
                                    val uid = uids[index]
                                    Box(
                                        modifier = Modifier.testTag(
                                            tag = "comparison_title_${uid}"
                                        ).clip(
                                            shape = RoundedCornerShape(
                                                size = 18.dp
                                            )
                                        ).clickable {
                                            // The click hands the bare uid to onTitle; since clip
                                            // comes before clickable in the chain, the press
                                            // indication stays within the 18dp rounded shape.
                                            onTitle(uid)
                                        }.background(
                                            color = Color(-12302553)
                                        ).border(
                                            border = BorderStroke(
                                                width = 1.dp,
                                                brush = SolidColor(
                                                    value = (if (uid == content.relatedMovieUid.substringAfter(':')) Color(
                                                        -14485519
                                                    ) else Color(-15000805))
                                                )
                                            ), shape = RoundedCornerShape(
                                                size = 10.dp
                                            )
                                        ),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        // A chip is highlighted in both border and text color when
                                        // its uid equals relatedMovieUid with everything up to the
                                        // first colon removed: for "movie:42" the chip "42" is
                                        // highlighted, and a relatedMovieUid without a colon is
                                        // compared whole. The label is one line, ellipsized when
                                        // too long.
                                        Text(
                                            text = content.title(uid)?.title ?: "عنوان سینمایی $uid",
                                            modifier = Modifier.padding(
                                                horizontal = 12.dp,
                                                vertical = 12.dp
                                            ),
                                            color = (if (uid == content.relatedMovieUid.substringAfter(':')) Color(
                                                -15197
                                            ) else Color(-6446435)),
                                            fontSize = 12.sp,
                                            fontWeight = FontWeight.Black,
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis,
                                            style = TextStyle(
                                                textAlign = TextAlign.Center
                                            )
                                        )
                                    }
                                }
                            )
                        }
                    )
                }
                // Attribution for content.source sits in a start-aligned box padded 16dp, matching
                // the title's horizontal inset.
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier.padding(
                        horizontal = 16.dp
                    ),
                    propagateMinConstraints = false,
                    content = {
                        EditorialAttribution(content.source)
                    }
                )
            } else {
                // Shown when rootVisible is false: a fixed notice plus a button whose only effect
                // is setting revealed to true.
                Text(
                    text = "این محتوا حاوی اسپویل است."
                )
                OutlinedButton(
                    onClick = { revealed.value = true },
                    content = {
                        Text(
                            text = "نمایش محتوا"
                        )
                    }
                )
            }
            // Copying the playlist uid into a local lets the null check smart-cast it for the
            // click lambda; the link appears in both branches whenever the uid is non-null.
            val uid = content.canonicalPlaylistUid
            if (uid != null) {
                TextButton(
                    onClick = { onPlaylist(uid) },
                    content = {
                        Text(
                            text = "باز کردن پلی‌لیست مرتبط"
                        )
                    }
                )
            }
        }
    }
}

// The title that the comparison is about: the content's primary destination.
private val EditorialContent.relatedMovieUid: String get() = primaryDestination?.uid.orEmpty()
