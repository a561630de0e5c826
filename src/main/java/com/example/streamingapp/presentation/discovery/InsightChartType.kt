/*
 * Lists the chart styles an insight can show, including none.
 */
package com.example.streamingapp.presentation.discovery

enum class InsightChartType { NONE, SPARKLINE, THREE_BARS }
