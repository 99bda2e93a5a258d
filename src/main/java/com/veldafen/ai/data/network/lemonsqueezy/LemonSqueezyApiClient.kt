/*
 * Wraps the Lemon Squeezy REST API and one Supabase Edge Function in suspend methods that run
 * blocking OkHttp calls on Dispatchers.IO and report outcomes as Result values. Each call reads
 * and trims credentials from LemonSqueezyConfig, so a blank key or store ID is checked per request
 * rather than at construction. Checkout creation is built around a fallback:
 * buildDirectCheckoutUrl assembles a direct buy link first, and that link is returned whenever the
 * API path does not yield a URL. The subscription methods share one pattern: build a request, read
 * the body as text, and decode it with the shared Json instance.
 */
package com.veldafen.ai.data.network.lemonsqueezy

import android.net.Uri
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

private const val TAG = "LemonSqueezyApiClient"

/**
 * Keeps no mutable state of its own, so each method builds its own request from fresh
 * configuration.
 */
class LemonSqueezyApiClient(private val okHttpClient: OkHttpClient) {

    /**
     * Decoding tolerates fields the response classes don't declare and non-strict JSON, and
     * coerceInputValues substitutes defaults for nulls or unknown enum values where a property
     * can't hold them. encodeDefaults writes default-valued properties into the outgoing checkout
     * payload instead of omitting them.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
        coerceInputValues = true
    }

    /**
     * JSON:API media type used for the checkout body and for the Edge Function's empty body. The
     * literal is well formed, so the OrNull variant does not produce null here.
     */
    private val jsonMediaType = "application/vnd.api+json".toMediaTypeOrNull()

    // Prefers Uri.encode and falls back to URLEncoder if it fails.
    private fun urlEncode(value: String): String =
        runCatching { Uri.encode(value) }.getOrElse { URLEncoder.encode(value, "UTF-8") }

    /**
     * Creates a direct checkout URL with buyer identity prefilled.
     */
    fun buildDirectCheckoutUrl(
        variantId: String,
        email: String? = null,
        userId: String? = null
    ): String {
        // Some known IDs map to a checkout UUID and a separate variant number to pass as a query
        // parameter, and several input IDs share one result. Any other ID is used both as the path
        // segment and as the variant value. For example, "555" gives checkoutId "555" and
        // lemonVariantParam "555".
        val (checkoutId, lemonVariantParam) = when (variantId) {
            "2143141" -> "3df73a2f-1bdd-457f-b3d0-1de0987938ed" to "2273182"
            "2273182" -> "3df73a2f-1bdd-457f-b3d0-1de0987938ed" to "2273182"
            "2143150" -> "719e54c6-898b-47cb-b5ef-bc954f7ccccb" to "2273189"
            "2273189" -> "719e54c6-898b-47cb-b5ef-bc954f7ccccb" to "2273189"
            "2143298" -> "3df73a2f-1bdd-457f-b3d0-1de0987938ed" to "2273183"
            "2273183" -> "3df73a2f-1bdd-457f-b3d0-1de0987938ed" to "2273183"
            "2143301" -> "719e54c6-898b-47cb-b5ef-bc954f7ccccb" to "2273190"
            "2273190" -> "719e54c6-898b-47cb-b5ef-bc954f7ccccb" to "2273190"
            else -> variantId to variantId
        }

        val baseUrl = "https://${LemonSqueezyConfig.storeSlug}.lemonsqueezy.com/checkout/buy/$checkoutId"
        val params = mutableListOf<String>()
        // The variant parameter is added only when it differs from the path segment, so the else
        // branch never adds it. For "555" the URL has no variant= parameter.
        if (lemonVariantParam.isNotBlank() && lemonVariantParam != checkoutId) {
            params.add("variant=$lemonVariantParam")
        }
        if (!email.isNullOrBlank()) {
            params.add("checkout[email]=${urlEncode(email)}")
        }
        if (!userId.isNullOrBlank()) {
            params.add("checkout[custom][user_id]=${urlEncode(userId)}")
        }
        // With no parameters the bare buy link is returned, without a trailing "?".
        return if (params.isEmpty()) {
            baseUrl
        } else {
            "$baseUrl?${params.joinToString("&")}"
        }
    }

