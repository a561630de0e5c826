/*
 * Names the two trend modes: global filter and scoped trend.
 */
package com.example.streamingapp.domain.trend

enum class TrendMode {
    GLOBAL_FILTER,
    SCOPED_TREND
}
