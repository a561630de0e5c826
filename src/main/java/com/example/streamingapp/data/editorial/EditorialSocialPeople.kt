/*
 * Holds one page of social people with its pagination info.
 */
package com.example.streamingapp.data.editorial

data class EditorialSocialPeople(val items: List<EditorialSocialPerson> = emptyList(), val pagination: EditorialPagination = EditorialPagination())
