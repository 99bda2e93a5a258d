/*
 * Shows the subscription plans from SubscriptionViewModel's uiState and sends the screen's actions
 * back to it. Only the chosen tier is kept locally; the billing cycle, current tier, products,
 * loading flag and errors all come from the view model. Errors and restore results both go into
 * one message state, which StatusToast displays and a LaunchedEffect clears 2.5 s later. A
 * lifecycle observer is registered while the screen is composed. Cancelling goes through a
 * destructive ConfirmDialog before cancelSubscription is called.
 */
package app.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.theme.appColors
import app.ui.components.ConfirmDialog
import app.ui.components.LoadingSpinner
import app.ui.components.SegmentedTabs
import app.ui.components.StatusToast
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.SubscriptionProduct
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.presentation.settings.SubscriptionViewModel
import kotlinx.coroutines.delay

/**
 * The plans: Pro and Ultra, monthly or yearly, with the price of the chosen one; subscribe opens
 * the checkout, restore looks the purchases up again, and a paid user can manage (customer
 * portal) or cancel the subscription.
 */
@Composable
fun SubscriptionScreen(onBack: () -> Unit, viewModel: SubscriptionViewModel = hiltViewModel()) {
    val colors = appColors()
    val context = LocalContext.current
    val state by viewModel.uiState.collectAsState()
    // The tab choice starts at Pro each time the screen enters composition and is not stored in
    // the view model.
    val plan = remember { mutableStateOf(SubscriptionTier.PRO) }
    val message = remember { mutableStateOf<String?>(null) }
    val confirmCancel = remember { mutableStateOf(false) }
    BackHandler(onBack = onBack)
    // Back from the checkout in the browser, the plan is looked up again (LifecycleEventHandler 0).
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The effect is keyed on lifecycle and viewModel: if either changes, the old observer is
    // removed and a new one added, and the observer is removed when the screen leaves composition.
    DisposableEffect(lifecycle, viewModel) {
        val observer = LifecycleEventHandler(0, viewModel)
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
    // An error is copied into the local message and then cleared in the view model. That keeps it
    // from showing again on recomposition, and a later identical error still restarts this effect
    // because the key went through null.
    LaunchedEffect(state.error) { state.error?.let { message.value = it; viewModel.clearError() } }
    // Each new message restarts the 2.5 s timer. Setting the same string again does not restart
    // it, because the key does not change.
    LaunchedEffect(message.value) { if (message.value != null) { delay(2500); message.value = null } }
    // paid decides both whether SubscriptionContent offers managing and whether the cancel button
    // appears.
    val paid = state.currentTier.isPaid()
    // The price is taken from the product whose tier matches the selected tab and whose isAnnual
    // matches the view model's cycle. With no match, for example before products load, no price
    // line is drawn.
    val price = state.availableProducts.filterIsInstance<SubscriptionProduct>()
        .find { it.tier == plan.value && it.isAnnual == state.isAnnual }?.formattedPrice
    // The strings are read here in composition because the restore callback runs outside it, where
    // stringResource cannot be called.
    val noneFound = stringResource(R.string.sub_no_active_found)
    val activeFormat = stringResource(R.string.sub_toast_active_format)

    Box(Modifier.fillMaxSize().background(colors.bg)) {
        Column(Modifier.fillMaxSize().statusBarsPadding().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
            PageHeader(colors, stringResource(R.string.subscription_title), onBack)
            // The tabs index into this list, so picking tab 1 sets ULTRA, and indexOf on the
            // current plan gives the highlighted tab.
            val plans = listOf(SubscriptionTier.PRO, SubscriptionTier.ULTRA)
            SegmentedTabs(plans.map { it.displayName }, plans.indexOf(plan.value), { plan.value = plans[it] }, Modifier.fillMaxWidth())
            if (price != null) {
                Text(price, modifier = Modifier.padding(top = 12.dp), color = colors.text, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            }
            // Arguments follow SubscriptionContent's order: tier, yearly flag, active tier name or
            // null, loading flag, then the subscribe, manage, restore, dismiss and cycle-toggle
            // callbacks.
            SubscriptionContent(
                plan.value,
                state.isAnnual,
                if (paid) state.currentTier.displayName else null,
                state.isLoading,
                { viewModel.purchase(context, plan.value) },
                SubscriptionClickAction(viewModel, context, 1),
                {
                    // The restore result is judged from the repository's current tier as it stands
                    // when the callback runs, not from uiState. Only ok together with a paid tier
                    // gives the active message; every other case gives the not-found one.
                    viewModel.restorePurchases(state.userEmail) { ok ->
                        val tier = viewModel.subscriptionRepository.currentTier.value
                        message.value = if (ok && tier.isPaid()) activeFormat.format(tier.displayName) else noneFound
                    }
                },
                onBack,
                { yearly -> BillingCycleLambda(viewModel, yearly)() },
            )
            // Cancel is offered only to a paid tier, and the button only opens the dialog;
            // cancelSubscription runs from the dialog's confirm.
            if (paid) {
                TextButton(onClick = { confirmCancel.value = true }, modifier = Modifier.align(Alignment.CenterHorizontally)) {
                    Text(stringResource(R.string.subscription_cancel), color = colors.danger)
                }
            }
        }
        // The toast is visible exactly while a message is set, so the 2.5 s clear above also hides
        // it.
        StatusToast(message.value != null, message.value, Modifier.align(Alignment.BottomCenter).padding(bottom = 32.dp))
    }
    // The dialog sits outside the Box, after the page content. Both of its buttons close it by
    // resetting confirmCancel, and confirm closes it before calling cancelSubscription.
    ConfirmDialog(
        visible = confirmCancel.value,
        title = stringResource(R.string.subscription_cancel),
        message = stringResource(R.string.subscription_cancel_desc),
        confirmText = stringResource(R.string.subscription_cancel),
        isDestructive = true,
        onConfirm = {
            confirmCancel.value = false
            viewModel.cancelSubscription()
        },
        onDismiss = { confirmCancel.value = false },
        dismissText = stringResource(R.string.btn_cancel),
    )
}

/**
 * One plan ([tier]) with its billing cycle switch; an [activeTier] (the paid plan's name) offers
 * managing it instead of subscribing. [onDismiss] leaves without buying.
 */
@Composable
fun SubscriptionContent(
    tier: SubscriptionTier,
    isYearly: Boolean,
    activeTier: String?,
    isLoading: Boolean,
    onSubscribe: () -> Unit,
    onManage: () -> Unit,
    onRestore: () -> Unit,
    onDismiss: () -> Unit,
    onToggleCycle: (Boolean) -> Unit,
) {
    val colors = appColors()
    Column(Modifier.fillMaxWidth().padding(vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The badge and the tier name share the same 140dp box, with the name centred over the
        // badge.
        Box(Modifier.fillMaxWidth().height(140.dp).clip(RoundedCornerShape(22.dp)), contentAlignment = Alignment.Center) {
            SubscriptionBadgeLambda(tier)
            Text(tier.displayName, color = colors.text, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        }
        // Tab index 1 means yearly. A change goes out through onToggleCycle, and the shown tab
        // follows the caller's isYearly, not any local state.
        SegmentedTabs(
            listOf(stringResource(R.string.subscription_monthly), stringResource(R.string.subscription_yearly)),
            if (isYearly) 1 else 0,
            { onToggleCycle(it == 1) },
            Modifier.fillMaxWidth(),
        )
        // With an active tier, the same format string used for the restore toast describes the
        // current plan, filled in with activeTier.
        if (activeTier != null) {
            Text(stringResource(R.string.sub_toast_active_format, activeTier), color = colors.text2, fontSize = 14.sp)
        }
        // One pill serves both cases. With activeTier set it calls onManage and reads manage;
        // otherwise it calls onSubscribe and reads upgrade. While loading it is disabled and shows
        // a spinner.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(colors.accent)
                .clickable(enabled = !isLoading, role = Role.Button, onClick = if (activeTier != null) onManage else onSubscribe),
            contentAlignment = Alignment.Center,
        ) {
            if (isLoading) {
                LoadingSpinner(color = colors.onAccent)
            } else {
                Text(
                    stringResource(if (activeTier != null) R.string.btn_manage else R.string.upgrade),
                    color = colors.onAccent,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // Restore and Not now stay enabled while loading, unlike the main pill.
            TextButton(onClick = onRestore) { Text(stringResource(R.string.subscription_restore), color = colors.accent) }
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.btn_not_now), color = colors.text2) }
        }
    }
}
