/*
 * Lists the search categories: all, movies and series.
 */
package com.example.streamingapp.presentation.screens

enum class SearchType {
    All,
    Movies,
    Series,
}
