/*
 * Draws a subscription background image that fills its container while keeping its aspect ratio.
 * It uses the ultra artwork for SubscriptionTier.ULTRA and the pro artwork for every other tier.
 */
package app.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.SubscriptionTier

@Composable
fun SubscriptionBadgeLambda(tier: SubscriptionTier) {
    val bgResId = if (tier == SubscriptionTier.ULTRA) {
        R.drawable.bg_subscription_ultra
    } else {
        R.drawable.bg_subscription_pro
    }

    // A null contentDescription marks the image as decorative for accessibility services.
    Image(
        painter = painterResource(id = bgResId),
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Fit
    )
}
