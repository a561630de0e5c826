/*
 * Holds a person's uid and name, both defaulting to empty strings.
 */
package com.example.streamingapp.data.editorial

data class EditorialPerson(val uid: String = "", val name: String = "")
