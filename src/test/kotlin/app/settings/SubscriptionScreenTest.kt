package app.settings

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import app.domain.SubscriptionManager
import com.veldafen.ai.testing.SignedIn
import com.veldafen.ai.testing.StandInBilling
import androidx.test.core.app.ApplicationProvider
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.AuthUser
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.presentation.settings.SubscriptionViewModel
import com.veldafen.ai.presentation.settings.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.LemonSqueezyStandIn

/** J35: the plans screen shows the plans and cycles; buying opens the checkout, and the unpaid user stays on Core. */
@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class SubscriptionScreenTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun showsThePlansAndAPurchaseLeavesTheUnpaidUserFree() {
        val auth = SignedIn(AuthUser("user-1", "buyer@example.com", "Buyer", null))
        val viewModel = SubscriptionViewModel(StandInBilling.repository(context, auth), auth)
        val activity = showScreen { SubscriptionScreen(onBack = {}, viewModel = viewModel) }
        awaitMain("the Pro monthly price") { "$4.99" in activity.texts() }
        assertTrue(activity.texts().containsAll(listOf("Pro", "Ultra", context.getString(R.string.subscription_yearly))))

        activity.tap("Ultra")
        activity.tap(context.getString(R.string.subscription_yearly))
        awaitMain("the Ultra yearly price") { "$79.99" in activity.texts() }
        val before = LemonSqueezyStandIn.checkouts.size
        activity.tap(context.getString(R.string.upgrade))
        awaitMain("the checkout opens") { LemonSqueezyStandIn.checkouts.size > before }
        val checkout = LemonSqueezyStandIn.checkouts.last()
        assertEquals(212L, checkout.variantId)
        awaitMain("the checkout page is shown") { shadowOf(activity).nextStartedActivity?.dataString == checkout.url }

        // Back from the checkout the billing service knows no payment: restore finds none and the plan stays Core.
        activity.tap(context.getString(R.string.subscription_restore))
        awaitMain("nothing to restore") { context.getString(R.string.sub_no_active_found) in activity.texts() }
        assertEquals(SubscriptionTier.FREE, viewModel.uiState.value.currentTier)
        assertTrue(context.getString(R.string.upgrade) in activity.texts())
    }

    /** Back on the plans (from the checkout), the purchases are looked up again: LifecycleEventHandler on resume. */
    @Test
    fun thePurchasesAreLookedUpAgainOnResume() {
        val auth = SignedIn(AuthUser("user-1", "buyer@example.com", "Buyer", null))
        val billing = StandInBilling.repository(context, auth)
        var lookUps = 0
        val counting = object : SubscriptionManager by billing {
            override suspend fun refreshPurchases() = billing.refreshPurchases().also { lookUps++ }
        }
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        controller.get().setContent { SubscriptionScreen(onBack = {}, viewModel = SubscriptionViewModel(counting, auth)) }
        // The view model's own look-up and the one of the screen's first resume.
        awaitMain("the look-ups of the start") { lookUps == 2 }
        controller.pause().resume()
        awaitMain("the look-up on resume") { lookUps == 3 }
    }
}
