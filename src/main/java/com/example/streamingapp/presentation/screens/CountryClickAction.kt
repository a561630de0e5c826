/*
 * Binds one country to the click callback, so a call with no arguments reports that country.
 */
package com.example.streamingapp.presentation.screens

internal class CountryClickAction(
    private val onCountryClick: Function1<CountryItem, Unit>,
    private val country: CountryItem
) : Function0<Unit> {
    override fun invoke() {
        onCountryClick(country)
    }
}
