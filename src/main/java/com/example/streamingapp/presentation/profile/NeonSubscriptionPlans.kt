/*
 * Renders the subscription screen as one lazy list: a header, an optional recent-order shortcut,
 * the current subscription, notices, loading and error rows, one card per plan, and a closing
 * chat-policy notice. NeonSubscriptionPlans works out, for each plan, whether it is featured,
 * enabled and expanded, and whether it shows the chat benefit, then hands these flags to
 * NeonPlanCard. NeonPlanCard draws the price, the duration and either a choose button or, when
 * expanded, the payment slot. PlanPaymentOptions builds the payment methods from the
 * configuration, keeps the selected one in remembered state and reports its id through onPayment.
 * Expansion is not stored here: onChoose only passes the plan id out, and the caller must send it
 * back as expandedPlan.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.data.payment.PaymentConfiguration
import com.example.streamingapp.domain.model.SubscriptionPlan
import com.example.streamingapp.domain.model.SubscriptionStatus
import com.example.streamingapp.presentation.chat.LocalChatAccessPolicy
import com.example.streamingapp.presentation.theme.toPersianDigits

/**
 * Shared palette, internal so other files in this module can reuse it. Neon marks featured and
 * expanded outlines, the selected payment method and accents; Ink is the screen background and
 * Panel is the tile background.
 */
internal val Neon = Color(0xFF923AFF)
internal val Ink = Color(0xFF080C14)
internal val Muted = Color(0xFFAEB2CC)
internal val Panel = Color(0xFF101722)

// These plans show the chat benefit even when chat is not enabled globally.
fun planShowsChatBenefit(planId: String, chatGloballyEnabled: Boolean): Boolean =
    chatGloballyEnabled || planId in setOf("plan_unlimited_system", "membership_email_lifetime")

/**
 * Stateless screen. Every choice the user makes goes out through onChoose or onPayment, and the
 * caller re-renders with a new expandedPlan or paymentBusy.
 */
@Composable
fun NeonSubscriptionPlans(
    state: SubscriptionUiState,
    onRecentOrder: (() -> Unit)? = null,
    paymentConfig: PaymentConfiguration? = null,
    expandedPlan: String? = null,
    paymentBusy: Boolean = false,
    onPayment: (String) -> Unit = {},
    onChoose: (String) -> Unit
) {
    // Computed once per composition and used in two places: it adds the client notice row and
    // disables every plan's choose button.
    val blocked = state.current.blocksSubscriptionPurchase()
    // The policy comes from a composition local. Its globalEnabled flag feeds
    // planShowsChatBenefit, and the whole policy goes to the final notice.
    val chatPolicy = LocalChatAccessPolicy.current
    Surface(
        color = Ink,
        contentColor = Color.White
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item { SubscriptionHeader() }
            // The shortcut row exists only when the caller supplies a callback. Its fixed key
            // gives it a stable identity among the other items.
            onRecentOrder?.let { openStatus -> item(key = "web-payment-history") { RecentOrderShortcut(openStatus) } }
            // The current-subscription card appears only when there is a current value and its
            // status is not NONE.
            state.current?.takeIf { it.status != SubscriptionStatus.NONE }?.let { current ->
                item { CurrentPlanItem(current) }
            }
            if (blocked) item { SubscriptionClientNotice() }
            // The loading and error rows are independent checks, so both can show together, and
            // the plan cards still follow them.
            if (state.isLoading) item { LoadingState() }
            state.error?.let { error -> item { ErrorItem(error) } }
            // Items are keyed by plan.id, so ids must be unique within state.plans, because
            // LazyColumn rejects duplicate keys. Featured alternates by position: indexes 0, 2 and
            // 4 are featured, so the first plan always is. A card is enabled only if the plan is
            // active and purchase is not blocked. Because ids are unique, at most one card matches
            // expandedPlan. Every card receives the payment lambda, but only the expanded card
            // composes it.
            itemsIndexed(state.plans, key = { _, plan -> plan.id }) { index, plan ->
                NeonPlanCard(
                    plan = plan,
                    showChatBenefit = planShowsChatBenefit(plan.id, chatPolicy.chatGloballyEnabled),
                    featured = index % 2 == 0,
                    enabled = plan.isActive && !blocked,
                    expanded = expandedPlan == plan.id,
                    payment = {
                        PlanPaymentOptions(
                            configuration = paymentConfig,
                            busy = paymentBusy,
                            onPayment = onPayment
                        )
                    },
                    choose = { onChoose(plan.id) }
                )
            }
            // Always the last item, placed after all plan cards.
            item { PlanBenefitsItem(chatPolicy) }
        }
    }
}

