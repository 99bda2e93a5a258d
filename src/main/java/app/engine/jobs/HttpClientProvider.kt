/*
 * Builds a new OkHttpClient from the engine's shared client by way of newBuilder, so the shared
 * client stays unchanged. Mode 0 gets short two-second limits. Any other value, negative included,
 * gets hour-long limits and retries on connection failure.
 */
package app.engine.jobs

import okhttp3.OkHttpClient
import com.veldafen.ai.data.engine.LocalDiffusionEngineImpl
import java.util.concurrent.TimeUnit

/**
 * Builds a client from the engine's one: mode 0 with two-second timeouts,
 * any other mode with hour-long timeouts.
 */
class HttpClientProvider(private val engine: LocalDiffusionEngineImpl, private val mode: Int) : () -> Any {

    override fun invoke(): Any {
        return when (mode) {
            0 -> run {
                val builder: OkHttpClient.Builder = engine.okHttpClient.newBuilder()
                // Only the connect and read timeouts change here. The write and call timeouts keep
                // whatever the engine's client already has.
                builder.connectTimeout(2, TimeUnit.SECONDS)
                builder.readTimeout(2, TimeUnit.SECONDS)
                builder.build()
            }
            else -> run {
                val builder: OkHttpClient.Builder = engine.okHttpClient.newBuilder()
                // Unlike mode 0, all four timeouts are set, so no limit is inherited from the
                // engine's client.
                builder.connectTimeout(3600, TimeUnit.SECONDS)
                builder.readTimeout(3600, TimeUnit.SECONDS)
                builder.writeTimeout(3600, TimeUnit.SECONDS)
                builder.callTimeout(3600, TimeUnit.SECONDS)
                builder.retryOnConnectionFailure(true)
                builder.build()
            }
        }
    }
}
