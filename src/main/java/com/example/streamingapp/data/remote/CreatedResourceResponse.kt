/*
 * Reply to a create call that carries only the new resource's id.
 */
package com.example.streamingapp.data.remote

data class CreatedResourceResponse(
    val id: String,
)
