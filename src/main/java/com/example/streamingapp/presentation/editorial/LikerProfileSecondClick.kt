/*
 * Works like LikerProfileClick: invoking it passes the bound person's uid to onProfile.
 */
package com.example.streamingapp.presentation.editorial

import com.example.streamingapp.data.editorial.EditorialSocialPerson

internal class LikerProfileSecondClick(
    private val onProfile: (String) -> Unit,
    private val person: EditorialSocialPerson,
) : () -> Unit {
    override fun invoke() = onProfile(person.uid)
}
