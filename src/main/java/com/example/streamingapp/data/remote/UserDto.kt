/*
 * Holds a user's id, name and email, plus an avatar that may be null.
 */
package com.example.streamingapp.data.remote

data class UserDto(val id: String, val name: String, val email: String, val avatar: String?)
