/*
 * Runs a card-payment checkout for one plan. It creates an order, or reloads the one whose id was
 * saved, and then polls it until the order reaches a final status. It shows content for each
 * status and offers a support form that sends text, a phone number and an optional receipt image.
 * The saved idempotency key and order id survive recreation, so the screen goes back to the same
 * order instead of creating a new one. PaymentTicketScreen loads a support thread and replies with
 * the same form, and ReceiptImage downloads and decodes each attachment.
 */
package com.example.streamingapp.presentation.profile

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.data.remote.CardCheckoutRequest
import com.example.streamingapp.data.remote.CardPaymentApi
import com.example.streamingapp.data.remote.CardPaymentOrder
import com.example.streamingapp.data.remote.PaymentSupportThread
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.UUID

/**
 * Help text shown at the top of every ReceiptComposer, both when a ticket is created and when a
 * reply is sent.
 */
private const val PaymentHelp = "بررسی خودکار تا ۱۰ دقیقه انجام می\u200Cشود. پس از آن دکمهٔ بررسی پرداخت را بزنید؛ سفارش تا ۲۴ ساعت معتبر است. اگر مبلغ اشتباهی واریز کرده\u200Cاید، فیش را به صورت متن یا تصویر همراه شماره تماس ارسال کنید."

@Composable
fun CardPaymentScreen(
    planId: String,
    identity: String,
    api: CardPaymentApi,
    onBack: () -> Unit,
    onTicket: (String) -> Unit
) {
    // Because the key is saveable, a create call repeated after a configuration change sends the
    // same key. A different plan or identity gets a fresh key.
    var key by rememberSaveable(planId, identity) { mutableStateOf(UUID.randomUUID().toString()) }
    // Once this is set, load fetches the order by id instead of creating a new one.
    var orderId by rememberSaveable(planId, identity) { mutableStateOf<String?>(null) }
    // Not saveable, so after recreation this is null until load fetches it again using the saved
    // orderId.
    var order by remember(planId, identity) { mutableStateOf<CardPaymentOrder?>(null) }
    // Shared by load and the manual check below. Both set it before a call and clear it
    // afterwards.
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    var support by rememberSaveable { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current

    // Reuses the known order, or creates one with the idempotency key.
    suspend fun load() {
        busy = true
        error = null
        try {
            // With no orderId, this creates an order and stores its id. Because orderId is a key
            // of the polling effect, storing it also starts polling.
            order = orderId?.let { api.order(it) } ?: api.create(CardCheckoutRequest(planId, key)).also { orderId = it.id }
        } catch (e: CancellationException) {
            // Rethrown so that leaving the composition cancels the request instead of showing it
            // as an error.
            throw e
        } catch (e: Exception) {
            error = e.persianUserError()
        } finally {
            // Runs on every path, so the progress bar never stays on after a failure or
            // cancellation.
            busy = false
        }
    }

    // Runs on first composition and again whenever the plan or identity changes.
    LaunchedEffect(planId, identity) { load() }

    // Polls the order every 15 seconds until it reaches a final status.
    LaunchedEffect(orderId, identity) {
        // With no id yet, the effect ends. It restarts when load stores an id, because orderId is
        // one of its keys.
        val id = orderId ?: return@LaunchedEffect
        while (true) {
            // The wait comes before each check, so the first poll happens 15 seconds after the
            // order is known; load has already fetched it once.
            delay(15_000)
            // Checked after the wait, so a final status set by load or by the manual check also
            // stops the loop. "pending" and any other status keep polling.
            if (order?.status in setOf("paid", "expired", "manual_review", "membership_active")) return@LaunchedEffect
            try {
                order = api.order(id)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // keep polling
            }
        }
    }

    // Zero insets mean the Scaffold adds no system-bar padding of its own.
    Scaffold(contentWindowInsets = WindowInsets(0, 0, 0, 0)) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .background(Color(0xFF080B16))
                .padding(padding)
                .verticalScroll(rememberScrollState())
        ) {
            if (order?.status == "pending") PaymentCheckoutHeading()
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Shows progress for the initial load, a retry and the manual check.
                if (busy) LinearProgressIndicator(Modifier.fillMaxWidth())
                error?.let {
                    Text(it, color = MaterialTheme.colorScheme.error)
                    // Retry runs load again. If an order id was saved, it fetches that order
                    // rather than creating another.
                    TextButton(onClick = { scope.launch { load() } }, enabled = !busy) { Text("تلاش دوباره") }
                }
                // Nothing below appears while order is null, for example after the first load
                // fails.
                order?.let { current ->
                    when (current.status) {
                        "manual_review" -> Text("واریز ثبت شد؛ به دلیل اشتراک فعال، برای رسیدگی با پشتیبانی تماس بگیرید.")
                        "expired" -> Text("مهلت این سفارش تمام شده است. برای مبلغ تازه از صفحهٔ اشتراک\u200Cها وارد شوید.")
                        "paid" -> {
                            Text("پرداخت تأیید و اشتراک فعال شد.", style = MaterialTheme.typography.titleLarge)
                            Button(onBack) { Text("بازگشت") }
                        }
                        "membership_active" -> Text("اشتراک شما فعال است؛ خرید دوباره پس از پایان یا ابطال آن امکان\u200Cپذیر است.")
                        else -> PaymentDestinationContent(current, busy, { clipboard.setText(AnnotatedString(it)) }) {
                            scope.launch {
                                busy = true
                                error = null
                                // Success replaces the order, so a final status also stops the
                                // polling loop at its next check.
                                runCatching { api.check(current.id) }.onSuccess { order = it }
                                    .onFailure { error = it.persianUserError() }
                                busy = false
                            }
                        }
                    }
                    // The support toggle is shown under every status, final ones included.
                    TextButton({ support = !support }, Modifier.fillMaxWidth()) { Text("پشتیبانی") }
                    if (support) {
                        // If api.support throws, onTicket is skipped and the form shows the error.
                        // Otherwise the returned ticket id is passed to onTicket.
                        ReceiptComposer("ارسال تیکت پرداخت", showPhone = true) { message, phone, image ->
                            onTicket(api.support(current.id, message.body(), phone.body(), image).id)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Wraps a string as a UTF-8 text/plain request body.
 */
private fun String.body(): RequestBody = toRequestBody("text/plain; charset=utf-8".toMediaType())

/**
 * A form shared by ticket creation and replies. It checks and limits the input, reads the picked
 * image, and hands everything to send, which does the actual request.
 */
@Composable
private fun ReceiptComposer(
    label: String,
    showPhone: Boolean = false,
    send: suspend (message: String, phone: String, image: MultipartBody.Part?) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var message by rememberSaveable { mutableStateOf("") }
    var phone by rememberSaveable { mutableStateOf("") }
    // Unlike the text fields, the chosen image is kept only in memory and is lost when the screen
    // is recreated.
    var image by remember { mutableStateOf<Uri?>(null) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Cancelling the picker returns null, which clears any image chosen earlier.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { image = it }

    Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        Text(PaymentHelp, style = MaterialTheme.typography.bodySmall)
        if (showPhone) {
            // A digit such as U+06F5 (1781) minus 1728 gives 53, which is '5'; U+0660 (1632) minus
            // 1584 gives 48, which is '0'. The result is capped at 11 characters, the length the
            // send button requires.
            OutlinedTextField(
                value = phone,
                // Persian and Arabic-Indic digits become ASCII; everything else is dropped.
                onValueChange = { value ->
                    phone = value.map { char ->
                        when (char) {
                            in '\u06F0'..'\u06F9' -> char - 1728
                            in '\u0660'..'\u0669' -> char - 1584
                            else -> char
                        }
                    }.filter { it in '0'..'9' }.joinToString("").take(11)
                },
                label = { Text("شمارهٔ تماس") },
                modifier = Modifier.fillMaxWidth()
            )
        }
        // The message is cut at 4000 characters.
        OutlinedTextField(
            value = message,
            onValueChange = { message = it.take(4000) },
            label = { Text("توضیح یا شمارهٔ پیگیری") },
            minLines = 3,
            modifier = Modifier.fillMaxWidth()
        )
        // Disabled while sending, so the image cannot be changed during an upload.
        TextButton(
            onClick = {
                picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            },
            enabled = !busy
        ) {
            Text(
                if (image == null) "پیوست تصویر فیش"
                else "تصویر انتخاب شد؛ تغییر تصویر"
            )
        }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // Enabled only for a non-blank message and, when the phone field is shown, a phone number
        // of exactly 11 digits starting with 09. For example, "0912345678" has 10 digits and keeps
        // the button disabled.
        Button(
            onClick = {
                scope.launch {
                    busy = true
                    error = null
                    runCatching {
                        // The whole image is read into memory. Its MIME type comes from the
                        // content resolver; when that is unknown, the part has no media type. The
                        // part uses the field name "image" and a fixed file name.
                        val part = image?.let { uri ->
                            val resolver = context.contentResolver
                            val bytes = resolver.openInputStream(uri)!!.use { it.readBytes() }
                            MultipartBody.Part.createFormData(
                                "image",
                                "ticket-image",
                                bytes.toRequestBody(resolver.getType(uri)?.toMediaTypeOrNull())
                            )
                        }
                        send(message, phone, part)
                    }.onSuccess {
                        // A successful send clears the message and image but keeps the phone
                        // number for the next ticket.
                        message = ""
                        image = null
                    }.onFailure {
                        error = it.persianUserError()
                    }
                    // Reset after both success and failure.
                    busy = false
                }
            },
            enabled = !busy &&
                message.isNotBlank() &&
                (!showPhone || phone.matches(Regex("09[0-9]{9}")))
        ) {
            Text(if (busy) "در حال ارسال…" else label)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PaymentTicketScreen(ticket: String, api: CardPaymentApi, onBack: () -> Unit) {
    // Keyed on the ticket, so a different ticket starts with an empty thread.
    var thread by remember(ticket) { mutableStateOf<PaymentSupportThread?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // Loads the thread. On failure it sets the error and leaves any thread already shown in place.
    suspend fun load() {
        try {
            thread = api.thread(ticket)
            error = null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error = e.persianUserError()
        }
    }

    // Loads the thread once for each ticket. Replies reload it through the composer below.
    LaunchedEffect(ticket) { load() }
    Scaffold(topBar = { TopAppBar(title = { Text("پشتیبانی") }, navigationIcon = { TextButton(onBack) { Text("بازگشت") } }) }) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            error?.let { Text(it) }
            thread?.let { current ->
                Text(current.description)
                Text("شماره تماس: ${current.phone}")
                // Images with no messageId belong to the ticket itself and appear under its
                // description. The others appear under their own message.
                current.images.filter { it.messageId == null }.forEach { ReceiptImage(it.id, api) }
                current.messages.forEach { message ->
                    Text(if (message.author == "ADMIN") "پشتیبانی" else "شما", style = MaterialTheme.typography.labelMedium)
                    Text(message.body)
                    current.images.filter { it.messageId == message.id }.forEach { ReceiptImage(it.id, api) }
                }
                // After a successful reply the thread is reloaded so the new message appears. If
                // the reply throws, the reload is skipped and the form shows the error.
                ReceiptComposer("ارسال پیام") { message, _, image ->
                    api.message(ticket, message.body(), image)
                    load()
                }
            }
        }
    }
}

@Composable
private fun ReceiptImage(id: String, api: CardPaymentApi) {
    // Holds one bitmap per attachment id, starting empty.
    val bitmap = remember(id) { mutableStateOf<Bitmap?>(null) }
    LaunchedEffect(id) {
        try {
            // use closes the response body after it has been read. decodeByteArray returns null
            // for data it cannot decode, and then nothing is drawn.
            val bytes = api.image(id).use { body -> body.bytes() }
            bitmap.value = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // the image stays hidden
        }
    }
    // Nothing is drawn until the bitmap has loaded, and nothing at all if loading failed.
    bitmap.value?.let {
        Image(
            bitmap = it.asImageBitmap(),
            contentDescription = "تصویر پیوست تیکت",
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 360.dp)
        )
    }
}
