/*
 * Shows a post as a swipeable gallery of slides, with the post audio, a caption, a slide counter,
 * a title carousel, and either collage thumbnails or dots below. With more than one slide, the
 * pager holds three copies of the slide list and starts on the middle copy. Every page number is
 * mapped back to a slide through postGallerySlideIndex, and after each scroll settles the pager
 * jumps without animation to the page postGalleryRestingPage returns. The current slide index
 * drives the counter, the dots, the accessibility state, the per-slide tags and onSlideChanged.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.CollectionInfo
import androidx.compose.ui.semantics.collectionInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.editorialPostAspectRatio
import com.example.streamingapp.data.editorial.postSlides
import com.example.streamingapp.data.editorial.tagsForSlide
import com.example.streamingapp.presentation.components.MovieBoxImage
import kotlinx.coroutines.launch

// Post gallery: a looping slide pager with the post audio, caption, titles and a slide indicator.
@Composable
fun EditorialPostGallery(
    content: EditorialContent,
    active: Boolean,
    suspended: Boolean = false,
    onSlideChanged: (String) -> Unit = {},
    onTitle: (String) -> Unit = {},
    onPlaylist: (String) -> Unit = {},
    modifier: Modifier = Modifier,
    onDoubleLike: (() -> Unit)? = null
) {
    val slides = postSlides(content)
    // With no slides, nothing is composed, not even the audio, so the slides[...] lookups below
    // always have an element to read.
    if (slides.isEmpty()) return
    // Keyed on content.uid, so a different post starts unmuted, while the flag is kept across
    // recreation for the same post.
    var muted by rememberSaveable(content.uid) { mutableStateOf(false) }
    val post = content.post
    // Audio plays only while the gallery is active and not suspended; the mute flag is toggled by
    // tapping a slide.
    EditorialPostAudio(
        audioMedia = content.asset(post?.audioMediaUid),
        active = active && !suspended,
        muted = muted
    )
    // Keying on the slide uids rebuilds the pager state when the list changes, so the page count
    // and the middle-copy start page are worked out again for the new size.
    key(slides.map { it.uid }) {
        // Looping only with more than one slide: three copies of the slides, starting on the middle one.
        val hasCarousel = slides.size > 1
        // Example: 5 slides give 15 virtual pages and start on page 5, which is slide 0 of the
        // middle copy; a single slide gives one page starting at 0.
        val virtualPages = if (hasCarousel) slides.size * 3 else 1
        val startPage = if (hasCarousel) slides.size else 0
        val pagerState = rememberPagerState(initialPage = startPage) { virtualPages }
        // Every lookup into slides relies on postGallerySlideIndex returning a value from 0 to
        // slides.size - 1 for any virtual page.
        val slideIndex = postGallerySlideIndex(pagerState.currentPage, slides.size)
        // Keyed on the slide uid rather than the page, so moving between copies of the same slide
        // does not call onSlideChanged again; it still fires once on first composition.
        LaunchedEffect(slides[slideIndex].uid) { onSlideChanged(slides[slideIndex].uid) }
        // Restarts whenever the settled page changes or a scroll starts or stops, but does its
        // work only once scrolling has stopped.
        LaunchedEffect(pagerState.settledPage, pagerState.isScrollInProgress) {
            if (!hasCarousel || pagerState.isScrollInProgress) return@LaunchedEffect
            val resting = postGalleryRestingPage(pagerState.settledPage, slides.size)
            // requestScrollToPage jumps without animation. When the slide shown on the resting
            // page matches the settled one, the jump is not visible.
            if (resting != pagerState.settledPage) pagerState.requestScrollToPage(resting)
        }
        val scope = rememberCoroutineScope()
        // Collage layout drops the end padding on pages and swaps the dots for a thumbnail row.
        val isCollage = post?.template == "COLLAGE"

        BoxWithConstraints(modifier = modifier.clipToBounds()) {
            // Space kept below the slider for the thumbnail row or the dots.
            val reservedBelow = when {
                isCollage && slides.size > 1 -> 96f
                slides.size > 1 -> 22f
                else -> 0f
            }.dp
            val aspectRatio = editorialPostAspectRatio(
                width = slides.first().width,
                height = slides.first().height,
                slideCount = slides.size,
            )
            val sliderHeight = when {
                // In an unbounded-height parent, only the aspect ratio sets the height. Example:
                // maxWidth 360dp at ratio 0.8 gives 450dp.
                !constraints.hasBoundedHeight -> maxWidth / aspectRatio
                else -> minOf(maxWidth / aspectRatio, (maxHeight - reservedBelow).coerceAtLeast(48.dp))
            }

            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(sliderHeight)
                        .clipToBounds()
                ) {
                    HorizontalPager(
                        state = pagerState,
                        modifier = Modifier
                            .fillMaxWidth()
                            .semantics {
                                collectionInfo = CollectionInfo(rowCount = 1, columnCount = slides.size)
                                // The state description gives the one-based slide number and the
                                // real slide count, not the virtual page.
                                stateDescription = "اسلاید ${slideIndex + 1} از ${slides.size}"
                            }
                            .fillMaxSize(),
                        contentPadding = PaddingValues(end = if (isCollage) 0.dp else 18.dp),
                        pageSpacing = 8.dp,
                        key = { page -> "${slides[postGallerySlideIndex(page, slides.size)].uid}-$page" }
                    ) { page ->
                        val pageSlide = slides[postGallerySlideIndex(page, slides.size)]
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .clickable { muted = !muted }
                        ) {
                            MovieBoxImage(
                                "post-slide-${content.uid}-${pageSlide.uid}",
                                "نمایش اسلاید ${postGallerySlideIndex(page, slides.size) + 1}",
                                Modifier.fillMaxSize(),
                                imageUrl = pageSlide.posterUrl
                            )
                        }
                    }
                    // Caption over a dark gradient at the bottom of the slider.
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .fillMaxWidth()
                            .background(
                                Brush.verticalGradient(
                                    listOf(Color.Transparent, Color.Black.copy(alpha = 0.65f))
                                )
                            )
                            .padding(start = 12.dp, top = 16.dp, end = 68.dp, bottom = 10.dp)
                    ) {
                        // White content color lets EditorialCaption read on the dark gradient
                        // without taking its own color.
                        CompositionLocalProvider(LocalContentColor provides Color.White) {
                            EditorialCaption(content)
                        }
                    }
                    if (slides.size > 1) {
                        Surface(
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .padding(12.dp),
                            shape = RoundedCornerShape(12.dp),
                            color = Color.Black.copy(alpha = 0.7f)
                        ) {
                            // The counter shows the real position, for example "3 / 5", whatever
                            // copy of the slides is on screen.
                            Text(
                                text = "${slideIndex + 1} / ${slides.size}",
                                color = Color.White,
                                style = MaterialTheme.typography.bodySmall,
                                modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp)
                            )
                        }
                    }
                    EditorialReelTitleCarousel(
                        content = content,
                        onTitle = onTitle,
                        onPlaylist = onPlaylist,
                        anchorTags = tagsForSlide(content, slides[slideIndex].uid),
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .padding(top = 8.dp)
                    )
                }
                if (isCollage && slides.size > 1) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // At most three thumbnails, for slides 2 to 4; the first slide has none.
                        slides.drop(1).take(3).forEachIndexed { index, item ->
                            val thumbnailPage = index + 1
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .aspectRatio(1.2f)
                                    .clip(RoundedCornerShape(10.dp))
                                    .clickable {
                                        scope.launch {
                                            // Scrolls to the thumbnail's slide in the middle copy.
                                            // Example: with 5 slides, the first thumbnail (slide
                                            // index 1) goes to page 6.
                                            pagerState.animateScrollToPage(slides.size + thumbnailPage)
                                        }
                                    }
                            ) {
                                MovieBoxImage(
                                    "post-thumb-${content.uid}-${item.uid}",
                                    "نمایش اسلاید ${index + 2}",
                                    Modifier.fillMaxSize(),
                                    imageUrl = item.posterUrl
                                )
                                // The overlay sits only on the third thumbnail and only when there
                                // are more than four slides. With 6 slides, it reads "+3".
                                if (index == 2 && slides.size > 4) {
                                    Box(
                                        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Text("+${slides.size - 3}")
                                    }
                                }
                            }
                        }
                    }
                } else if (slides.size > 1) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                        // One dot per real slide; the dot at the current slide index takes the
                        // highlight color.
                        repeat(slides.size) { index ->
                            Box(
                                modifier = Modifier
                                    .padding(3.dp)
                                    .size(6.dp)
                                    .clip(CircleShape)
                                    .background(Color(if (slideIndex == index) 0xFFC044FF else 0xFF354052))
                            )
                        }
                    }
                }
            }
        }
    }
}
