/*
 * Lists the kinds of meaning a discovery insight badge can carry.
 */
package com.example.streamingapp.presentation.discovery

enum class InsightBadgeSemantic { PERSONAL, SOCIAL, BRIDGE, EMERGING, TREND, DISCOVERY }
