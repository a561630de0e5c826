/*
 * Renders the payment steps for a card payment order inside a caller's Column. A section title
 * comes first, then one rounded, bordered row for each string that paymentSteps returns for the
 * order. Each row holds a gradient circle with the step number in Persian digits, the step text
 * filling the remaining width, and a trailing icon picked by the step's position.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.CreditCard
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.Savings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.data.remote.CardPaymentOrder
import com.example.streamingapp.data.remote.PaymentDestinationCard
import java.text.NumberFormat
import java.util.Locale

@Composable
private fun ColumnScope.PaymentPanel(payment: CardPaymentOrder) {
    PaymentSectionTitle("مراحل پرداخت", Icons.Outlined.Info)
    // Rows keep the list's order, and the same position sets both the shown number and the icon,
    // so reordering the steps changes both.
    paymentSteps(payment).forEachIndexed { index, step ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(13.dp))
                .background(Color(0xFF211B39))
                .border(1.dp, Color(0xFF3B3157), RoundedCornerShape(13.dp))
                .padding(10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The badge is 28 dp, the same size as the trailing icon, which keeps both ends of the
            // row balanced around the text.
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .background(Brush.verticalGradient(listOf(Color(0xFF9D35EF), Color(0xFF5913A0))), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // Formats the one-based position with a Persian-locale integer formatter, so index
                // 0 shows as the Persian digit for 1 and not as an ASCII digit.
                Text(
                    text = NumberFormat.getIntegerInstance(Locale("fa")).format(index + 1),
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // weight(1f) gives the text all the width left after the two 28 dp elements and the 10
            // dp gaps, so a long step wraps and does not push the icon out of the row.
            Text(
                text = step,
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontSize = 14.sp,
                lineHeight = 22.sp,
            )
            // Only the first two steps get their own icons, and every step from the third on shows
            // the check icon. The icon is decorative, so it has no content description.
            Icon(
                imageVector = when (index) {
                    0 -> Icons.Outlined.Payments
                    1 -> Icons.Outlined.Savings
                    else -> Icons.Outlined.CheckCircle
                },
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = Color(0xFFD7B7F8),
            )
        }
    }
}

// Renders the body of a payment panel inside a caller's Column: a section heading, one destination
// card per account, then a boxed notice that repeats the amount to transfer. Cards come from the
// order's card list, or from its single card fields when that list is empty. Copy actions are not
// handled here; each card forwards the text to the caller's onCopy.
// Panel body: destination cards followed by a notice about the exact transfer amount.
@Composable
internal fun ColumnScope.PaymentPanelContent(
    payment: CardPaymentOrder,
    onCopy: (String) -> Unit,
    amount: String,
) {
    PaymentSectionTitle(
        text = "کارت‌های واریز",
        icon = Icons.Outlined.CreditCard
    )
    // Fall back to the order's single card when no card list is provided.
    val cards = payment.cards.ifEmpty {
        // This lambda runs only when payment.cards is empty, so at least one card is always shown.
        // An order with no card list and cardNumber "X" yields exactly one card built from X and
        // cardHolder.
        listOf(
            PaymentDestinationCard(
                cardNumber = payment.cardNumber,
                cardHolder = payment.cardHolder
            )
        )
    }
    // The zero-based index is passed as position, so the first card gets 0 and the third gets 2.
    cards.forEachIndexed { index, card ->
        BankDestinationCard(
            card = card,
            index = index,
            onCopy = onCopy
        )
    }
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Color(0xFF211B39))
            .border(1.dp, Color(0xFF8059B6), RoundedCornerShape(14.dp))
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null content description marks the icon as decorative, so screen readers skip it and
        // read only the text.
        Icon(Icons.Outlined.Info, null, tint = Color(0xFFD5ACFF))
        // The amount is inserted verbatim between parentheses, so the caller must pass it already
        // formatted for display.
        Text(
            "مبلغ واریزی باید دقیقاً مطابق با مبلغ نمایش داده شده ($amount) باشد.",
            color = PaymentText,
            fontSize = 13.sp,
            lineHeight = 22.sp
        )
    }
}
