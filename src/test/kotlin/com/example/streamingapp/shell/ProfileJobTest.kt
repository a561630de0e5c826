package com.example.streamingapp.shell

import android.content.Intent
import com.example.streamingapp.data.payment.WebCheckoutLinks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.backend.payments

/**
 * The Profile tab from MainActivity against the stub: the hub shows the signed-in user's profile
 * and saved titles; its subscription row opens the plans, and a plan paid through the web
 * gateway opens the browser on the order's checkout link, one paid by card transfer shows the cards
 * to pay into and files the order's support ticket with a reply; both orders stay unpaid.
 */
@RunWith(ShellTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ProfileJobTest {
    @Test
    fun theProfileTabShowsTheUserAndBeginsAWebCheckoutAndACardTransferFromThePlans() {
        val sara = ShellHarness.newUser("Sara")
        val saved = ShellHarness.stub.store.catalog.titles.last()
        ShellHarness.stub.store.interaction(sara.id, saved.id)["saved"] = true
        ShellHarness.signIn(sara)
        val activity = ShellHarness.start().get()
        assertTrue(ShellHarness.waitFor { shows(activity, "پروفایل") })
        ShellHarness.tap(activity, "پروفایل")
        assertTrue(ShellHarness.waitFor { shows(activity, sara.phone!!) })
        assertTrue(shows(activity, "Sara"))
        assertTrue(ShellHarness.waitFor { shows(activity, saved.persianTitle!!) })

        ShellHarness.tap(activity, "تهیهٔ اشتراک")
        assertTrue(ShellHarness.waitFor { shows(activity, "۱۲۰٬۰۰۰ تومان") })
        ShellHarness.tap(activity, "انتخاب اشتراک")
        assertTrue(ShellHarness.waitFor { shows(activity, "درگاه پرداخت اینترنتی") })
        ShellHarness.tap(activity, "درگاه پرداخت اینترنتی")
        ShellHarness.tap(activity, "پرداخت")
        val order = ShellHarness.stub.store.payments.checkouts
        assertTrue(ShellHarness.waitFor { order.any { it.userId == sara.id } })
        val orderId = order.single { it.userId == sara.id }.id
        var browser: Intent? = null
        assertTrue(ShellHarness.waitFor { browser != null || (shadowOf(activity).nextStartedActivity ?: shadowOf(activity.application).nextStartedActivity)?.also { browser = it } != null })
        assertEquals(Intent.ACTION_VIEW, browser!!.action)
        assertTrue(WebCheckoutLinks.trustedCheckout(browser!!.dataString!!, orderId))

        // Card transfer: the order's page shows the cards to pay into, and the order stays pending.
        ShellHarness.tap(activity, "انتخاب اشتراک")
        ShellHarness.tap(activity, "کارت‌به‌کارت")
        ShellHarness.tap(activity, "پرداخت")
        assertTrue(ShellHarness.waitFor { shows(activity, "سینمای مطلق") })
        assertEquals("pending", ShellHarness.stub.store.payments.cardOrders.single { it.userId == sara.id }.status)
        assertFalse(sara.paid)

        // The order's support ticket (PaymentTicket) and a reply in it.
        ShellHarness.tap(activity, "پشتیبانی")
        ShellHarness.type(activity, "شمارهٔ تماس", "09121234567")
        ShellHarness.type(activity, "توضیح یا شمارهٔ پیگیری", "واریز انجام شد")
        ShellHarness.tap(activity, "ارسال تیکت پرداخت")
        assertTrue(ShellHarness.waitFor { shows(activity, "شماره تماس: 09121234567") })
        ShellHarness.type(activity, "توضیح یا شمارهٔ پیگیری", "شمارهٔ پیگیری ۱۲۳")
        ShellHarness.tap(activity, "ارسال پیام")
        val ticket = ShellHarness.stub.store.payments.tickets.single { it.userId == sara.id }
        assertTrue(ShellHarness.waitFor { ticket.messages.any { it["body"] == "شمارهٔ پیگیری ۱۲۳" } })
    }
}
