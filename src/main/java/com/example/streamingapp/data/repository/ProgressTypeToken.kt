/*
 * Captures Map<String, Int> so Gson reads the values as Int rather than Double.
 */
package com.example.streamingapp.data.repository

import com.google.gson.reflect.TypeToken

internal class ProgressTypeToken : TypeToken<Map<String, Int>>()
