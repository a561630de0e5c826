/*
 * Lists the four orderings: trend, popularity, satisfaction and trend quality.
 */
package com.example.streamingapp.domain.trend

enum class TrendSort {
    TREND,
    POPULARITY,
    SATISFACTION,
    TREND_QUALITY
}
