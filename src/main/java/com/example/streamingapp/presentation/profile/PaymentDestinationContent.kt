/*
 * Renders the checkout screen for a card-to-card payment order: a heading, an amount banner with a
 * copy action, a numbered list of steps, one styled tile per destination card, and an optional
 * check button. Amounts come in as Rial longs and are shown in Toman through the two formatting
 * helpers. Those helpers give a grouped display label and a plain copy string.
 * PaymentDestinationContent and its helpers force right-to-left layout, while each card's inner
 * rows switch back to left-to-right. User actions go to the caller only through the onCopy and
 * onCheck lambdas; the composables keep no state of their own.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalance
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.R
import com.example.streamingapp.data.remote.CardPaymentOrder
import com.example.streamingapp.data.remote.PaymentDestinationCard

import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Locale

private val PaymentPurple = Color(0xFFB153FF)
internal val PaymentText = Color(0xFFE6E0F5)

/**
 * Divides by ten by treating the Rial value as unscaled digits with scale 1, then drops trailing
 * zeros. The result has no grouping, so it can be pasted as a number: 1250000 gives "125000" and
 * 12345 gives "1234.5".
 */
fun paymentTomanCopy(amountRial: Long): String =
    BigDecimal.valueOf(amountRial, 1).stripTrailingZeros().toPlainString()

/**
 * Does the same divide-by-ten as paymentTomanCopy, but formats with the fa-IR number format, so
 * grouping and digits follow that locale. At most one fractional digit is kept: 12345 becomes
 * 1234.5 in locale form, while 1250000 shows no fraction. The Toman word is then appended after a
 * space.
 */
fun paymentTomanLabel(amountRial: Long): String {
    val formatter = NumberFormat.getNumberInstance(Locale("fa", "IR")).apply {
        maximumFractionDigits = 1
    }
    return formatter.format(BigDecimal.valueOf(amountRial, 1)) + " تومان"
}

/**
 * Uses a three-level fallback: the server's step list first, then the free-text instructions split
 * into lines, then three built-in steps. Whichever list wins is cut to at most five entries.
 */
internal fun paymentSteps(payment: CardPaymentOrder): List<String> {
    val serverSteps = payment.paymentSteps.ifEmpty {
        // Only runs when paymentSteps is empty. Null instructions become an empty string, and
        // blank lines are dropped after trimming, so "a\n\n b \n" yields ["a", "b"].
        payment.instructions.orEmpty().lines().map(String::trim).filter(String::isNotBlank)
    }
    return serverSteps.ifEmpty {
        listOf(
            "مبلغ فوق را به یکی از کارت‌های زیر واریز کنید.",
            "در هنگام واریز، مبلغ را دقیقاً مطابق مقدار نمایش داده شده وارد کنید.",
            "پس از انجام واریز، روی دکمهٔ «بررسی پرداخت» کلیک کنید تا پرداخت شما تأیید شود.",
        )
    }.take(5)
}

@Composable
fun PaymentCheckoutHeading() {
    // Forces right-to-left layout so the Persian heading aligns to the start side whatever the
    // device locale is.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        Text(
            text = "تأیید پرداخت امن",
            color = Color.White,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
fun PaymentDestinationContent(
    payment: CardPaymentOrder,
    busy: Boolean,
    onCopy: (String) -> Unit,
    onCheck: () -> Unit,
) {
    // Everything below is emitted as siblings straight into the caller's layout, with no wrapping
    // container. The caller therefore decides the stacking and spacing between the banner, the
    // panels and the button.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // Computed once and reused in the banner and in the card-panel sentence, so both always
        // show the same figure.
        val tomanLabel = paymentTomanLabel(payment.amount)
        val shape = RoundedCornerShape(18.dp)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(Brush.horizontalGradient(listOf(Color(0xFF2B104D), Color(0xFF18112E))))
                .border(1.dp, PaymentPurple, shape)
                .padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("مبلغ قابل پرداخت", color = PaymentText, fontSize = 14.sp)
                Text(tomanLabel, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
            }
            VerticalDivider(
                modifier = Modifier
                    .height(48.dp)
                    .padding(horizontal = 10.dp),
                color = PaymentPurple.copy(alpha = 0.4f),
            )
            Column(
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .clickable { onCopy(paymentTomanCopy(payment.amount)) }
                    .semantics { contentDescription = "کپی مبلغ قابل پرداخت به تومان" }
                    .padding(8.dp),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Icon(
                    Icons.Outlined.ContentCopy,
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = PaymentPurple,
                )
                Text("کپی مبلغ", color = PaymentText, fontSize = 13.sp)
            }
        }

        PaymentPanel {
            PaymentSectionTitle("مراحل پرداخت", Icons.Outlined.Info)
            // forEachIndexed is zero-based, so the index is shifted to number the steps from 1.
            paymentSteps(payment).forEachIndexed { step, text ->
                Text("${step + 1}. $text", color = PaymentText, fontSize = 13.sp)
            }
        }

        PaymentPanel {
            PaymentSectionTitle("کارت‌های مقصد", Icons.Outlined.AccountBalance)
            Text("مبلغ $tomanLabel را به یکی از کارت‌های زیر واریز کنید.", color = PaymentText, fontSize = 13.sp)
            // The list position is passed on so BankDestinationCard can alternate its colour
            // scheme between neighbouring cards.
            payment.cards.forEachIndexed { index, card ->
                BankDestinationCard(card, index, onCopy)
            }
        }

        // Shown only when automatic checking is off; the check button below is controlled
        // separately by canCheck.
        if (!payment.automaticChecking) {
            Text(
                "بررسی خودکار متوقف شده است؛ بررسی دستی تا ۲۴ ساعت در دسترس است.",
                color = Color(0xFFBDB8D1),
                fontSize = 12.sp,
            )
        }

        if (payment.canCheck) {
            Button(
                onClick = onCheck,
                modifier = Modifier.fillMaxWidth().height(58.dp),
                enabled = !busy,
                shape = RoundedCornerShape(20.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                contentPadding = PaddingValues(0.dp),
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.horizontalGradient(listOf(Color(0xFF4D33CC), Color(0xFF843CE7))),
                            RoundedCornerShape(20.dp),
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    Text("بررسی پرداخت", fontWeight = FontWeight.Bold, fontSize = 16.sp)
                    Spacer(Modifier.width(6.dp))
                    Icon(Icons.Outlined.VerifiedUser, contentDescription = null, modifier = Modifier.size(20.dp))
                }
            }
        }
    }
}

