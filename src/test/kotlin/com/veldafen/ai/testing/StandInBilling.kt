package com.veldafen.ai.testing

import android.content.Context
import com.veldafen.ai.data.network.lemonsqueezy.LemonSqueezyApiClient
import com.veldafen.ai.data.network.lemonsqueezy.LemonSqueezyClientWrapper
import com.veldafen.ai.data.network.lemonsqueezy.LemonSqueezyConfig
import com.veldafen.ai.data.repository.SubscriptionRepositoryImpl
import app.sync.AuthRepository
import okhttp3.OkHttpClient
import standin.LemonSqueezyStandIn

/** The Lemon Squeezy stand-in set up as the app's store (its test key, store and variant ids), and a repository over it. */
object StandInBilling {
    fun start(context: Context) {
        LemonSqueezyStandIn.start()
        LemonSqueezyConfig.save(context, "test-key", "12345", "veldafen", "111", "112", "211", "212")
    }

    fun repository(context: Context, auth: AuthRepository): SubscriptionRepositoryImpl {
        start(context)
        return SubscriptionRepositoryImpl(LemonSqueezyClientWrapper(context, LemonSqueezyApiClient(OkHttpClient()), auth, null))
    }
}
