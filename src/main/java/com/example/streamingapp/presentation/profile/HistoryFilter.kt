/*
 * A fixed set of options that the history can be filtered by.
 */
package com.example.streamingapp.presentation.profile

enum class HistoryFilter { ALL, MOVIES, SERIES, HALF_DONE, COMPLETED }