/**
 * Card with two columns, weighted 0.43 for price and action and 0.57 for benefits. When expanded,
 * the choose button is swapped for the payment content below the row.
 */
@Composable
internal fun NeonPlanCard(
    plan: SubscriptionPlan,
    showChatBenefit: Boolean,
    featured: Boolean,
    enabled: Boolean,
    expanded: Boolean,
    payment: @Composable () -> Unit,
    choose: () -> Unit
) {
    val shape = RoundedCornerShape(16.dp)
    // The strong outline marks featured or expanded cards; all other cards get the muted outline.
    val outline = if (featured || expanded) Neon else Color(0xFF1A2432)
    // Modifier order matters here. The 5dp translucent halo is applied before clip so it sits
    // outside the rounded card. Featured cards are then inset 2dp. The gradient is clipped to the
    // shape, and the final border is drawn over the background, thicker (1.5dp) when expanded.
    val planModifier = Modifier
        .padding(horizontal = 15.dp)
        .fillMaxWidth()
        .then(
            if (expanded) {
                Modifier.border(5.dp, Neon.copy(alpha = 0.12f), shape)
            } else {
                Modifier
            }
        )
        .padding(if (featured) 2.dp else 0.dp)
        .clip(shape)
        .background(Brush.horizontalGradient(listOf(Ink, Panel)))
        .border(if (expanded) 1.5.dp else 1.dp, outline, shape)
    Box(modifier = planModifier) {
        Column {
            // The row is forced left-to-right so that the price column, as the first child, stays
            // on the left whatever the app's direction is. The benefit column switches back to
            // right-to-left below.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Column(
                        modifier = Modifier.weight(0.43f),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The badge falls back to a fixed label when plan.badge is null or blank.
                        if (featured) {
                            Text(
                                plan.badge?.takeUnless { it.isBlank() } ?: "محبوب\u200cترین",
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier
                                    .clip(RoundedCornerShape(30.dp))
                                    .background(Brush.horizontalGradient(listOf(Neon, Color(0xFF7022E8))))
                                    .padding(horizontal = 9.dp, vertical = 4.dp)
                            )
                        }
                        // The parent layout is left-to-right, so each price and duration text sets
                        // right-to-left text direction itself to keep the unit after the number.
                        Text(
                            "${plan.durationMonths.toPersianDigits()} ماهه",
                            style = TextStyle(textDirection = TextDirection.Rtl),
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Black
                        )
                        // The struck-through original price shows only when the price is positive
                        // and the original is strictly greater. For example, price 100 with
                        // original 150 shows it; original 100, or price 0, hides it.
                        plan.originalPrice
                            ?.takeIf { plan.price > 0 && it > plan.price }
                            ?.let { original ->
                                Text(
                                    paymentTomanLabel(original),
                                    style = TextStyle(textDirection = TextDirection.Rtl),
                                    color = Muted,
                                    textDecoration = TextDecoration.LineThrough,
                                    fontSize = 12.sp
                                )
                            }
                        Text(
                            paymentTomanLabel(plan.price),
                            style = TextStyle(textDirection = TextDirection.Rtl),
                            color = Color(0xFFAE83FF),
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // The button exists only while the card is collapsed, because the payment
                        // options replace it when expanded. A disabled featured button keeps a
                        // faint Neon fill, while other buttons stay transparent with an outline.
                        if (!expanded) {
                            Button(
                                onClick = choose,
                                enabled = enabled,
                                shape = RoundedCornerShape(10.dp),
                                modifier = Modifier.fillMaxWidth().heightIn(min = 40.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = if (featured) Neon else Color.Transparent,
                                    disabledContainerColor = if (featured) Neon.copy(alpha = 0.3f) else Color.Transparent,
                                    disabledContentColor = Muted
                                ),
                                border = if (featured) null else androidx.compose.foundation.BorderStroke(1.dp, Color(0xFF454065)),
                                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 8.dp)
                            ) {
                                Text("انتخاب اشتراک", fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                    // Restores right-to-left for the benefit tiles, so their icon and text order
                    // follows the app's language.
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                        Column(
                            modifier = Modifier.weight(0.57f),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            BenefitTile(
                                NeonCrown,
                                Neon,
                                "اشتراک ویژه",
                                "${plan.durationMonths.toPersianDigits()} ماهه",
                                Modifier.fillMaxWidth()
                            )
                            // Controlled by planShowsChatBenefit, so the listed plan ids show this
                            // tile even when chat is globally off.
                            if (showChatBenefit) {
                                UnlimitedChatBenefit(compact = true, modifier = Modifier.fillMaxWidth())
                            }
                        }
                    }
                }
            }
            // The payment slot is composed only while expanded. Collapsing the card drops
            // PlanPaymentOptions and its remembered selection.
            if (expanded) {
                Box(modifier = Modifier.padding(horizontal = 12.dp).padding(bottom = 12.dp)) {
                    payment()
                }
            }
        }
    }
}

