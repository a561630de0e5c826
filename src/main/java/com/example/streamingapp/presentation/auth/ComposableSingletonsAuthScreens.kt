/*
 * Holds two composable icon lambdas, a white back arrow and a white close icon, as single shared
 * values that callers reuse instead of building new lambdas.
 */
package com.example.streamingapp.presentation.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsAuthScreensKt {
    val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "بازگشت", tint = Color.White)
    }

    val closePrivacyPolicyIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, "بستن سیاست حریم خصوصی", tint = Color.White)
    }
}
