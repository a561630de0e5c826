/*
 * Names the two display modes of a fingerprint section, chart or percentages.
 */
package com.example.streamingapp.presentation.details

enum class FingerprintSectionMode { CHART, PERCENTAGES }
