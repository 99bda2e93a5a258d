// Stand-in: not part of the app. Lemon Squeezy's billing API (api.lemonsqueezy.com/v1) as LemonSqueezyApiClient calls
// it: POST /v1/checkouts creates a checkout from the posted store, variant, buyer and redirect URL; the subscription
// look-ups always find no subscription (this stand-in never reports a paid user) and cancelling one finds none.
package standin

import com.sun.net.httpserver.HttpExchange
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

object LemonSqueezyStandIn {
    const val HOST = "api.lemonsqueezy.com"
    private const val JSON_API = "application/vnd.api+json"

    /** A checkout as it was created: store, variant, buyer and where the buyer is sent back after paying. */
    data class Checkout(
        val id: String,
        val storeId: Long,
        val variantId: Long,
        val email: String?,
        val userId: String?,
        val redirectUrl: String?,
        val url: String
    )

    /** Every checkout created since the stand-in started, oldest first. */
    val checkouts = CopyOnWriteArrayList<Checkout>()

    /** Registers the stand-in with [StandInServer] (starting it on first use). */
    fun start() = StandInServer.route(HOST, ::handle)

    fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimEnd('/')
        val bearer = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        if (bearer.isNullOrEmpty()) return exchange.error(401, "Unauthenticated")
        when {
            exchange.requestMethod == "POST" && path == "/v1/checkouts" -> createCheckout(exchange)
            exchange.requestMethod == "GET" && path == "/v1/subscriptions" ->
                exchange.reply(200, """{"meta":{"page":{"total":0}},"data":[]}""", JSON_API)
            else -> exchange.error(404, "Not Found")
        }
    }

    private fun createCheckout(exchange: HttpExchange) {
        val body = exchange.requestBody.use { it.readBytes().decodeToString() }
        val data = runCatching { Json.parseToJsonElement(body) as JsonObject }.getOrNull()?.obj("data")
        val attributes = data?.obj("attributes")
        val relationships = data?.obj("relationships")
        val storeId = relationships?.obj("store")?.obj("data")?.string("id")?.toLongOrNull()
        val variantId = relationships?.obj("variant")?.obj("data")?.string("id")?.toLongOrNull()
        if (data?.string("type") != "checkouts" || storeId == null || variantId == null) {
            return exchange.error(422, "The store and variant must be numeric ids")
        }
        val buyer = attributes?.obj("checkout_data")
        val id = UUID.randomUUID().toString()
        val checkout = Checkout(
            id = id,
            storeId = storeId,
            variantId = variantId,
            email = buyer?.string("email"),
            userId = buyer?.obj("custom")?.string("user_id"),
            redirectUrl = attributes?.obj("product_options")?.string("redirect_url"),
            url = "https://store-$storeId.lemonsqueezy.com/checkout/custom/$id"
        )
        checkouts += checkout
        exchange.reply(
            201,
            """{"data":{"type":"checkouts","id":"$id","attributes":{"store_id":$storeId,"variant_id":$variantId,""" +
                """"url":"${checkout.url}","status":"pending"}}}""",
            JSON_API
        )
    }

    private fun JsonObject.obj(key: String) = this[key] as? JsonObject
    private fun JsonObject.string(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull

    private fun HttpExchange.error(status: Int, title: String) =
        reply(status, """{"errors":[{"status":"$status","title":"$title"}]}""", JSON_API)
}
