/*
 * Draws the lazy-list country card at index, with a click action bound to that country.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class CountriesItems(
    private val items: List<CountryItem>,
    private val onCountryClick: Function1<CountryItem, Unit>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val country = items[index]
        // Remembered per callback and country, so the card keeps the same handler across
        // recompositions.
        val onClick = remember(onCountryClick, country) {
            CountryClickAction(onCountryClick, country)
        }
        CountryCard(country, onClick)
    }
}
