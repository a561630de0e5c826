/*
 * Captures Map<String, InteractionJson> as a runtime type so Gson builds the right values.
 */
package com.example.streamingapp.data.repository

import com.google.gson.reflect.TypeToken

internal class InteractionsTypeToken : TypeToken<Map<String, InteractionJson>>()
