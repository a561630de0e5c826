/*
 * Holds one person's display fields and follow state, defaulting to not followed.
 */
package com.example.streamingapp.data.editorial

data class EditorialSocialPerson(val uid: String = "", val displayName: String = "", val avatarUrl: String = "", val following: Boolean = false, val followStatus: String = "NONE", val isSelf: Boolean = false)
