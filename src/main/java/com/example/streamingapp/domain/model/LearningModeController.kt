/*
 * Declares the switch that callers use to turn learning mode on, either generally or for one
 * movie, and off again.
 */
package com.example.streamingapp.domain.model

/**
 * Domain-side hook the rest of the app uses to enable
 * or disable learning mode.
 *
 *  - [enable] turns learning mode on for a source.
 *  - [disable] turns learning mode off.
 *  - [enableForCurrentMovie] turns learning mode on for a movie.
 */
interface LearningModeController {
    /**
     * Callers that pass no source get "manual".
     */
    fun enable(source: String = "manual")

    fun disable()

    fun enableForCurrentMovie(movieId: String)
}