@Composable
private fun PaymentPanel(content: @Composable ColumnScope.() -> Unit) {
    val shape = RoundedCornerShape(20.dp)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Brush.linearGradient(listOf(Color(0xFF16142A), Color(0xFF101222))))
            .border(1.dp, Color(0xFF302943), shape)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

@Composable
internal fun PaymentSectionTitle(text: String, icon: ImageVector) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(23.dp), tint = PaymentPurple)
        Text(text, color = Color.White, fontSize = 19.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun BankDestinationCard(card: PaymentDestinationCard, index: Int, onCopy: (String) -> Unit) {
    val shape = RoundedCornerShape(18.dp)
    val edge = if (index % 2 == 0) Color(0xFF7793FF) else Color(0xFFFF7C9F)
    val gradient = if (index % 2 == 0) {
        listOf(Color(0xFF234791), Color(0xFF102047), Color(0xFF17234A))
    } else {
        listOf(Color(0xFF9C214D), Color(0xFF411026), Color(0xFF53172D))
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Brush.linearGradient(gradient))
            .border(1.dp, edge, shape),
        contentAlignment = Alignment.TopStart,
    ) {
        // The Canvas is the Box's first child, so it is drawn underneath the Column.
        // matchParentSize lets it take the Box's size, which the Column sets, without adding to
        // the measurement.
        Canvas(Modifier.matchParentSize()) {
            repeat(9) { line ->
                val path = Path()
                val offset = line * 4f
                path.moveTo(size.width * .15f, size.height * .8f + offset)
                path.cubicTo(
                    size.width * .55f,
                    size.height,
                    size.width * .30f,
                    size.height * .2f,
                    size.width * .65f,
                    offset - 20f,
                )
                drawPath(path, color = edge.copy(alpha = 0.12f), style = Stroke(width = 1f))
            }
        }
        Column(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Switches back to left-to-right inside the card, so the bank logo sits on the left
            // and the holder block on the right even though the screen is right-to-left.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // The logo is shown when bankName contains the Persian marker or, ignoring
                    // case, the Latin one; any other bank gets the generic icon.
                    if ("ملی" in card.bankName || card.bankName.contains("melli", ignoreCase = true)) {
                        Image(
                            painter = painterResource(id = R.drawable.bank_melli_logo),
                            contentDescription = "لوگوی بانک ملی ایران",
                            modifier = (Modifier.width(30.dp).height(52.dp)))
                    } else {
                        Icon(Icons.Outlined.AccountBalance, contentDescription = null, modifier = Modifier.size(36.dp), tint = Color.White)
                    }
                    Spacer(Modifier.width(8.dp))
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text(card.bankName, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        Text(
                            if ("ملی" in card.bankName) "Bank Melli Iran" else "",
                            color = PaymentText, fontSize = 11.sp,
                        )
                    }
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                            Text("صاحب حساب", color = PaymentText, fontSize = 12.sp)
                            Spacer(Modifier.width(5.dp))
                            Icon(Icons.Outlined.PersonOutline, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.White)
                        }
                        Text(
                            card.cardHolder.orEmpty(),
                            Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(Color.White.copy(alpha = 0.09f)).padding(6.dp),
                            color = Color.White,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.End,
                        )
                    }
                }
                HorizontalDivider(color = Color.White.copy(alpha = .22f))
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    OutlinedButton(
                        onClick = { onCopy(card.cardNumber) },
                        shape = RoundedCornerShape(10.dp),
                        border = BorderStroke(1.dp, Color.White.copy(alpha = .4f)),
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 0.dp),
                    ) {
                        Icon(
                            Icons.Outlined.ContentCopy,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = if (index % 2 == 0) Color.White else PaymentText,
                        )
                        Spacer(Modifier.width(4.dp))
                        Text("کپی", color = Color.White, fontSize = 12.sp)
                    }
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
                        Text("شماره کارت", color = PaymentText, fontSize = 12.sp)
                        Text(
                            card.cardNumber.chunked(4).joinToString(" ").map { char ->
                                if (char in '0'..'9') ('۰' + (char - '0')) else char
                            }.joinToString(""),
                            color = Color.White,
                            fontSize = 19.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            softWrap = false,
                        )
                    }
                }
            }

        }
    }
}
