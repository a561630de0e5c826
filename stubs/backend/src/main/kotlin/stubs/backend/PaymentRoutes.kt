/*
 * Stub backend (stand-in for the app's backend, written from the app's own calls): payments, from
 * WebCheckoutApi and CardPaymentApi. Web checkout hands out signed checkout links on the payment
 * host and orders that stay pending until they expire; card transfer hands out orders with the
 * cards to pay into, which no transfer ever settles here, and their payment support tickets. The
 * payment gateway and the bank are not rebuilt: no order is ever paid and nothing here makes a user
 * paid (only Store.markPaidForTests and PaymentState.markPaidForTests, from tests, do).
 */
package stubs.backend

import java.time.Instant
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** The host the app accepts checkout links on (WebCheckoutLinks). */
private const val PAYMENT_HOST = "https://admin-video.streaming.example"
private const val ORDER_ALPHABET = "0123456789abcdefghjkmnpqrstvwxyz"
private const val CHECKOUT_LIFETIME_MS = 30 * 60_000L
private const val CARD_ORDER_LIFETIME_MS = 24 * 3_600_000L
private const val CARD_AUTO_CHECK_MS = 10 * 60_000L

class CheckoutOrder(val id: String, val userId: String, val planId: String, val methodId: String, val requestId: String, val createdAt: Long) {
    @Volatile var checkoutUrl: String? = null
    /** Set by PaymentState.markPaidForTests alone: no gateway settles an order here. */
    @Volatile var paid = false
}
class CardOrder(val id: String, val userId: String, val planId: String, val key: String, val amount: Long, val createdAt: Long, val status: String)
class PaymentTicket(val id: String, val orderId: String, val userId: String, val description: String, val phone: String) {
    val messages = CopyOnWriteArrayList<Map<String, Any?>>()
    val images = CopyOnWriteArrayList<Map<String, Any?>>()
}

class PaymentState(val store: Store) {
    val secret: ByteArray = store.randomToken(32).toByteArray()
    val checkouts = CopyOnWriteArrayList<CheckoutOrder>()
    val cardOrders = CopyOnWriteArrayList<CardOrder>()
    val tickets = CopyOnWriteArrayList<PaymentTicket>()
    val images = ConcurrentHashMap<String, Pair<ByteArray, String>>()
    /** The web checkout configuration (payments/config), whose revision the access policy reports. */
    @Volatile var configRevision = 1L
    val methods = CopyOnWriteArrayList(WEB_METHODS)

    /** For tests only (never reachable over HTTP): the gateway reports the order paid, and its user gets a plan. */
    fun markPaidForTests(order: CheckoutOrder) {
        order.paid = true
        store.markPaidForTests(order.userId)
    }

    fun orderId(): String {
        val random = store.randomToken(26)
        return "ord_" + random.chunked(2).take(26).joinToString("") { ORDER_ALPHABET[it.toInt(16) % 32].toString() }
    }

    /** A signed link to the gateway's page for the order: expires (ten digits) and an HMAC-SHA256 signature. */
    fun checkoutUrl(orderId: String, now: Long): String {
        val expires = (now + CHECKOUT_LIFETIME_MS) / 1000
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }
        val signature = mac.doFinal("$orderId|$expires".toByteArray()).joinToString("") { "%02x".format(it) }
        return "$PAYMENT_HOST/api/v1/payments/browser/checkout/$orderId?expires=$expires&signature=$signature"
    }
}

private val paymentStates = Collections.synchronizedMap(WeakHashMap<Store, PaymentState>())
val Store.payments: PaymentState get() = paymentStates.getOrPut(this) { PaymentState(this) }

/** The methods offered for web checkout (payments/config). */
private val WEB_METHODS = listOf(
    mapOf("id" to "web_gateway", "type" to "web_checkout", "title" to "درگاه پرداخت اینترنتی", "description" to "پرداخت با همهٔ کارت‌های عضو شتاب",
        "enabled" to true, "displayOrder" to 1, "iconUrl" to null, "destinationUrl" to null),
)

/** The service's cards that card transfers go to. */
private val DESTINATION_CARDS = listOf(
    mapOf("id" to "card-1", "cardNumber" to "6037991234567890", "cardHolder" to "سینمای مطلق", "bankName" to "بانک ملی ایران"),
    mapOf("id" to "card-2", "cardNumber" to "6037990987654321", "cardHolder" to "سینمای مطلق", "bankName" to "بانک ملی ایران"),
)

