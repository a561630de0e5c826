/*
 * Tests the payment flows against a ProfileStub: web checkout through WebCheckoutRepository, the
 * link rules in WebCheckoutLinks, and the card-transfer API. checkout builds a repository from the
 * stub's context, a checkout API (the stub's by default), the auth store's identity key and a
 * lambda that returns true, and calls resume before handing it back. Each call makes a new
 * repository, so anything one leaves for the next has to persist outside the object. Each flow
 * ends with the stub's user still unpaid.
 */
package com.example.streamingapp.presentation.profile

import android.app.Application
import com.example.streamingapp.data.payment.CheckoutRequest
import com.example.streamingapp.data.payment.CheckoutReservation
import com.example.streamingapp.data.payment.WebCheckoutApi
import com.example.streamingapp.data.payment.WebCheckoutLinks
import com.example.streamingapp.data.payment.WebCheckoutRepository
import com.example.streamingapp.data.remote.CardCheckoutRequest
import com.example.streamingapp.data.remote.CardPaymentApi
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaymentTest {
    private val stub = ProfileStub()

    @After fun stop() = stub.shutdown()

    /**
     * A new repository on each call; tests pass another API only to change how it talks to the
     * backend.
     */
    private fun checkout(api: WebCheckoutApi = stub.checkout) =
        WebCheckoutRepository(stub.context, api, stub.authStore.identityKey(), { true }).also { it.resume() }

    @Test
    fun webCheckoutBeginsOnATrustedLinkPollsAnUnpaidOrderAndRecoversALostReply() = runBlocking {
        val repository = checkout()
        // refresh() must return a result, and web_gateway must be the only method compatible with
        // it.
        val methods = repository.refresh()!!.compatibleMethods()
        assertEquals(listOf("web_gateway"), methods.map { it.id })

        // Starting a checkout yields a reservation carrying an order id and a checkout URL; both
        // !! calls fail if either is missing.
        val reservation = repository.begin("plan_3m", "web_gateway")!!
        val orderId = reservation.orderId!!
        // The app drops a checkout link its own checks do not trust; this one passed them.
        assertTrue(WebCheckoutLinks.trustedCheckout(reservation.checkoutUrl!!, orderId))
        // The new order stays pending, and the repository records it as its pending order.
        assertEquals("pending", repository.check(orderId)?.webCheckoutStatus)
        assertEquals(orderId, repository.pending())
        // Asking again for the same plan and method reuses the stored request, so the same order comes back.
        assertEquals(orderId, repository.begin("plan_3m", "web_gateway")?.orderId)
        assertFalse(stub.user.paid)

        // The reply to a new checkout is lost after the server made the order: a later start recovers it.
        val real = stub.checkout
        // Delegation forwards every call to the real API except reserve, which lets the server
        // create the order and then throws, so the caller never sees the reply.
        val lossy = object : WebCheckoutApi by real {
            override suspend fun reserve(request: CheckoutRequest): CheckoutReservation {
                real.reserve(request)
                throw IOException("connection reset")
            }
        }
        // assertThrows takes a plain lambda, so the suspending begin runs in its own runBlocking.
        assertThrows(IOException::class.java) { runBlocking { checkout(lossy).begin("plan_12m", "web_gateway") } }
        // A fresh repository recovers the lost order; it differs from the first because it was
        // made for another plan.
        val recovered = checkout().recoverPending()!!
        assertTrue(recovered != orderId)
        assertEquals("pending", checkout().check(recovered)?.webCheckoutStatus)
        assertFalse(stub.user.paid)
    }

    @Test
    fun checkoutLinksAreTrustedOnlyOnThePaymentHostWithAnExpiryAndASignature() {
        // The accepted link carries this order id plus expires and signature parameters; each
        // variant below changes one thing: http scheme, another host, an extra parameter, or a
        // different order id, and each is rejected.
        val order = "ord_" + "a".repeat(26)
        val good = "https://admin-video.streaming.example/api/v1/payments/browser/checkout/$order?expires=1999999999&signature=${"f".repeat(64)}"
        assertTrue(WebCheckoutLinks.trustedCheckout(good, order))
        assertFalse(WebCheckoutLinks.trustedCheckout(good.replace("https:", "http:"), order))
        assertFalse(WebCheckoutLinks.trustedCheckout(good.replace("admin-video.", "evil."), order))
        assertFalse(WebCheckoutLinks.trustedCheckout("$good&x=1", order))
        assertFalse(WebCheckoutLinks.trustedCheckout(good, "ord_" + "b".repeat(26)))
        // orderFromReturn reads the order parameter from a return link, and yields null once any
        // extra parameter is present.
        assertEquals(order, WebCheckoutLinks.orderFromReturn("https://admin-video.streaming.example/api/v1/payments/browser/return?order=$order"))
        assertNull(WebCheckoutLinks.orderFromReturn("https://admin-video.streaming.example/api/v1/payments/browser/return?order=$order&x=1"))
    }

    @Test
    fun cardTransferGivesCardsReusesItsKeyAndStaysUnpaid() = runBlocking {
        val api = stub.cards
        // Creates a card order for the plan under the idempotency-style key given as its second
        // argument.
        val order = api.create(CardCheckoutRequest("plan_1m", "key-1"))
        assertEquals("pending", order.status)
        assertEquals(2, order.cards.size)
        // paymentSteps builds three steps for this order.
        assertEquals(3, paymentSteps(order).size)
        // Creating again with the same plan and key returns the same order rather than a new one.
        assertEquals(order.id, api.create(CardCheckoutRequest("plan_1m", "key-1")).id)
        assertEquals("pending", api.order(order.id).status)
        assertEquals("pending", api.check(order.id).status)
        assertFalse(stub.user.paid)
    }
}
