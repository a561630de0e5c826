/*
 * Holds a popularity score with optional viewer, play and rank figures.
 */
package com.example.streamingapp.domain.trend

data class PopularityInsight(val score: Double, val uniqueViewers: Int?, val plays: Int?, val rank: Int?)
