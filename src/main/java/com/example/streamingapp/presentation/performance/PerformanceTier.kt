/*
 * Three performance tiers, with ordinal running from HIGH at 0 to LOW at 2.
 */
package com.example.streamingapp.presentation.performance

enum class PerformanceTier { HIGH, MEDIUM, LOW }
