/*
 * Captures Map<String, List<CommentJson>> as a runtime type for Gson, which erased generics cannot
 * supply.
 */
package com.example.streamingapp.data.repository

import com.google.gson.reflect.TypeToken

internal class CommentsTypeToken : TypeToken<Map<String, List<CommentJson>>>()
