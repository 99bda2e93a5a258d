package app.engine.jobs

import bd.j0_2
import bd.l0_2
import cd.b_2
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
                // Each call takes a new builder from the engine's client and returns a separate
                // client.
                val builder: j0_2 = engine.okHttpClient.a()
                builder.a(2, TimeUnit.SECONDS)
                builder.b(2, TimeUnit.SECONDS)
                l0_2(builder)
            }
            else -> run {
                val builder: j0_2 = engine.okHttpClient.a()
                builder.a(3600, TimeUnit.SECONDS)
                builder.b(3600, TimeUnit.SECONDS)
                // Only this branch sets the third timeout, w and f; mode 0 leaves them as the
                // builder starts.
                builder.c(3600, TimeUnit.SECONDS)
                builder.w = b_2.b("timeout", 3600, TimeUnit.SECONDS)
                builder.f = true
                l0_2(builder)
            }
        }
    }
}
