/*
 * Captures Map<String, MovieDetailsJson> as a runtime type so Gson builds typed values.
 */
package com.example.streamingapp.data.repository

import com.google.gson.reflect.TypeToken

internal class RichDetailsTypeToken : TypeToken<Map<String, MovieDetailsJson>>()