fun Router.paymentRoutes(store: Store) {
    val payments = store.payments
    fun plan(id: String?) = SUBSCRIPTION_PLANS.firstOrNull { it["id"] == id } ?: throw HttpError(422, "unknown plan")
    fun Call.str(name: String): String? = json.get(name)?.takeIf { !it.isJsonNull }?.asString

    get("payments/config") { call ->
        call.json(mapOf("schemaVersion" to 1, "configRevision" to payments.configRevision, "onlineGatewayEnabled" to true, "checkoutAvailable" to true,
            "cardTransferAvailable" to true, "paymentMethods" to payments.methods))
    }

    fun reservation(order: CheckoutOrder, now: Long) = mapOf(
        "orderId" to order.id, "checkoutUrl" to order.checkoutUrl?.takeIf { now - order.createdAt < CHECKOUT_LIFETIME_MS },
        "status" to if (now - order.createdAt < CHECKOUT_LIFETIME_MS) "pending" else "expired",
    )
    post("payments/checkout") { call ->
        val user = call.user
        val planId = plan(call.str("planId"))["id"] as String
        val methodId = call.str("paymentMethodId")?.takeIf { id -> payments.methods.any { it["id"] == id } } ?: throw HttpError(422, "unknown payment method")
        val requestId = call.str("clientRequestId")?.takeIf(String::isNotBlank) ?: throw HttpError(422, "clientRequestId is required")
        if (user.paid) throw HttpError(409, "subscription already active")
        val now = System.currentTimeMillis()
        // The same request id gets the same order back.
        val order = payments.checkouts.firstOrNull { it.userId == user.id && it.requestId == requestId }
            ?: CheckoutOrder(payments.orderId(), user.id, planId, methodId, requestId, now).also {
                it.checkoutUrl = payments.checkoutUrl(it.id, now)
                payments.checkouts += it
            }
        call.json(reservation(order, now))
    }
    get("payments/checkout/recovery/{key}") { call ->
        val order = payments.checkouts.firstOrNull { it.userId == call.user.id && it.requestId == call.param("key") }
            ?: throw HttpError(404, "no such checkout")
        call.json(reservation(order, System.currentTimeMillis()))
    }
    get("payments/orders/{order}") { call ->
        val order = payments.checkouts.firstOrNull { it.userId == call.user.id && it.id == call.param("order") }
            ?: throw HttpError(404, "no such order")
        val expired = System.currentTimeMillis() - order.createdAt >= CHECKOUT_LIFETIME_MS
        call.json(mapOf("id" to order.id, "webCheckoutStatus" to if (order.paid) "paid" else if (expired) "expired" else "pending"))
    }

    // Card transfer.
    fun cardOrderOf(call: Call): CardOrder =
        payments.cardOrders.firstOrNull { it.id == call.param("order") && it.userId == call.user.id } ?: throw HttpError(404, "no such order")
    fun cardOrderDto(order: CardOrder): Map<String, Any?> {
        val now = System.currentTimeMillis()
        val expired = now - order.createdAt >= CARD_ORDER_LIFETIME_MS
        val checking = now - order.createdAt < CARD_AUTO_CHECK_MS
        val status = if (order.status == "pending" && expired) "expired" else order.status
        return mapOf(
            "id" to order.id, "status" to status, "amount" to order.amount, "currency" to "IRR",
            "cardNumber" to DESTINATION_CARDS.first()["cardNumber"], "cardHolder" to DESTINATION_CARDS.first()["cardHolder"],
            "instructions" to null, "expiresAt" to Instant.ofEpochMilli(order.createdAt + CARD_ORDER_LIFETIME_MS).toString(),
            "autoCheckUntil" to Instant.ofEpochMilli(order.createdAt + CARD_AUTO_CHECK_MS).toString(),
            "canCheck" to (status == "pending"), "automaticChecking" to (status == "pending" && checking),
            "cards" to if (status == "pending") DESTINATION_CARDS else emptyList(), "paymentSteps" to emptyList<String>(),
        )
    }
    post("card-payments") { call ->
        val user = call.user
        val plan = plan(call.str("planId"))
        val key = call.str("idempotencyKey")?.takeIf(String::isNotBlank) ?: throw HttpError(422, "idempotencyKey is required")
        val order = payments.cardOrders.firstOrNull { it.userId == user.id && it.key == key }
            ?: CardOrder("cp_${store.nextId()}", user.id, plan["id"] as String, key, plan["price"] as Long, System.currentTimeMillis(),
                if (user.paid) "membership_active" else "pending").also { payments.cardOrders += it }
        call.json(cardOrderDto(order))
    }
    get("card-payments/{order}") { call -> call.json(cardOrderDto(cardOrderOf(call))) }
    // A check looks for a matching transfer; no bank is connected here, so none is ever found.
    post("card-payments/{order}/check") { call -> call.json(cardOrderDto(cardOrderOf(call))) }

    fun saveImage(part: MultipartPart?): String? = part?.takeIf { it.filename != null && it.bytes.isNotEmpty() }?.let {
        val id = "img-${store.nextId()}"
        payments.images[id] = it.bytes to (it.contentType ?: "image/jpeg")
        id
    }
    post("card-payments/{order}/support") { call ->
        val order = cardOrderOf(call)
        val parts = multipartParts(call)
        val description = parts["description"]?.text?.trim()?.takeIf(String::isNotEmpty) ?: throw HttpError(422, "description is required")
        val phone = parts["phone"]?.text?.trim()?.takeIf { it.matches(Regex("09[0-9]{9}")) } ?: throw HttpError(422, "phone is invalid")
        val ticket = PaymentTicket("pt-${store.nextId()}", order.id, call.user.id, description, phone)
        saveImage(parts["image"])?.let { ticket.images += mapOf("id" to it, "messageId" to null) }
        payments.tickets += ticket
        call.json(mapOf("id" to ticket.id), 201)
    }
    fun ticketOf(call: Call): PaymentTicket =
        payments.tickets.firstOrNull { it.id == call.param("ticket") && it.userId == call.user.id } ?: throw HttpError(404, "no such ticket")
    get("payment-support/{ticket}") { call ->
        val ticket = ticketOf(call)
        call.json(mapOf("id" to ticket.id, "description" to ticket.description, "phone" to ticket.phone,
            "help" to "پشتیبانی پرداخت پس از بررسی واریز پاسخ می‌دهد.", "messages" to ticket.messages, "images" to ticket.images))
    }
    post("payment-support/{ticket}/messages") { call ->
        val ticket = ticketOf(call)
        val parts = multipartParts(call)
        val body = parts["body"]?.text?.trim()?.takeIf(String::isNotEmpty) ?: throw HttpError(422, "body is required")
        val messageId = "pm-${store.nextId()}"
        ticket.messages += mapOf("id" to messageId, "author" to "USER", "body" to body)
        saveImage(parts["image"])?.let { ticket.images += mapOf("id" to it, "messageId" to messageId) }
        call.json(mapOf("id" to ticket.id), 201)
    }
    get("support-images/{image}") { call ->
        val id = call.param("image")
        if (payments.tickets.none { t -> t.userId == call.user.id && t.images.any { it["id"] == id } }) throw HttpError(404, "no such image")
        val (bytes, type) = payments.images[id] ?: throw HttpError(404, "no such image")
        call.media(bytes, type)
    }
}

class MultipartPart(val bytes: ByteArray, val filename: String?, val contentType: String?) {
    val text: String get() = String(bytes, Charsets.UTF_8)
}

/** The parts of a multipart/form-data body by field name. */
fun multipartParts(call: Call): Map<String, MultipartPart> {
    val boundary = call.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"')?.takeIf(String::isNotEmpty)
        ?: throw HttpError(400, "multipart body expected")
    val reader = okhttp3.MultipartReader(okio.Buffer().write(call.bytes), boundary)
    val parts = linkedMapOf<String, MultipartPart>()
    while (true) {
        val part = reader.nextPart() ?: break
        val disposition = part.headers["Content-Disposition"].orEmpty()
        val name = Regex("""name="([^"]*)"""").find(disposition)?.groupValues?.get(1) ?: continue
        val filename = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
        parts[name] = MultipartPart(part.body.readByteArray(), filename, part.headers["Content-Type"])
    }
    return parts
}
