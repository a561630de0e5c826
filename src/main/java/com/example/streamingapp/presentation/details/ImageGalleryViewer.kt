/*
 * Full-screen viewer for one or more images, opened at a given index: the images page
 * horizontally over a dark backdrop, and back or the close button dismisses it. Each image is
 * drawn by MovieBoxImage with its stable key, local key and remote URL.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.streamingapp.presentation.components.MovieBoxImage

/**
 * The three lists are matched by page index, and imageUrls alone sets the page count. localKeys
 * and stableKeys may be shorter: a missing stable key falls back to that page's URL, and a missing
 * local key passes null.
 */
@Composable
fun ImageGalleryViewer(
    imageUrls: List<String>,
    initialIndex: Int,
    localKeys: List<String>,
    stableKeys: List<String>,
    onDismiss: () -> Unit,
) {
    // usePlatformDefaultWidth = false lets the dialog span the whole screen instead of the
    // platform's narrow dialog width, and back reaches onDismiss through onDismissRequest.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize().background(Color.Black).testTag("image_gallery_viewer")) {
            // The start page is clamped into range. With 4 images, an initialIndex of 9 opens page
            // 3 and one of -2 opens page 0. An empty list clamps to 0, and the pager has no pages.
            val pagerState = rememberPagerState(initialPage = initialIndex.coerceIn(0, (imageUrls.size - 1).coerceAtLeast(0))) { imageUrls.size }
            HorizontalPager(pagerState, Modifier.fillMaxSize()) { page ->
                MovieBoxImage(
                    stableKeys.getOrElse(page) { imageUrls[page] },
                    null,
                    Modifier.fillMaxWidth().align(Alignment.Center),
                    remoteUrl = imageUrls[page],
                    localPath = localKeys.getOrNull(page),
                    scale = ContentScale.Fit,
                )
            }
            // The button is drawn after the pager, so it sits above the images and takes taps in
            // its corner. statusBarsPadding keeps it clear of the status bar.
            IconButton(onClick = onDismiss, modifier = Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(8.dp)) {
                Icon(Icons.Filled.Close, contentDescription = "بستن", tint = Color.White)
            }
        }
    }
}