    /**
     * Creates a checkout session (POST /v1/checkouts) with buyer identity prefilled.
     * Returns a Result containing the checkout URL; falls back to the direct checkout link on any failure.
     */
    suspend fun createCheckout(
        variantId: String,
        email: String? = null,
        name: String? = null,
        userId: String? = null,
        redirectUrl: String = "orus://subscription/success"
    ): Result<String> = withContext(Dispatchers.IO) {
        // Both values are trimmed, so whitespace-only settings count as missing and take the
        // direct-link branch. The fallback URL is built before any network work so that every exit
        // below can reuse it.
        val apiKey = LemonSqueezyConfig.apiKey.trim()
        val storeId = LemonSqueezyConfig.storeId.trim()
        
        // Direct checkout link, used as fallback
        val fallbackUrl = buildDirectCheckoutUrl(variantId, email, userId)

        // If key is empty or store ID is empty, use direct link
        if (apiKey.isBlank() || storeId.isBlank()) {
            LemonSqueezyLogger.w("LemonSqueezyApiClient", "Lemon Squeezy API key or Store ID not configured. Using direct checkout link.")
            return@withContext Result.success(fallbackUrl)
        }

        // Every exit of this block, including HTTP errors and decode exceptions, returns
        // Result.success, so the caller cannot tell from the Result whether the API or the
        // fallback produced the URL. The variant relationship sends the caller's variantId
        // unchanged, because the ID remapping applies only to the fallback link.
        return@withContext try {
            // Construct CheckoutData with custom data identifying the buyer
            val checkoutData = CheckoutData(
                attributes = CheckoutAttributes(
                    productOptions = CheckoutProductOptions(
                        redirectUrl = redirectUrl
                    ),
                    checkoutOptions = CheckoutOptions(
                        dark = true,
                        subscriptionPreview = false
                    ),
                    checkoutData = CheckoutDataCustom(
                        email = email,
                        name = name,
                        custom = if (!userId.isNullOrBlank()) mapOf("user_id" to userId) else null
                    )
                ),
                relationships = CheckoutRelationships(
                    store = StoreRelationship(
                        data = RelationshipData(type = "stores", id = storeId)
                    ),
                    variant = VariantRelationship(
                        data = RelationshipData(type = "variants", id = variantId)
                    )
                )
            )

            // The checkout is wrapped in a top-level data object and encoded with the shared Json,
            // so defaulted fields in the checkout classes are included in the body.
            val payload = LemonSqueezyCheckoutPayload(data = checkoutData)
            val jsonPayload = json.encodeToString(LemonSqueezyCheckoutPayload.serializer(), payload)
            val body = jsonPayload.toRequestBody(jsonMediaType)

            val request = Request.Builder()
                .url("https://api.lemonsqueezy.com/v1/checkouts")
                .addHeader("Authorization", "Bearer $apiKey")
                .addHeader("Accept", "application/vnd.api+json")
                .addHeader("Content-Type", "application/vnd.api+json")
                .post(body)
                .build()

            // execute blocks the thread until the response arrives, which is why the method runs
            // inside Dispatchers.IO.
            val response = okHttpClient.newCall(request).execute()
            // A missing body becomes "", which fails to decode on a 2xx status and so ends in the
            // catch block's fallback.
            val responseBody = response.body?.string() ?: ""

            if (!response.isSuccessful) {
                LemonSqueezyLogger.w("LemonSqueezyApiClient", "Create checkout API HTTP ${response.code}. Falling back to direct checkout link.")
                return@withContext Result.success(fallbackUrl)
            }

            val parsed = json.decodeFromString(LemonSqueezyCheckoutResponse.serializer(), responseBody)
            // The URL is read from data.attributes.url. If the response lacks it, decoding throws
            // and the fallback link is returned instead.
            val checkoutUrl = parsed.data.attributes.url
            Result.success(checkoutUrl)
        } catch (e: Exception) {
            LemonSqueezyLogger.w("LemonSqueezyApiClient", "Exception during createCheckout, falling back to direct checkout link", e)
            Result.success(fallbackUrl)
        }
    }

