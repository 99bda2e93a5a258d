package com.veldafen.ai.data.repository

import android.app.Application
import com.veldafen.ai.testing.SignedIn
import com.veldafen.ai.testing.StandInBilling
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.veldafen.ai.data.network.lemonsqueezy.LemonSqueezyApiClient
import com.veldafen.ai.data.network.lemonsqueezy.LemonSqueezyClientWrapper
import com.veldafen.ai.domain.model.AuthUser
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.presentation.settings.SubscriptionViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.LemonSqueezyStandIn
import standin.StandInServer
import standin.reply

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class SubscriptionRepositoryImplTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The signed-in buyer whose id and email the checkout must carry.
     */
    private val buyer = AuthUser("user-1", "buyer@example.com", "Buyer", null)

    @Before
    fun setUp() {
        Dispatchers.setMain(UnconfinedTestDispatcher())
        StandInBilling.start(context)
    }

    @After
    fun tearDown() {
        LemonSqueezyStandIn.start()
        Dispatchers.resetMain()
    }

    /**
     * Each call builds a new repository with its own OkHttp client for the given user.
     */
    private fun repository(user: AuthUser = buyer) = SubscriptionRepositoryImpl(
        LemonSqueezyClientWrapper(context, LemonSqueezyApiClient(OkHttpClient()), SignedIn(user), null)
    )

    @Test
    fun checkoutIsCreatedForTheChosenPlanAndCycleAndOpened() = runBlocking {
        val viewModel = SubscriptionViewModel(repository(), SignedIn(buyer))
        // Counts the checkouts already recorded, so the test can pick out only the one this
        // purchase creates.
        val before = LemonSqueezyStandIn.checkouts.size

        viewModel.setBillingCycle(true)
        // The screen shows the state it buys from, as Compose does by collecting it.
        withTimeout(10_000) { viewModel.uiState.first { it.isAnnual } }
        viewModel.purchase(context, SubscriptionTier.PRO)

        var opened: Intent? = null
        // The checkout is created asynchronously, so this polls the shadow application for a
        // started activity. When none has started yet, the elvis branch delays 50 ms and yields
        // null, so the loop keeps going until the 10 s timeout.
        withTimeout(10_000) {
            while (opened == null) opened = shadowOf(context as Application).nextStartedActivity ?: null.also { delay(50) }
        }
        // Exactly one new checkout must exist. Its store and variant ids must equal the fixed
        // values expected for annual PRO, and its redirect must carry a nonce.
        val checkout = LemonSqueezyStandIn.checkouts.drop(before).single()
        assertEquals(12345L, checkout.storeId)
        assertEquals(112L, checkout.variantId)
        assertEquals("buyer@example.com", checkout.email)
        assertEquals("user-1", checkout.userId)
        assertTrue(checkout.redirectUrl!!.startsWith("orus://subscription/success?nonce="))
        // The opened intent's data is the checkout URL that the server returned.
        assertEquals(checkout.url, opened!!.dataString)
    }

    @Test
    fun checkoutNonceIsAcceptedOnceAndRefusedWhenReusedUnknownOrExpired() = runBlocking {
        val repo = repository()
        // Any available product will do here, because only the nonce round trip matters.
        val product = repo.availableProducts.value.first()

        repo.launchBillingFlow(context, product).getOrThrow()
        val nonce = Uri.parse(LemonSqueezyStandIn.checkouts.last().redirectUrl).getQueryParameter("nonce")
        // A null nonce and a wrong nonce are refused without using up the pending one. The right
        // nonce then succeeds once and is refused on reuse.
        assertFalse(repo.consumeCheckoutRedirect(null))
        assertFalse(repo.consumeCheckoutRedirect("not-the-nonce"))
        assertTrue(repo.consumeCheckoutRedirect(nonce))
        assertFalse(repo.consumeCheckoutRedirect(nonce))

        repo.launchBillingFlow(context, product).getOrThrow()
        val late = Uri.parse(LemonSqueezyStandIn.checkouts.last().redirectUrl).getQueryParameter("nonce")
        // Backdates the issue time of the second nonce by two hours, so it is refused as expired
        // even though it is still the pending nonce.
        context.getSharedPreferences("subscription_cache", Context.MODE_PRIVATE).edit()
            .putLong("pending_checkout_nonce_issued_at", System.currentTimeMillis() - 2 * 60 * 60 * 1000L).commit()
        assertFalse(repo.consumeCheckoutRedirect(late))
    }

    @Test
    fun unpaidUserGetsTheFreeTierGatesEvenWithAPaidTierCached() = runBlocking {
        // A cached ULTRA tier must not survive a server refresh that finds no subscription for the
        // user.
        context.getSharedPreferences("subscription_cache", Context.MODE_PRIVATE).edit()
            .putString("cached_tier", "ULTRA").commit()
        val repo = repository()

        repo.refreshFromServer()

        val tier = repo.currentTier.value
        assertEquals(SubscriptionTier.FREE, tier)
        // refreshFromServer both replaces the tier and marks the entitlement as resolved.
        assertTrue(repo.isEntitlementResolved.value)
        // Free-tier gates: canInstallMoreModels holds at 2 and fails at 3, and 4 counts as excess.
        // Image studio, notebooks and the full voice set stay closed.
        assertTrue(tier.canInstallMoreModels(2))
        assertFalse(tier.canInstallMoreModels(3))
        assertTrue(tier.hasExcessModels(4))
        assertFalse(tier.canUseImageStudio())
        assertFalse(tier.canUseNotebooks())
        assertFalse(tier.canUseAllVoices())
    }

    @Test
    fun cancellingASubscriptionTheBillingServiceDoesNotKnowFailsAndRestoreFindsNone() = runBlocking {
        val prefs = context.getSharedPreferences("subscription_cache", Context.MODE_PRIVATE)
        prefs.edit().putString("active_subscription_id", "999").commit()
        // This user has no email, so restorePurchases below is given one explicitly.
        val repo = repository(AuthUser("user-1", null, null, null))

        assertTrue(repo.cancelSubscription().isFailure)
        // A failed cancel leaves the stored subscription id untouched.
        assertEquals("999", prefs.getString("active_subscription_id", null))

        repo.restorePurchases("buyer@example.com").getOrThrow()
        assertEquals(SubscriptionTier.FREE, repo.currentTier.value)
        // A restore that finds nothing resets the tier to FREE and clears the stored subscription
        // id.
        assertEquals(null, prefs.getString("active_subscription_id", null))
    }

    @Test
    fun paidSubscriptionSetByTheTestLiftsTheGates() = runBlocking {
        // Test-only billing answer: one active Ultra subscription for the buyer.
        StandInServer.route(LemonSqueezyStandIn.HOST) { exchange ->
            exchange.reply(
                200,
                """{"data":[{"id":"7","type":"subscriptions","attributes":{"variant_id":211,"product_name":"Orus Ultra",""" +
                    """"user_email":"buyer@example.com","status":"active","renews_at":"2030-01-01T00:00:00Z"}}]}""",
                "application/vnd.api+json"
            )
        }
        val repo = repository()

        repo.refreshFromServer()

        val tier = repo.currentTier.value
        assertEquals(SubscriptionTier.ULTRA, tier)
        assertEquals("2030-01-01T00:00:00Z", repo.nextBillingDate.value)
        // Ultra allows 100 models and opens every feature gate checked here.
        assertTrue(tier.canInstallMoreModels(100))
        assertTrue(tier.canUseImageStudio())
        assertTrue(tier.canUseNotebooks())
        assertTrue(tier.canUseAllVoices())
    }
}