/**
 * Square icon tile whose background fades from 30% to 15% alpha of the color, with a 30% border.
 * The icon is 57% of the tile, so a 32dp tile holds an icon about 18.2dp wide. The tint lightens
 * the color by adding 0.20 to red and 0.12 to green, capped at 1. For example, red 0.9 becomes 1.0
 * and green 0.2 becomes 0.32, while blue and alpha stay the same.
 */
@Composable
internal fun NeonSymbol(icon: ImageVector, color: Color, size: Dp) {
    Box(
        modifier = Modifier
            .size(size)
            .clip(RoundedCornerShape(11.dp))
            .background(Brush.verticalGradient(listOf(color.copy(alpha = .30f), color.copy(alpha = .15f))))
            .border(1.dp, color.copy(alpha = .30f), RoundedCornerShape(11.dp)),
        contentAlignment = Alignment.Center
    ) { Icon(icon, null, Modifier.size(size * .57f), tint = color.copy(red = (color.red + .20f).coerceAtMost(1f), green = (color.green + .12f).coerceAtMost(1f))) }
}

/**
 * Title and subtitle are limited to one line each, so long text is cut off instead of growing the
 * tile.
 */
@Composable
internal fun BenefitTile(icon: ImageVector, color: Color, title: String, subtitle: String, modifier: Modifier) {
    Column(
        modifier = modifier.clip(RoundedCornerShape(17.dp)).background(Panel).padding(horizontal = 2.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        NeonSymbol(icon, color, 32.dp)
        Text(title, fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        Text(subtitle, color = Muted, fontSize = 9.sp, maxLines = 1)
    }
}

/**
 * Built once on first access and then cached by lazy. The stroke is black only as a placeholder,
 * since Icon applies its tint. The path draws a closed crown outline, then a separate base line at
 * y = 21.
 */
internal val NeonCrown: ImageVector by lazy {
    ImageVector.Builder("NeonCrown", 24.dp, 24.dp, 24f, 24f)
        .path(
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 1.65f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round
        ) {
            moveTo(3f, 7f); lineTo(7f, 18f); lineTo(17f, 18f); lineTo(21f, 7f)
            lineTo(15.5f, 11f); lineTo(12f, 3f); lineTo(8.5f, 11f); close()
            moveTo(7f, 21f); lineTo(17f, 21f)
        }
        .build()
}

/**
 * Builds the method list, tracks one selection, and calls onPayment with the selected method id
 * when the pay button is pressed.
 */
@Composable
internal fun PlanPaymentOptions(
    configuration: PaymentConfiguration?,
    busy: Boolean,
    onPayment: (String) -> Unit
) {
    val methods = buildList<Triple<String, String, String?>> {
        // The comparison `!= false` treats a null configuration, or a null flag, as available. As
        // a result, card transfer is always listed first unless the configuration explicitly turns
        // it off.
        val cardTransferAvailable = configuration?.cardTransferAvailable != false
        if (cardTransferAvailable) {
            add(Triple("card_transfer", "کارت\u200cبه\u200cکارت", null))
        }
        // Methods with a null id are skipped, and a null title becomes an empty string. The
        // remaining methods keep the order they come in, after card transfer.
        configuration?.compatibleMethods()
            ?.mapNotNull { method ->
                val id = method.id ?: return@mapNotNull null
                Triple(id, method.title.orEmpty(), method.iconUrl)
            }
            ?.let { addAll(it) }
    }
    // remember is keyed on the list, and lists compare by content. A rebuilt list with the same
    // entries therefore keeps the selection, while any change to the entries resets it to the
    // first method's id. The selection is null when the list is empty.
    var selected by remember(methods) { mutableStateOf(methods.firstOrNull()?.first) }
    val shape = RoundedCornerShape(11.dp)
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(9.dp)
        ) {
            HorizontalDivider(color = Neon.copy(alpha = .45f))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                Icon(Icons.Outlined.AccountBalanceWallet, null, Modifier.size(21.dp), tint = Neon)
                Text("روش پرداخت", fontWeight = FontWeight.Bold)
            }
            // Methods are laid out two per row. With 3 methods, the rows are [a, b] and [c], and
            // the spacer keeps c at half width.
            methods.chunked(2).forEach { pair ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    pair.forEach { (id, title, _) ->
                        val selectedMethod = selected == id
                        Surface(
                            onClick = { selected = id },
                            enabled = !busy,
                            modifier = Modifier.weight(1f),
                            shape = shape,
                            color = if (selectedMethod) Color(0xFF261943) else Panel,
                            border = androidx.compose.foundation.BorderStroke(
                                1.dp,
                                if (selectedMethod) Neon else Color(0xFF2C3847)
                            )
                        ) {
                            Row(
                                modifier = Modifier.padding(8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(6.dp)
                            ) {
                                Box(
                                    modifier = Modifier
                                        .size(21.dp)
                                        .clip(RoundedCornerShape(5.dp))
                                        .background(if (selectedMethod) Neon else Muted),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // Shows the title's first character as a letter badge; an
                                    // empty title gives an empty badge.
                                    Text(
                                        title.take(1),
                                        style = TextStyle(textDirection = TextDirection.Rtl),
                                        fontSize = 8.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                                Text(
                                    title,
                                    style = TextStyle(textDirection = TextDirection.Rtl),
                                    fontSize = 9.5.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    maxLines = 1,
                                    overflow = TextOverflow.Clip
                                )
                            }
                        }
                    }
                    if (pair.size == 1) Spacer(Modifier.weight(1f))
                }
            }
            // With no methods, a notice replaces the pay button, so onPayment can only fire when
            // at least one method exists.
            if (methods.isEmpty()) {
                Text("در حال حاضر روشی برای پرداخت در دسترس نیست.", color = Muted)
            } else {
                // The button is enabled only when not busy and a method is selected. The click
                // then passes the selected id, for example "card_transfer", to onPayment.
                Button(
                    onClick = { selected?.let(onPayment) },
                    enabled = !busy && selected != null,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 42.dp),
                    shape = shape,
                    colors = ButtonDefaults.buttonColors(containerColor = Neon)
                ) {
                    Text("پرداخت", fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
