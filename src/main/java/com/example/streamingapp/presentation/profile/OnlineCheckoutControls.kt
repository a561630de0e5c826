/*
 * Builds two Compose dialogs for subscription checkout. The first lists the payment methods from a
 * PaymentConfiguration, and the second reports the outcome of a web checkout. In the method
 * dialog, each compatible method becomes a button that passes the method's id to onWebPayment, and
 * an optional card-transfer button calls onCardTransfer. All of these buttons are disabled while
 * busy is true. The result dialog maps a status string to a message and offers a status re-check
 * until the payment is paid, and both dialogs close through onClose.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.streamingapp.data.payment.CheckoutStatus
import com.example.streamingapp.data.payment.PaymentConfiguration

@Composable
fun CheckoutMethodDialog(
    configuration: PaymentConfiguration?,
    busy: Boolean,
    onClose: () -> Unit,
    onCardTransfer: () -> Unit,
    onWebPayment: (String) -> Unit
) {
    // A null configuration gives an empty list, so only the card-transfer button appears, because
    // the check below treats a null configuration as not disabling it.
    val methods = configuration?.compatibleMethods().orEmpty()
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = { TextButton(onClose) { Text("بستن") } },
        title = { Text("خرید اشتراک") },
        text = {
            Column(
                modifier = Modifier
                    .heightIn(max = 370.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(7.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // A method whose id is null still renders an enabled button, but clicking it calls
                // nothing.
                methods.forEach { method ->
                    Button(
                        onClick = { method.id?.let(onWebPayment) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !busy
                    ) {
                        Text(method.title.orEmpty())
                    }
                    // The description is cut to 200 characters and is shown only if the result is
                    // non-null and not blank.
                    method.description?.take(200)?.takeIf { it.isNotBlank() }?.let {
                        Text(text = it, style = MaterialTheme.typography.bodySmall)
                    }
                }
                // Card transfer is offered unless the configuration explicitly disables it.
                if (configuration?.cardTransferAvailable != false) {
                    OutlinedButton(
                        onClick = onCardTransfer,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !busy
                    ) {
                        Text("انتقال وجه به کارت")
                    }
                } else if (methods.isEmpty()) {
                    Text("در حال حاضر روشی برای خرید اشتراک در دسترس نیست.")
                }
            }
        }
    )
}

@Composable
fun CheckoutResultDialog(
    status: CheckoutStatus?,
    onClose: () -> Unit,
    onCheck: () -> Unit
) {
    // "created" and "pending" share one message, and a null status or any unlisted string falls
    // through to the else message.
    val message = when (status?.webCheckoutStatus) {
        "created" -> "در انتظار تأیید بانک."
        "pending" -> "در انتظار تأیید بانک."
        "processing" -> "پرداخت در حال بررسی است."
        "paid" -> "پرداخت تأیید شد. اطلاعات اشتراک از سرور به‌روز می‌شود."
        "failed" -> "پرداخت ناموفق بود."
        "cancelled" -> "پرداخت لغو شد."
        "expired" -> "مهلت پرداخت پایان یافته است. برای پاسخ بانکی با تأخیر می‌توانید دوباره وضعیت را بررسی کنید."
        else -> "نتیجه هنوز دریافت نشده است."
    }
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = { TextButton(onClose) { Text("بستن") } },
        dismissButton = {
            if (status?.webCheckoutStatus != "paid") {
                TextButton(onCheck) { Text("بررسی وضعیت") }
            }
        },
        title = { Text("نتیجه پرداخت") },
        text = { Text(message) }
    )
}
