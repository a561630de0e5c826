/*
 * The first screen: the logo and the app's name on the cinematic background for a moment, then
 * onFinished picks where the app goes next.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.streamingapp.R
import com.example.streamingapp.presentation.theme.CinematicBackground
import kotlinx.coroutines.delay

/** How long the splash stays before onFinished runs. */
internal const val SPLASH_DURATION_MS = 1_200L

/**
 * Shows the logo and the name over CinematicBackground and calls onFinished once after
 * SPLASH_DURATION_MS. The screen does not remove itself; what follows is up to onFinished.
 */
@Composable
fun SplashScreen(onFinished: () -> Unit) {
    // Keeps the newest onFinished, so if a caller passes a new lambda during the wait, that one
    // runs, and the timer does not restart.
    val finish by rememberUpdatedState(onFinished)
    // Keyed on Unit, so the timer starts once when the screen enters composition. Leaving before
    // 1,200 ms cancels the delay, and finish is then never called.
    LaunchedEffect(Unit) {
        delay(SPLASH_DURATION_MS)
        finish()
    }
    CinematicBackground {
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // No content description, so accessibility services read only the name below.
            Image(painterResource(R.drawable.absolute_cinema_logo), contentDescription = null, modifier = Modifier.size(140.dp))
            Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.onBackground)
        }
    }
}
