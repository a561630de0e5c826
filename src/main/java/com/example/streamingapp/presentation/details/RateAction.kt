/*
 * Adapts the view model's rate call into a plain (Int) -> Unit function object.
 */
package com.example.streamingapp.presentation.details

private class RateAction(private val viewModel: PublicPlaylistViewModel) : (Int) -> Unit {
    override fun invoke(value: Int) = viewModel.rate(value)
}
