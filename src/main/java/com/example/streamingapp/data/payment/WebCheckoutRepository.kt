/*
 * Caches a payment configuration fetched from the API and hands it out only while the session is
 * current, the screen is in the foreground and the transport is reachable; a revision floor and an
 * epoch counter throw away stale results. Checkout reservations get request IDs that are saved in
 * SharedPreferences before the network call, so an interrupted reservation can be recovered later.
 * After that, a pending-order record drives status checks until a terminal status clears it. Every
 * preference key carries the identity prefix, and begin, recoverPending and check share the
 * "recovery", "pending" and "last" entries.
 */
package com.example.streamingapp.data.payment

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class WebCheckoutRepository(
    private val preferences: SharedPreferences,
    private val api: WebCheckoutApi,
    private val identity: String,
    private val sessionCurrent: () -> Boolean,
    private val now: () -> Long = { SystemClock.elapsedRealtime() },
) {
    constructor(
        context: Context,
        api: WebCheckoutApi,
        identity: String,
        sessionCurrent: () -> Boolean,
    ) : this(
        preferences = context.getSharedPreferences("web_checkout_orders", Context.MODE_PRIVATE),
        api = api,
        identity = identity,
        sessionCurrent = sessionCurrent,
    )

    // refresh waits on this lock, while begin uses tryLock on checkoutLock, so a second concurrent
    // begin returns null instead of queueing.
    private val refreshLock = Mutex()
    private val checkoutLock = Mutex()
    private val configuration = MutableStateFlow<PaymentConfiguration?>(null)
    val current = configuration.asStateFlow()
    private val order = MutableStateFlow<CheckoutStatus?>(null)
    val latestOrder = order.asStateFlow()
    private val recent = MutableStateFlow(
        preferences.getString(recoveryKey("last"), null)
            ?.takeIf(orderPattern::matches),
    )
    val recentOrder = recent.asStateFlow()
    // Highest revision taken from invalidate or from an accepted fetch; refresh rejects any
    // fetched configuration below it.
    private var minimumRevision = -1L
    // Measured with now(), which is elapsedRealtime by default, for the 30-second cache window in
    // refresh.
    private var acceptedAt = Long.MIN_VALUE
    private var foreground = false
    private var transportReady = true
    // clearConfiguration increments this, so a fetch already in flight sees a changed epoch and
    // drops its result.
    private var refreshEpoch = 0L

    // Returns true only when it actually discards a cached configuration older than revision. For
    // example, with a cached revision 6, invalidate(7) raises the floor to 7 and clears the cache;
    // a later invalidate(7) returns false.
    fun invalidate(revision: Long): Boolean {
        if (!sessionCurrent()) return false
        if (revision <= minimumRevision) return false
        minimumRevision = revision
        if ((configuration.value?.configRevision ?: -1L) >= revision) return false
        configuration.value = null
        return true
    }

    fun resume() {
        foreground = true
    }

    fun pause() {
        foreground = false
        clearConfiguration()
    }

    fun setReachable(value: Boolean) {
        transportReady = value
        if (!value) clearConfiguration()
    }

    private fun clearConfiguration() {
        refreshEpoch++
        configuration.value = null
    }

    suspend fun refresh(force: Boolean = false): PaymentConfiguration? = refreshLock.withLock {
        if (!sessionCurrent() || !transportReady || !foreground) return null
        val previous = configuration.value
        // Reuses the cached value only if it was accepted between 0 and 30,000 ms ago; a negative
        // age forces a fetch.
        if (!force && previous != null && now() - acceptedAt in 0..30_000) return previous
        val epoch = refreshEpoch
        try {
            val fetched = api.configuration()
            // Every gate is checked again after the suspension, because pause, setReachable or a
            // session change may have happened meanwhile.
            if (epoch != refreshEpoch || !sessionCurrent() || !transportReady || !foreground) return null
            // A missing revision counts as -1, so it is accepted only while the floor is still -1.
            val revision = fetched.configRevision ?: -1L
            if (!fetched.isValid || revision < minimumRevision) {
                configuration.value = null
                return null
            }
            minimumRevision = revision
            acceptedAt = now()
            configuration.value = fetched
            configuration.value
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (e: Exception) {
            configuration.value = null
            null
        }
    }

    suspend fun begin(plan: String, method: String): CheckoutReservation? {
        if (!checkoutLock.tryLock()) return null
        return try {
            val currentConfiguration = refresh(true) ?: return null
            // The reference check fails if the configuration was cleared or replaced after refresh
            // released its lock.
            if (!sessionCurrent() || configuration.value !== currentConfiguration) return null
            if (currentConfiguration.compatibleMethods().none { it.id == method }) return null
            // Request ID slot for each plan and method, stored as "timestamp|requestId". Retries
            // within 1,800,000 ms resend the same ID, and the timestamp is not renewed when the ID
            // is reused.
            val slot = recoveryKey("request:$plan:$method")
            val stored = preferences.getString(slot, null)?.split('|')
            val timestamp = System.currentTimeMillis()
            val storedRequest = stored?.getOrNull(1)?.takeIf {
                val age = timestamp - (stored[0].toLongOrNull() ?: 0L)
                age in 0..1_800_000
            }
            val requestId = storedRequest ?: UUID.randomUUID().toString()
            val recoveryToken = requestId
            // The recovery record is committed synchronously before reserve, so recoverPending can
            // find the request if the process dies during the call.
            val prepared = preferences.edit()
                .putString(
                    recoveryKey("recovery"),
                    "$timestamp|$recoveryToken|$slot",
                )
            if (storedRequest == null) prepared.putString(slot, "$timestamp|$requestId")
            if (!prepared.commit()) return null
            val reservation = api.reserve(CheckoutRequest(plan, method, requestId))
            val orderId = reservation.orderId ?: return null
            if (!orderPattern.matches(orderId)) return null
            if (!sessionCurrent()) return null
            // The pending record keeps the request slot as its third field, so check can delete
            // the slot later.
            val persisted = preferences.edit()
                .putString(recoveryKey("pending"), "$timestamp|$orderId|$slot")
                .putString(recoveryKey("last"), orderId)
                .remove(recoveryKey("recovery"))
                .commit()
            if (!persisted) return null
            recent.value = orderId
            val checkoutUrl = reservation.checkoutUrl
            // A checkout URL that WebCheckoutLinks does not trust for this order is stripped, and
            // the rest of the reservation is kept.
            if (checkoutUrl == null || WebCheckoutLinks.trustedCheckout(checkoutUrl, orderId)) {
                reservation
            } else {
                reservation.copy(checkoutUrl = null)
            }
        } finally {
            checkoutLock.unlock()
        }
    }

    fun pending(): String? {
        val stored = preferences.getString(recoveryKey("pending"), null)?.split('|') ?: return null
        val timestamp = stored.firstOrNull()?.toLongOrNull() ?: return null
        val age = System.currentTimeMillis() - timestamp
        val orderId = stored.getOrNull(1)
        // Valid for 86,400,000 ms (24 hours) from reservation; a future timestamp gives a negative
        // age and is rejected.
        return orderId?.takeIf { age in 0..86_400_000 && orderPattern.matches(it) }
    }

    suspend fun recoverPending(): String? {
        if (!sessionCurrent() || !transportReady) return null
        val pendingSlot = recoveryKey("recovery")
        // When there is no usable recovery record, or recovery fails, the method falls back to the
        // stored pending order.
        val pendingRecovery = preferences.getString(pendingSlot, null)?.split('|') ?: return pending()
        val pendingTimestamp = pendingRecovery.firstOrNull()?.toLongOrNull() ?: return pending()
        val pendingAge = System.currentTimeMillis() - pendingTimestamp
        val recoveryToken = pendingRecovery.getOrNull(1)
            ?.takeIf { pendingAge in 0..86_400_000 } ?: return pending()
        val recovered = try {
            api.recover(recoveryToken)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (e: Exception) {
            return pending()
        }
        if (!sessionCurrent()) return null
        val orderId = recovered.orderId?.takeIf(orderPattern::matches) ?: return pending()
        val currentRecovery = preferences.getString(pendingSlot, null)
        // The method writes only if the record still holds the same token; a begin that finished
        // or restarted meanwhile wins.
        if (currentRecovery?.split('|')?.getOrNull(1) == recoveryToken) {
            preferences.edit()
                .putString(
                    recoveryKey("pending"),
                    "${pendingRecovery[0]}|$orderId|${pendingRecovery.getOrNull(2).orEmpty()}",
                )
                .putString(recoveryKey("last"), orderId)
                .remove(pendingSlot)
                .apply()
            recent.value = orderId
        }
        return orderId
    }

    suspend fun check(orderId: String): CheckoutStatus? {
        if (!sessionCurrent()) return null
        if (!orderPattern.matches(orderId) || !transportReady) return null
        val status = api.status(orderId)
        if (!sessionCurrent()) return null
        if (status.id != orderId) return null
        order.value = status
        // Every terminal status except "expired" removes the pending record and its request slot,
        // so the next begin for that plan and method gets a new UUID. An expired order keeps both.
        if (status.webCheckoutStatus in terminalOrderStatuses && status.webCheckoutStatus != "expired" && pending() == orderId) {
            val pendingSlot = recoveryKey("pending")
            val requestSlot = preferences.getString(pendingSlot, null)?.split('|')?.getOrNull(2)
            preferences.edit()
                .remove(pendingSlot)
                .also { if (requestSlot != null) it.remove(requestSlot) }
                .apply()
        }
        return status
    }

    /** Opens the latest order's checkout URL in the browser, when WebCheckoutLinks trusts it for that order. */
    fun launch(url: String, context: Context): Boolean =
        recent.value?.let { WebCheckoutLinks.openBrowser(context, url, it) } ?: false

    // The identity prefix keeps records from different identities apart within the same
    // preferences file.
    private fun recoveryKey(key: String): String = "$identity:$key"
}
