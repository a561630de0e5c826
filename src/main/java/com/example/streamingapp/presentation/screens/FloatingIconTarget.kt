/*
 * Target scale and vertical lift in dp for one navigation icon.
 */
package com.example.streamingapp.presentation.screens

internal data class FloatingIconTarget(
    val scale: Float,
    val liftDp: Float,
)