    /**
     * Retrieves subscriptions filtered by user email.
     */
    suspend fun getSubscriptionsByEmail(email: String): Result<List<SubscriptionItemData>> = withContext(Dispatchers.IO) {
        // Missing credentials return an empty success while HTTP errors return a failure. Callers
        // therefore cannot tell "not configured" from "no subscriptions" by the Result alone.
        val apiKey = LemonSqueezyConfig.apiKey.trim()
        val storeId = LemonSqueezyConfig.storeId.trim()

        // If API credentials are missing, return a safe default empty list
        if (apiKey.isBlank() || storeId.isBlank()) {
            return@withContext Result.success(emptyList())
        }

        try {
            // %5B and %5D are percent-encoded brackets, which makes the query filter[store_id] and
            // filter[user_email]. Only the email goes through urlEncode; the store ID is inserted
            // as it stands.
            val url = "https://api.lemonsqueezy.com/v1/subscriptions" +
                    "?filter%5Bstore_id%5D=$storeId" +
                    "&filter%5Buser_email%5D=${urlEncode(email)}"

            val request = Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer $apiKey")
                .addHeader("Accept", "application/vnd.api+json")
                .get()
                .build()

            val response = okHttpClient.newCall(request).execute()
            val responseBody = response.body?.string() ?: ""

            // A non-2xx status becomes an IOException that carries only the code. The body has
            // already been read but is not included in the error.
            if (!response.isSuccessful) {
                LemonSqueezyLogger.w("LemonSqueezyApiClient", "getSubscriptionsByEmail failed HTTP ${response.code}")
                return@withContext Result.failure(java.io.IOException("HTTP ${response.code}"))
            }

            // An empty data list in the response yields an empty success, the same Result as
            // missing credentials.
            val parsed = json.decodeFromString(LemonSqueezySubscriptionsResponse.serializer(), responseBody)
            Result.success(parsed.data)
        } catch (e: Exception) {
            LemonSqueezyLogger.e("LemonSqueezyApiClient", "Exception in getSubscriptionsByEmail", e)
            Result.failure(e)
        }
    }

    /**
     * Retrieves detailed subscription info by ID.
     */
    suspend fun getSubscription(subscriptionId: String): Result<SubscriptionItemData> = withContext(Dispatchers.IO) {
        // Only the API key is needed because the subscription is addressed by its ID in the path.
        // Unlike the list methods, a missing key here is a failure rather than an empty success.
        val apiKey = LemonSqueezyConfig.apiKey.trim()
        if (apiKey.isBlank()) {
            return@withContext Result.failure(IllegalStateException("Lemon Squeezy API key not configured"))
        }

        try {
            val url = "https://api.lemonsqueezy.com/v1/subscriptions/$subscriptionId"

            val request = Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer $apiKey")
                .addHeader("Accept", "application/vnd.api+json")
                .get()
                .build()

            val response = okHttpClient.newCall(request).execute()
            val responseBody = response.body?.string() ?: ""

            // A non-2xx status becomes a failure with the HTTP code, and unlike the list methods
            // this path logs nothing.
            if (!response.isSuccessful) {
                return@withContext Result.failure(java.io.IOException("HTTP ${response.code}"))
            }

            val parsed = json.decodeFromString(LemonSqueezySubscriptionDetailResponse.serializer(), responseBody)
            Result.success(parsed.data)
        } catch (e: Exception) {
            LemonSqueezyLogger.e("LemonSqueezyApiClient", "Exception in getSubscription", e)
            Result.failure(e)
        }
    }

    /**
     * Cancels a subscription directly through the Lemon Squeezy API (DELETE /v1/subscriptions/{id}).
     */
    suspend fun cancelSubscription(subscriptionId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        // Sends a DELETE to the same path that getSubscription reads. Success is judged from the
        // status code alone, and the response body is never read.
        val apiKey = LemonSqueezyConfig.apiKey.trim()
        if (apiKey.isBlank()) {
            return@withContext Result.failure(IllegalStateException("Lemon Squeezy API key not configured"))
        }

        try {
            val url = "https://api.lemonsqueezy.com/v1/subscriptions/$subscriptionId"

            val request = Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer $apiKey")
                .addHeader("Accept", "application/vnd.api+json")
                .delete()
                .build()

            val response = okHttpClient.newCall(request).execute()
            val code = response.code

            if (response.isSuccessful) {
                LemonSqueezyLogger.i("LemonSqueezyApiClient", "cancelSubscription succeeded for ID $subscriptionId")
                Result.success(true)
            } else {
                LemonSqueezyLogger.w("LemonSqueezyApiClient", "cancelSubscription failed HTTP $code")
                Result.failure(java.io.IOException("HTTP $code"))
            }
        } catch (e: Exception) {
            LemonSqueezyLogger.e("LemonSqueezyApiClient", "Exception in cancelSubscription", e)
            Result.failure(e)
        }
    }

