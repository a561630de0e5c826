/*
 * A click handler bound to one person; invoking it calls onProfile with that person's uid.
 */
package com.example.streamingapp.presentation.editorial

import com.example.streamingapp.data.editorial.EditorialSocialPerson

internal class LikerProfileClick(
    private val onProfile: (String) -> Unit,
    private val person: EditorialSocialPerson,
) : () -> Unit {
    override fun invoke() = onProfile(person.uid)
}
