/*
 * Captures List<RichMovieJson> as a runtime type so Gson creates RichMovieJson elements.
 */
package com.example.streamingapp.data.repository

import com.google.gson.reflect.TypeToken

internal class RichMoviesTypeToken : TypeToken<List<RichMovieJson>>()