    /**
     * Sends the cancellation request through the Supabase Edge Function "cancel-subscription".
     */
    suspend fun cancelSubscriptionViaEdgeFunction(
        supabaseUrl: String,
        anonKey: String,
        accessToken: String
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        val cleanUrl = supabaseUrl.trim()
            .removeSuffix("/rest/v1/")
            .removeSuffix("/rest/v1")
            .trimEnd('/')
        
        val edgeFunctionUrl = "$cleanUrl/functions/v1/cancel-subscription"

        try {
            // The body is an empty JSON object and no subscription ID is sent. The request carries
            // only the anon key in the apikey header and the access token as a bearer token.
            val request = Request.Builder()
                .url(edgeFunctionUrl)
                .post("{}".toRequestBody(jsonMediaType))
                .addHeader("apikey", anonKey)
                .addHeader("Authorization", "Bearer $accessToken")
                .build()

            val response = okHttpClient.newCall(request).execute()
            val code = response.code

            if (response.isSuccessful) {
                LemonSqueezyLogger.i("LemonSqueezyApiClient", "cancelSubscriptionViaEdgeFunction succeeded")
                Result.success(true)
            } else {
                // The body is read only on failure, and may be null. Its text goes into both the
                // log line and the exception message.
                val bodyString = response.body?.string()
                LemonSqueezyLogger.w("LemonSqueezyApiClient", "cancelSubscriptionViaEdgeFunction failed HTTP $code: $bodyString")
                Result.failure(java.io.IOException("HTTP $code: $bodyString"))
            }
        } catch (e: Exception) {
            LemonSqueezyLogger.e("LemonSqueezyApiClient", "Exception in cancelSubscriptionViaEdgeFunction", e)
            Result.failure(e)
        }
    }

    /**
     * Lists the store's latest subscriptions, newest first.
     */
    suspend fun getLatestSubscriptions(limit: Int = 10): Result<List<SubscriptionItemData>> = withContext(Dispatchers.IO) {
        // As in getSubscriptionsByEmail, missing credentials return an empty success rather than a
        // failure.
        val apiKey = LemonSqueezyConfig.apiKey.trim()
        val storeId = LemonSqueezyConfig.storeId.trim()

        if (apiKey.isBlank() || storeId.isBlank()) {
            return@withContext Result.success(emptyList())
        }

        try {
            // sort=-createdAt orders the results newest first, and page[size] is set to limit
            // exactly as given. Only the first page is fetched, so with the default of 10 the call
            // requests ten subscriptions.
            val url = "https://api.lemonsqueezy.com/v1/subscriptions" +
                    "?filter%5Bstore_id%5D=$storeId" +
                    "&sort=-createdAt" +
                    "&page%5Bsize%5D=$limit"

            val request = Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer $apiKey")
                .addHeader("Accept", "application/vnd.api+json")
                .get()
                .build()

            val response = okHttpClient.newCall(request).execute()
            val code = response.code
            val responseBody = response.body?.string() ?: ""

            if (!response.isSuccessful) {
                LemonSqueezyLogger.w("LemonSqueezyApiClient", "getLatestSubscriptions failed HTTP $code")
                return@withContext Result.failure(java.io.IOException("HTTP $code"))
            }

            val parsed = json.decodeFromString(LemonSqueezySubscriptionsResponse.serializer(), responseBody)
            Result.success(parsed.data)
        } catch (e: Exception) {
            LemonSqueezyLogger.e("LemonSqueezyApiClient", "Exception in getLatestSubscriptions", e)
            Result.failure(e)
        }
    }
}
