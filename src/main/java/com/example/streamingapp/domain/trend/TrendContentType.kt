/*
 * Enumerates content kinds, each with the lowercase string held in wireValue.
 */
package com.example.streamingapp.domain.trend

enum class TrendContentType(val wireValue: String) { ALL("all"), MOVIE("movie"), SERIES("series") }
