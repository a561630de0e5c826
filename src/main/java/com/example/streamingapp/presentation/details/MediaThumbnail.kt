/*
 * Media of a title's details: one thumbnail per image or trailer, and the image gallery that a
 * tapped image opens. The gallery is a full-screen pager over the title's images that starts at
 * the tapped one and closes on back or on its close button. ImageGalleryScreen shows the same
 * pager for the image gallery route, loading the title first.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.example.streamingapp.domain.model.MediaAsset
import com.example.streamingapp.domain.model.MediaAssetType
import androidx.activity.compose.BackHandler
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

/** A trailer shows its thumbnail under a play mark; an image shows itself. */
@Composable
internal fun MediaThumbnail(asset: MediaAsset, onClick: () -> Unit) {
    // Trailers get a 220dp tile and images a 150dp one. Clip comes before background and
    // clickable, so both the fill and the touch ripple follow the rounded corners.
    Box(
        modifier = Modifier
            .width(if (asset.type == MediaAssetType.TRAILER) 220.dp else 150.dp)
            .height(124.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFF1F1B2E))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The thumbnail URL wins. Without one, an image falls back to its own url, while a trailer
        // gets a null model and shows only the background under the play mark.
        AsyncImage(
            model = asset.thumbnailUrl ?: asset.url.takeIf { asset.type == MediaAssetType.IMAGE },
            contentDescription = asset.title,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize(),
        )
        if (asset.type == MediaAssetType.TRAILER) {
            Icon(Icons.Default.PlayCircle, "پخش تریلر", tint = Color.White)
        }
    }
}

@Composable
fun ImageGalleryDialog(images: List<MediaAsset>, startIndex: Int, onDismiss: () -> Unit) {
    // An empty list returns before any dialog is drawn and never calls onDismiss, so the pager
    // never starts with zero pages and the caller's open flag stays as it was.
    if (images.isEmpty()) return
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        ImageGallery(images, startIndex, onDismiss)
    }
}

/** The pager of ImageGalleryDialog, also shown on its own by the image gallery route. */
@Composable
fun ImageGallery(images: List<MediaAsset>, startIndex: Int, onDismiss: () -> Unit) {
    // The start page is clamped like the viewer's: with 3 images, a startIndex of 5 opens page 2.
    val pager = rememberPagerState(initialPage = startIndex.coerceIn(0, (images.size - 1).coerceAtLeast(0))) { images.size }
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // Each page loads the full url rather than the thumbnail, and Fit shows the whole image
        // inside the screen.
        HorizontalPager(state = pager, modifier = Modifier.fillMaxSize()) { page ->
            AsyncImage(
                model = images[page].url,
                contentDescription = images[page].title,
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize(),
            )
        }
        // TopStart follows the layout direction, so the button moves to the other corner in a
        // right-to-left layout.
        IconButton(onClick = onDismiss, modifier = Modifier.align(Alignment.TopStart).padding(8.dp)) {
            Icon(Icons.Default.Close, "بستن", tint = Color.White)
        }
        // The counter is one-based and reads currentPage, so it updates as the user swipes: the
        // first of 3 images shows 1 / 3.
        Text(
            "${pager.currentPage + 1} / ${images.size}",
            color = Color.White,
            modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp),
        )
    }
}

@Composable
fun ImageGalleryScreen(viewModel: MovieDetailsViewModel, movieId: String, startIndex: Int, onBack: () -> Unit) {
    // Keyed on movieId, load runs when this screen first appears and again only if the id changes,
    // not on every recomposition.
    LaunchedEffect(movieId) { viewModel.load(movieId) }
    val state by viewModel.state.collectAsState()
    // Details that have not loaded yet and a title with no images both give an empty list, and the
    // branch below tells them apart by isLoading.
    val images = state.details?.images.orEmpty()
    // System back and the gallery's close button both call onBack, so the two exits behave the
    // same.
    BackHandler(onBack = onBack)
    if (images.isEmpty()) {
        Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
            if (state.isLoading) CircularProgressIndicator() else Text("تصویری برای این عنوان نیست", color = Color.White)
        }
    } else {
        // ImageGallery is first composed only once images exist, so startIndex is clamped against
        // the loaded list and not against an empty one.
        ImageGallery(images, startIndex, onBack)
    }
}
