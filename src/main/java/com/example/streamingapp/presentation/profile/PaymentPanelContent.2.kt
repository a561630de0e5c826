/*
 * Renders the body of a payment panel inside a caller's Column: a section heading, one destination
 * card per account, then a boxed notice that repeats the amount to transfer. Cards come from the
 * order's card list, or from its single card fields when that list is empty. Copy actions are not
 * handled here; each card forwards the text to the caller's onCopy.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CreditCard
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.data.remote.CardPaymentOrder
import com.example.streamingapp.data.remote.PaymentDestinationCard

// Panel body: destination cards followed by a notice about the exact transfer amount.
@Composable
internal fun ColumnScope.PaymentPanelContent(
    payment: CardPaymentOrder,
    onCopy: (String) -> Unit,
    amount: String,
) {
    PaymentSectionTitle(
        title = "کارت‌های واریز",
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
            position = index,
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
