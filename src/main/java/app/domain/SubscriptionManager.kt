package app.domain

import android.content.Context
import com.veldafen.ai.domain.model.SubscriptionProduct
import com.veldafen.ai.domain.model.SubscriptionTier
import kotlinx.coroutines.flow.StateFlow

interface SubscriptionManager {
    val availableProducts: StateFlow<List<SubscriptionProduct>>

    val currentTier: StateFlow<SubscriptionTier>

    val isAnnualActive: StateFlow<Boolean>

    val customerPortalUrl: StateFlow<String?>

    val error: StateFlow<String?>

    /**
     * Along with clearError, this is the only member that does not suspend and is no StateFlow.
     */
    fun consumeCheckoutRedirect(presentedNonce: String?): Boolean

    fun clearError()

    val nextBillingDate: StateFlow<String?>

    val isEntitlementResolved: StateFlow<Boolean>

    val isLoading: StateFlow<Boolean>

    suspend fun cancelSubscription(): Result<Unit>

    suspend fun launchBillingFlow(context: Context, product: SubscriptionProduct): Result<Unit>

    suspend fun openCustomerPortal(context: Context): Result<Unit>

    suspend fun queryCatalog()

    suspend fun refreshPurchases()

    suspend fun refreshPurchasesIfStale()

    suspend fun refreshFromServer()

    /**
     * This call takes the account's e-mail, while refreshPurchases and refreshPurchasesIfStale take none.
     */
    suspend fun restorePurchases(email: String): Result<Unit>
}
