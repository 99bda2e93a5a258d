package com.veldafen.ai.data.network.lemonsqueezy

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import androidx.browser.customtabs.CustomTabsIntent
import app.sync.AuthRepository
import com.veldafen.ai.domain.model.SubscriptionProduct
import com.veldafen.ai.domain.model.SubscriptionTier
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.gotrue.SessionStatus
import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import util.readUserEmail
import util.readUserId
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.Locale
import kotlinx.coroutines.delay

/* Checkout-nonce storage keys. */
private const val KEY_CHECKOUT_NONCE = "pending_checkout_nonce"

private const val KEY_CHECKOUT_NONCE_ISSUED_AT = "pending_checkout_nonce_issued_at"

/* Lifetime of a pending checkout nonce: 1 hour. */
private const val CHECKOUT_NONCE_TTL_MS = 60L * 60L * 1000L

private const val KEY_LAST_ENTITLEMENT_CHECK = "last_entitlement_check_at"

/**
 * Six hours in milliseconds: 6 × 60 × 60 × 1000 = 21,600,000.
 */
private const val ENTITLEMENT_FRESHNESS_MS = 6L * 60L * 60L * 1000L

private const val TAG = "LemonSqueezyWrapper"

/*
 * Opens the checkout page in a Custom Tab.
 *
 * @param context The context used to launch the Custom Tab.
 * @param checkoutUrl The checkout URL to load.
 */
internal fun LemonSqueezyClientWrapper.launchCheckoutTab(context: Context, checkoutUrl: String) {
    launchCustomTab(context, checkoutUrl)
}

/*
 * Refreshes purchases every 3 s for up to 90 s and stops once the current tier is paid.
 */
internal suspend fun LemonSqueezyClientWrapper.awaitPaidSubscription() {
    val start = System.currentTimeMillis()
    while (System.currentTimeMillis() - start < 90_000L) {
        // The wait comes before each refresh, so checks run at about 3 s, 6 s and so on, roughly
        // 30 in total. The loop ends silently if no paid tier appears.
        delay(3_000L)
        refreshPurchases()
        if (_currentTier.value.isPaid()) {
            val message = "Active subscription detected via background polling: ${_currentTier.value}"
            // A failing Log call cannot end polling once a paid tier is found.
            runCatching { Log.i(TAG, message) }
            return
        }
    }
}

