/*
 * Loads the home community block by fetching compatible people and following activity at the same
 * time, with each falling back to an empty list on failure. It also picks the people heading from
 * their match tiers.
 */
@file:JvmName("HomeCommunityKt")

package com.example.streamingapp.presentation.home

import com.example.streamingapp.domain.model.social.CompatiblePerson
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope

suspend fun loadHomeCommunity(repository: PeopleDiscoveryRepository): HomeCommunity =
    supervisorScope {
        // Both requests start before either is awaited, so they run in parallel. A failure in one
        // yields an empty list instead of failing the whole load.
        val peopleRequest = async { optional(emptyList()) { repository.getCompatiblePeople() } }
        val activitiesRequest = async { optional(emptyList()) { repository.getFollowingActivity() } }
        HomeCommunity(peopleRequest.await(), activitiesRequest.await())
    }

/**
 * Any person with matchTier 1, 2 or 3 selects the first heading. An empty list or only other tiers
 * selects the second.
 */
fun homePeopleHeading(people: List<CompatiblePerson>): String =
    if (people.any { it.matchTier in 1..3 }) {
        "کاربران هم‌سلیقهٔ شما"
    } else {
        "کاربران پیشنهادی برای کشف"
    }

// Returns the fallback when loading fails, but still propagates cancellation.
private suspend inline fun <T> optional(fallback: T, load: () -> T): T =
    try {
        // Being inline lets load call suspend functions in the caller's coroutine.
        load()
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (_: Exception) {
        fallback
    }