class LemonSqueezyClientWrapper(
    private val context: Context,
    private val apiClient: LemonSqueezyApiClient,
    private val authRepository: AuthRepository,
    private val supabase: SupabaseClient? = null
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    internal val prefs: SharedPreferences = context.getSharedPreferences("subscription_cache", Context.MODE_PRIVATE)

    // Last resolved subscription tier (initialized from cache for offline speed)
    internal val _currentTier = MutableStateFlow(readCachedTier())
    val currentTier: StateFlow<SubscriptionTier> = _currentTier.asStateFlow()

    // Entitlement-resolved gate: becomes true once cacheTier publishes an authoritative tier.
    private val _isEntitlementResolved = MutableStateFlow(false)
    val isEntitlementResolved: StateFlow<Boolean> = _isEntitlementResolved.asStateFlow()

    // Hardcoded, statically mapped subscription catalog (no store call)
    private val _availableProducts = MutableStateFlow<List<SubscriptionProduct>>(getFallbackProductCatalog())
    val availableProducts: StateFlow<List<SubscriptionProduct>> = _availableProducts.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    // Customer portal URL for the user to manage their subscription externally.
    // Initialized from the SharedPreferences cache so it survives process death/restart.
    private val _customerPortalUrl = MutableStateFlow<String?>(prefs.getString("customer_portal_url", null))
    val customerPortalUrl: StateFlow<String?> = _customerPortalUrl.asStateFlow()

    // Next billing date
    private val _nextBillingDate = MutableStateFlow<String?>(prefs.getString("next_billing_date", null))
    val nextBillingDate: StateFlow<String?> = _nextBillingDate.asStateFlow()

    // Active Subscription ID
    private val _activeSubscriptionId = MutableStateFlow<String?>(prefs.getString("active_subscription_id", null))
    val activeSubscriptionId: StateFlow<String?> = _activeSubscriptionId.asStateFlow()

    // Whether the active subscription is an annual plan (initialized from the cache)
    private val _isAnnualActive = MutableStateFlow<Boolean>(prefs.getBoolean("is_annual_active", false))
    val isAnnualActive: StateFlow<Boolean> = _isAnnualActive.asStateFlow()

    // Concurrency gate for the entitlement refresh: overlapping refreshes run one at a time.
    private val refreshMutex = kotlinx.coroutines.sync.Mutex()

    init {
        LemonSqueezyConfig.init(context)
        // Remember the best known billing email across sessions
        getEffectiveBillingEmail()?.let { email ->
            prefs.edit().putString("user_billing_email", email).apply()
        }

        scope.launch {
            queryCatalog()
            refreshPurchases()
        }

        // Observe auth state to re-query non-consumables when user logs in/out
        scope.launch {
            authRepository.authState.collect { state ->
                Log.d("LemonSqueezyWrapper", "Auth state changed ($state). Refreshing purchases...")
                refreshPurchases()
            }
        }
    }

    /**
     * Builds the checkout redirect deep link, carrying the anti-replay nonce the activation
     * path verifies. The URL-encoded value keeps the nonce intact inside the query param.
     */
    private fun buildCheckoutRedirectUrl(nonce: String): String =
        "orus://subscription/success?nonce=${Uri.encode(nonce)}"

    /**
     * Persists the latest resolved tier and publishes it to the StateFlow. The single choke
     * point for all tier writes.
     *
     * @param authoritative when true, also marks the entitlement as resolved.
     */
    private fun cacheTier(tier: SubscriptionTier, authoritative: Boolean = true) {
        _currentTier.value = tier
        prefs.edit().putString("cached_tier", tier.name).apply()
        if (authoritative) _isEntitlementResolved.value = true
    }

    /** Removes the pending checkout nonce (consumed or expired). Persisted in SharedPreferences
     *  so it survives the out-of-process browser hop. */
    private fun clearCheckoutNonce() {
        prefs.edit()
            .remove("pending_checkout_nonce")
            .remove("pending_checkout_nonce_issued_at")
            .apply()
    }

    /** Common hardcoded subscription option products catalog */
    private fun getFallbackProductCatalog(): List<SubscriptionProduct> {
        return listOf(
            SubscriptionProduct(SubscriptionTier.PRO, SubscriptionTier.PRO.id, LemonSqueezyConfig.proMonthlyVariantId, false, "$4.99", "USD", "P1M", "ls-pro-monthly"),
            SubscriptionProduct(SubscriptionTier.PRO, SubscriptionTier.PRO.id, LemonSqueezyConfig.proAnnualVariantId, true, "$39.99", "USD", "P1Y", "ls-pro-annual"),
            SubscriptionProduct(SubscriptionTier.ULTRA, SubscriptionTier.ULTRA.id, LemonSqueezyConfig.ultraMonthlyVariantId, false, "$9.99", "USD", "P1M", "ls-ultra-monthly"),
            SubscriptionProduct(SubscriptionTier.ULTRA, SubscriptionTier.ULTRA.id, LemonSqueezyConfig.ultraAnnualVariantId, true, "$79.99", "USD", "P1Y", "ls-ultra-annual")
        )
    }

    /** Opens the URL in a Custom Tab, falling back to a plain VIEW intent. */
    internal fun launchCustomTab(ctx: Context, url: String) {
        try {
            val customTabsIntent = CustomTabsIntent.Builder()
                .setShowTitle(true)
                .build()
            if (ctx !is Activity) {
                customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            customTabsIntent.launchUrl(ctx, Uri.parse(url))
        } catch (e: Exception) {
            runCatching { Log.w("LemonSqueezyWrapper", "CustomTabs failed, fallback to standard VIEW intent", e) }
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                if (ctx !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                ctx.startActivity(intent)
            } catch (e2: Exception) {
                runCatching { Log.e("LemonSqueezyWrapper", "Cannot launch browser intent", e2) }
            }
        }
    }

    /** Creates and stores a fresh single-use checkout nonce together with its issue time. */
    private fun mintCheckoutNonce(): String {
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        val nonce = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
        prefs.edit()
            .putString("pending_checkout_nonce", nonce)
            .putLong("pending_checkout_nonce_issued_at", System.currentTimeMillis())
            .apply()
        return nonce
    }

    private fun readCachedTier(): SubscriptionTier {
        val cached = prefs.getString("cached_tier", SubscriptionTier.FREE.name) ?: SubscriptionTier.FREE.name
        val cachedTier = try {
            SubscriptionTier.valueOf(cached)
        } catch (e: Exception) {
            SubscriptionTier.FREE
        }
        if (cachedTier != SubscriptionTier.FREE) return cachedTier
        // A cached subscription id implies PRO.
        val activeSubId = prefs.getString("active_subscription_id", null)
        return if (!activeSubId.isNullOrBlank()) SubscriptionTier.PRO else cachedTier
    }

    // Query available products
    suspend fun queryCatalog() {
        withContext(Dispatchers.IO) {
            _isLoading.value = true
            try {
                // Keep map statically
                _availableProducts.value = getFallbackProductCatalog()
            } finally {
                _isLoading.value = false
            }
        }
    }

    // Dynamic checkout creation for direct LS payment page launch
    suspend fun launchBillingFlow(context: Context, product: SubscriptionProduct): Result<Unit> = withContext(Dispatchers.IO) {
        _isLoading.value = true
        _error.value = null
        try {
            val user = authRepository.currentUser.value
            val email = user?.email
            val name = user?.displayName ?: user?.email?.substringBefore("@")
            val customId = user?.id

            // Product mapping
            val variantId = when (product.tier) {
                SubscriptionTier.PRO -> if (product.isAnnual) LemonSqueezyConfig.proAnnualVariantId else LemonSqueezyConfig.proMonthlyVariantId
                SubscriptionTier.ULTRA -> if (product.isAnnual) LemonSqueezyConfig.ultraAnnualVariantId else LemonSqueezyConfig.ultraMonthlyVariantId
                else -> product.planId
            }

            // Mint a single-use anti-replay nonce for this checkout and bind it into the
            // redirect URL. The return path must echo it back.
            val nonce = mintCheckoutNonce()
            val redirectUrl = buildCheckoutRedirectUrl(nonce)
            val checkoutResult = apiClient.createCheckout(variantId, email, name, customId, redirectUrl)

            // Mark a recent checkout attempt
            prefs.edit().putLong("last_checkout_timestamp", System.currentTimeMillis()).apply()

            // Persist the checkout email for cross-session entitlement recovery
            if (!email.isNullOrBlank()) prefs.edit().putString("user_billing_email", email).apply()

            checkoutResult.fold(
                onSuccess = { urlString ->
                    // Launch via isolated Custom Chrome Tabs check out page
                    withContext(Dispatchers.Main) {
                        launchCustomTab(context, urlString)
                    }
                    // Re-check entitlements in the background after launching checkout
                    scope.launch { refreshPurchases() }
                    Result.success(Unit)
                },
                onFailure = { err ->
                    runCatching { Log.e("LemonSqueezyWrapper", "Failed to create Lemon Squeezy checkout", err) }
                    _error.value = "Checkout error: ${err.localizedMessage ?: "Unknown error"}"
                    Result.failure(err)
                }
            )
        } catch (e: Exception) {
            runCatching { Log.e("LemonSqueezyWrapper", "Exception during launchBillingFlow", e) }
            _error.value = e.localizedMessage
            Result.failure(e)
        } finally {
            _isLoading.value = false
        }
    }

    // Direct Customer Portal opener
    suspend fun openCustomerPortal(context: Context): Result<Unit> = withContext(Dispatchers.Main) {
        val portalUrl = _customerPortalUrl.value ?: "https://${LemonSqueezyConfig.storeSlug}.lemonsqueezy.com/billing"
        try {
            launchCustomTab(context, portalUrl)
            Result.success(Unit)
        } catch (e: Exception) {
            runCatching { Log.e("LemonSqueezyWrapper", "Failed to open customer portal", e) }
            Result.failure(e)
        }
    }

    // Refreshes subscriptions/records
    suspend fun refreshPurchases() {
        withContext(Dispatchers.IO) {
            // Serialise overlapping refreshes. Every exit (early-return or normal) releases the lock.
            refreshMutex.withLock {
            try {
                // Stamp this verify attempt so refreshPurchasesIfStale can honor the throttle.
                prefs.edit().putLong("last_entitlement_check_at", System.currentTimeMillis()).apply()
                val user = authRepository.currentUser.value
                val userId = user?.id
                val lsEmail = user?.email ?: getEffectiveBillingEmail()
                if (!lsEmail.isNullOrBlank()) {
                    prefs.edit().putString("user_billing_email", lsEmail).apply()
                }

                if (supabase != null) {
                    if (userId.isNullOrBlank()) {
                        // Signed out (the stored session no longer loading): the free plan's limits apply.
                        if (supabase.auth.sessionStatus.value is SessionStatus.NotAuthenticated) cacheTier(SubscriptionTier.FREE)
                        runCatching { Log.d("LemonSqueezyWrapper", "Auth session not restored yet; keeping tier ${_currentTier.value}") }
                        return@withLock
                    }
                    // One row keyed by user_id, the caller's JWT sent automatically by supabase-kt.
                    // Transient read failures don't touch the cache.
                    val row = runCatching {
                        supabase.postgrest["user_subscriptions"]
                            .select {
                                filter {
                                    eq("user_id", userId)
                                }
                            }
                            .decodeList<UserSubscriptionDto>()
                            .firstOrNull()
                    }.getOrElse { e ->
                        runCatching { Log.w("LemonSqueezyWrapper", "Failed to query Supabase user_subscriptions (network/offline): ${e.message}") }
                        return@withLock
                    }

                    if (row != null) {
                        if (!row.status.equals("active", ignoreCase = true) &&
                            !row.status.equals("on_trial", ignoreCase = true)
                        ) {
                            _activeSubscriptionId.value = null
                            _customerPortalUrl.value = row.customerPortalUrl
                            _nextBillingDate.value = null
                            _isAnnualActive.value = false
                            prefs.edit()
                                .remove("active_subscription_id")
                                .putString("customer_portal_url", row.customerPortalUrl)
                                .remove("next_billing_date")
                                .putBoolean("is_annual_active", false)
                                .apply()
                            cacheTier(SubscriptionTier.FREE)
                            runCatching { Log.i("LemonSqueezyWrapper", "Verified subscription is inactive (${row.status}) in Supabase; reset to FREE tier") }
                            return@withLock
                        }
                        // Tier column first, then known variant ids
                        val tier = when (row.tier.uppercase(Locale.ROOT)) {
                            "ULTRA" -> SubscriptionTier.ULTRA
                            "PRO" -> SubscriptionTier.PRO
                            else -> when (row.variantId) {
                                LemonSqueezyConfig.ultraMonthlyVariantId,
                                LemonSqueezyConfig.ultraAnnualVariantId,
                                "2273189", "2273190", "2143150", "2143301" -> SubscriptionTier.ULTRA
                                LemonSqueezyConfig.proMonthlyVariantId,
                                LemonSqueezyConfig.proAnnualVariantId,
                                "2273183", "2273182", "2143298", "2143141" -> SubscriptionTier.PRO
                                else -> SubscriptionTier.FREE
                            }
                        }
                        _activeSubscriptionId.value = row.subscriptionId
                        _customerPortalUrl.value = row.customerPortalUrl
                        _nextBillingDate.value = row.currentPeriodEnd
                        _isAnnualActive.value = row.isAnnual
                        prefs.edit()
                            .putString("active_subscription_id", row.subscriptionId)
                            .putString("customer_portal_url", row.customerPortalUrl)
                            .putString("next_billing_date", row.currentPeriodEnd)
                            .putBoolean("is_annual_active", row.isAnnual)
                            .apply()
                        cacheTier(tier)
                        runCatching { Log.i("LemonSqueezyWrapper", "Successfully verified subscription from Supabase: tier=$tier, status=${row.status}") }
                        return@withLock
                    }
                    // No Supabase record. Without an email there's nothing else to check.
                    if (lsEmail.isNullOrBlank()) {
                        _activeSubscriptionId.value = null
                        _customerPortalUrl.value = null
                        _nextBillingDate.value = null
                        _isAnnualActive.value = false
                        prefs.edit()
                            .remove("active_subscription_id")
                            .remove("customer_portal_url")
                            .remove("next_billing_date")
                            .putBoolean("is_annual_active", false)
                            .apply()
                        cacheTier(SubscriptionTier.FREE)
                        return@withLock
                    }
                    // An email is known but there is no Supabase row: fall through to the
                    // Lemon Squeezy lookup below.
                    runCatching { Log.i("LemonSqueezyWrapper", "No record in Supabase user_subscriptions; falling through to Lemon Squeezy check for $lsEmail") }
                }
                // No Supabase configured (or no Supabase row): verify by email
                // directly against Lemon Squeezy.
                if (lsEmail.isNullOrBlank()) return@withLock

                val activeSubs = ArrayList<SubscriptionItemData>()
                val byEmail = apiClient.getSubscriptionsByEmail(lsEmail)
                if (byEmail.isFailure) {
                    runCatching { Log.w("LemonSqueezyWrapper", "Remote subscription check failed (offline/network); retaining cached tier ${_currentTier.value}") }
                    return@withLock
                }
                activeSubs.addAll(
                    byEmail.getOrDefault(emptyList()).filter {
                        it.attributes.userEmail.equals(lsEmail, ignoreCase = true) && it.attributes.isActive
                    }
                )
                // Nothing active found by email: also scan the most recent subscriptions
                if (activeSubs.none { it.attributes.isActive }) {
                    val latest = apiClient.getLatestSubscriptions(10)
                    if (latest.isSuccess) {
                        val matched = latest.getOrDefault(emptyList()).filter {
                            it.attributes.userEmail.equals(lsEmail, ignoreCase = true) && it.attributes.isActive
                        }
                        if (matched.isNotEmpty()) activeSubs.addAll(matched)
                    }
                }

                // Pick the highest tier; ULTRA wins over PRO
                var bestTier = SubscriptionTier.FREE
                var bestIsAnnual = false
                var bestSubId: String? = null
                var portalUrl: String? = null
                var nextDate: String? = null
                for (sub in activeSubs) {
                    if (!sub.attributes.isActive) continue
                    if (!sub.attributes.userEmail.equals(lsEmail, ignoreCase = true)) continue
                    val variantId = sub.attributes.variantId.toString()
                    val isAnnual = variantId == LemonSqueezyConfig.proAnnualVariantId ||
                        variantId == LemonSqueezyConfig.ultraAnnualVariantId ||
                        variantId == "2143141" || variantId == "2143301" ||
                        sub.attributes.variantName?.contains("Year", ignoreCase = true) == true ||
                        sub.attributes.variantName?.contains("Annual", ignoreCase = true) == true
                    val subTier = when (variantId) {
                        LemonSqueezyConfig.ultraMonthlyVariantId,
                        LemonSqueezyConfig.ultraAnnualVariantId,
                        "2273189", "2273190", "2143150", "2143301" -> SubscriptionTier.ULTRA
                        LemonSqueezyConfig.proMonthlyVariantId,
                        LemonSqueezyConfig.proAnnualVariantId,
                        "2273183", "2273182", "2143298", "2143141" -> SubscriptionTier.PRO
                        else -> when {
                            sub.attributes.productName?.contains("Ultra", ignoreCase = true) == true -> SubscriptionTier.ULTRA
                            sub.attributes.variantName?.contains("Ultra", ignoreCase = true) == true -> SubscriptionTier.ULTRA
                            sub.attributes.productName?.contains("Pro", ignoreCase = true) == true -> SubscriptionTier.PRO
                            sub.attributes.variantName?.contains("Pro", ignoreCase = true) == true -> SubscriptionTier.PRO
                            else -> SubscriptionTier.PRO
                        }
                    }
                    if (subTier == SubscriptionTier.ULTRA ||
                        (subTier == SubscriptionTier.PRO && bestTier != SubscriptionTier.ULTRA)
                    ) {
                        bestSubId = sub.id
                        bestTier = subTier
                        bestIsAnnual = isAnnual
                    }
                    if (portalUrl == null) {
                        portalUrl = sub.attributes.urls?.customerPortal
                    }
                    if (nextDate == null) {
                        nextDate = sub.attributes.renewsAt ?: sub.attributes.endsAt
                    }
                }

                _activeSubscriptionId.value = bestSubId
                _customerPortalUrl.value = portalUrl
                _nextBillingDate.value = nextDate
                _isAnnualActive.value = bestIsAnnual
                prefs.edit()
                    .putString("active_subscription_id", bestSubId)
                    .putString("customer_portal_url", portalUrl)
                    .putString("next_billing_date", nextDate)
                    .putBoolean("is_annual_active", bestIsAnnual)
                    .apply()
                cacheTier(bestTier)
            } catch (e: Exception) {
                runCatching { Log.e("LemonSqueezyWrapper", "Error refreshing purchases; retaining cached tier ${_currentTier.value}", e) }
            }
            } // refreshMutex.withLock
        }
    }

    /**
     * Entitlement refresh with a freshness throttle: skips the verify call when the last
     * check, stamped by refreshPurchases, happened less than six hours ago.
     */
    suspend fun refreshPurchasesIfStale() {
        withContext(Dispatchers.IO) {
            val last = prefs.getLong("last_entitlement_check_at", 0L)

            val age = System.currentTimeMillis() - last
            if (last > 0L && age in 0 until 21_600_000L) {
                runCatching { Log.d("LemonSqueezyWrapper", "Entitlement cache fresh (${age / 1000}s old); skipping verify") }
                return@withContext
            }
            // Stale, or never verified: refreshPurchases re-stamps.
            refreshPurchases()
        }
    }

    // Checks existing entitlements
    suspend fun restorePurchases(manualEmail: String? = null): Result<SubscriptionTier> = withContext(Dispatchers.IO) {
        _isLoading.value = true
        try {
            val restoreEmail = manualEmail?.trim()?.takeIf { it.isNotBlank() }
                ?: authRepository.currentUser.value?.email?.trim()?.takeIf { it.isNotBlank() }

            if (!restoreEmail.isNullOrBlank()) {
                prefs.edit().putString("user_billing_email", restoreEmail).apply()
            }
            
            refreshPurchases()
            Result.success(_currentTier.value)
        } catch (e: Exception) {
            runCatching { Log.e("LemonSqueezyWrapper", "Error during restorePurchases", e) }
            Result.failure(e)
        } finally {
            _isLoading.value = false
        }
    }

    // Calls cancel for active subscription immediately if we know it, otherwise wake edge function
    suspend fun cancelSubscription(): Result<Unit> = withContext(Dispatchers.IO) {
        _isLoading.value = true
        _error.value = null
        try {
            val activeSubId = _activeSubscriptionId.value ?: prefs.getString("active_subscription_id", null)
            
            // Without a known subscription id there is nothing to cancel remotely
            var cancelledDirectly = activeSubId.isNullOrBlank()
            if (!activeSubId.isNullOrBlank() && LemonSqueezyConfig.apiKey.isNotBlank()) {
                val directCancelResult = apiClient.cancelSubscription(activeSubId)
                if (directCancelResult.isSuccess) {
                    cancelledDirectly = true
                } else {
                    runCatching { Log.w("LemonSqueezyWrapper", "Direct cancelSubscription failed: ${directCancelResult.exceptionOrNull()?.message}") }
                }
            }

            if (!cancelledDirectly && supabase != null) {
                // Notify edge funct to trigger cancel
                val userId = readUserId(context)
                val userEmail = readUserEmail(context)
                val token = supabase.auth.currentAccessTokenOrNull()
                
                if (userId.isNotBlank() && !token.isNullOrBlank()) {
                    val edgeResult = apiClient.cancelSubscriptionViaEdgeFunction(supabase.supabaseHttpUrl, supabase.supabaseKey, token)
                    if (edgeResult.isSuccess) {
                        cancelledDirectly = true
                    } else {
                        runCatching { Log.w("LemonSqueezyWrapper", "Edge function cancelSubscription failed: ${edgeResult.exceptionOrNull()?.message}") }
                    }
                }
            }
            
            if (!cancelledDirectly && supabase == null && LemonSqueezyConfig.apiKey.isBlank()) {
                // No Lemon Squeezy/Supabase backend configured: only the local state is cleared.
                cancelledDirectly = true
            }

            if (cancelledDirectly) {
                // Clear persisted subscriptions state
                _activeSubscriptionId.value = null
                _customerPortalUrl.value = null
                _nextBillingDate.value = null
                _isAnnualActive.value = false
                
                prefs.edit()
                    .remove("active_subscription_id")
                    .remove("customer_portal_url")
                    .remove("next_billing_date")
                    .remove("is_annual_active")
                    .apply()
                    
                cacheTier(SubscriptionTier.FREE)
                Result.success(Unit)
            } else {
                runCatching { Log.w("LemonSqueezyWrapper", "Could not cancel subscription directly with Lemon Squeezy; refusing to delete local state to prevent unwanted charges.") }
                Result.failure(IllegalStateException("Could not cancel with Lemon Squeezy automatically. Please use the Customer Portal."))
            }
        } catch (e: Exception) {
            runCatching { Log.e("LemonSqueezyWrapper", "Error cancelling subscription", e) }
            _error.value = e.localizedMessage
            Result.failure(e)
        } finally {
            _isLoading.value = false
        }
    }

    fun clearError() {
        _error.value = null
    }

    /**
     * Validates and consumes the pending checkout nonce against the nonce embedded in the
     * return deep link. Returns true only for a match issued within one hour; then the nonce is
     * cleared (single-use). A missing, blank, mismatched, or expired nonce returns false with
     * no side effect beyond clearing an expired record. Timing-safe comparison.
     */
    fun consumeCheckoutNonce(presented: String?): Boolean {
        if (presented.isNullOrBlank()) return false
        val expected = prefs.getString("pending_checkout_nonce", null)
        val issuedAt = prefs.getLong("pending_checkout_nonce_issued_at", 0L)
        if (expected.isNullOrBlank() || issuedAt <= 0L) return false
        val ageMs = System.currentTimeMillis() - issuedAt
        if (ageMs < 0 || ageMs > 3_600_000L) {
            clearCheckoutNonce()
            return false
        }
        val ok = expected.length == presented.length &&
            MessageDigest.isEqual(expected.toByteArray(Charsets.UTF_8), presented.toByteArray(Charsets.UTF_8))
        if (ok) clearCheckoutNonce() // single-use on success
        return ok
    }

    /**
     * Billing email: the signed-in user's email, else the cached billing email, else the
     * email found in the stored Supabase auth session.
     */
    fun getEffectiveBillingEmail(): String? {
        val email = authRepository.currentUser.value?.email
        if (!email.isNullOrBlank()) return email
        val cached = prefs.getString("user_billing_email", null)
        if (!cached.isNullOrBlank()) return cached
        return runCatching {
            val session = context.getSharedPreferences("supabase_auth_session_store", Context.MODE_PRIVATE)
                .getString("active_user_session", null)
            if (session.isNullOrBlank()) {
                null
            } else {
                Regex("\"email\"\\s*:\\s*\"([^\"]+)\"").find(session)?.groupValues?.getOrNull(1)
            }
        }.getOrNull()
    }
}
