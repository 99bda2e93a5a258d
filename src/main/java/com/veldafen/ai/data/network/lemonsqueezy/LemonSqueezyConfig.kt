package com.veldafen.ai.data.network.lemonsqueezy

import android.content.Context

/*
 * LemonSqueezy store, API key and variant configuration. Defaults can be
 * overridden at runtime through [init] and [save].
 */
object LemonSqueezyConfig {
    /*
     * SharedPreferences file and keys, shared by [init] and [save].
     */
    private const val PREFS_NAME = "lemonsqueezy_config"

    private const val KEY_API_KEY = "api_key"

    private const val KEY_STORE_ID = "store_id"

    private const val KEY_STORE_SLUG = "store_slug"

    private const val KEY_PRO_MONTHLY_ID = "pro_monthly_id"

    private const val KEY_PRO_ANNUAL_ID = "pro_annual_id"

    private const val KEY_ULTRA_MONTHLY_ID = "ultra_monthly_id"

    private const val KEY_ULTRA_ANNUAL_ID = "ultra_annual_id"

    /**
     * Blank by default, so isConfigured() stays false until a key is loaded or saved.
     */
    var apiKey: String = ""
    var storeId: String = "YOUR_STORE_ID"
    var storeSlug: String = "YOUR_STORE_SLUG"
    var proMonthlyVariantId: String = "YOUR_PRO_MONTHLY_VARIANT_ID"
    var proAnnualVariantId: String = "YOUR_PRO_ANNUAL_VARIANT_ID"
    var ultraMonthlyVariantId: String = "YOUR_ULTRA_MONTHLY_VARIANT_ID"
    var ultraAnnualVariantId: String = "YOUR_ULTRA_ANNUAL_VARIANT_ID"

    /**
     * Ends with a slash so relative endpoint paths resolve under v1.
     */
    const val BASE_URL = "https://api.lemonsqueezy.com/v1/"

    /*
     * Return redirects for a successful and a cancelled checkout.
     */
    const val REDIRECT_URL = "orus://subscription/success"
    const val CANCEL_REDIRECT_URL = "orus://subscription/cancel"

    /*
     * Loads non-blank stored values over the defaults.
     *
     * @param context The application context.
     */
    fun init(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Blank stored values keep the current value. A blank saved by save() therefore falls back
        // to the default on the next init.
        apiKey = prefs.getString(KEY_API_KEY, null)?.takeIf { it.isNotBlank() } ?: apiKey
        storeId = prefs.getString(KEY_STORE_ID, null)?.takeIf { it.isNotBlank() } ?: storeId
        storeSlug = prefs.getString(KEY_STORE_SLUG, null)?.takeIf { it.isNotBlank() } ?: storeSlug
        proMonthlyVariantId = prefs.getString(KEY_PRO_MONTHLY_ID, null)?.takeIf { it.isNotBlank() } ?: proMonthlyVariantId
        proAnnualVariantId = prefs.getString(KEY_PRO_ANNUAL_ID, null)?.takeIf { it.isNotBlank() } ?: proAnnualVariantId
        ultraMonthlyVariantId = prefs.getString(KEY_ULTRA_MONTHLY_ID, null)?.takeIf { it.isNotBlank() } ?: ultraMonthlyVariantId
        ultraAnnualVariantId = prefs.getString(KEY_ULTRA_ANNUAL_ID, null)?.takeIf { it.isNotBlank() } ?: ultraAnnualVariantId
    }

    /*
     * Saves configuration variables to disk.
     *
     * @param context The application context.
     * @param newApiKey The LemonSqueezy API Key.
     * @param newStoreId The store numeric ID.
     * @param newStoreSlug The store slug.
     * @param newProMonthlyId The Pro monthly variant ID.
     * @param newProAnnualId The Pro annual variant ID.
     * @param newUltraMonthlyId The Ultra monthly variant ID.
     * @param newUltraAnnualId The Ultra annual variant ID.
     */
    fun save(
        context: Context,
        newApiKey: String? = null,
        newStoreId: String? = null,
        newStoreSlug: String? = null,
        newProMonthlyId: String? = null,
        newProAnnualId: String? = null,
        newUltraMonthlyId: String? = null,
        newUltraAnnualId: String? = null
    ) {
        // Only non-null arguments are written. Null leaves both the field and the stored value
        // unchanged, while an empty string is stored as is.
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
        newApiKey?.let {
            apiKey = it
            prefs.putString(KEY_API_KEY, it)
        }
        newStoreId?.let {
            storeId = it
            prefs.putString(KEY_STORE_ID, it)
        }
        newStoreSlug?.let {
            storeSlug = it
            prefs.putString(KEY_STORE_SLUG, it)
        }
        newProMonthlyId?.let {
            proMonthlyVariantId = it
            prefs.putString(KEY_PRO_MONTHLY_ID, it)
        }
        newProAnnualId?.let {
            proAnnualVariantId = it
            prefs.putString(KEY_PRO_ANNUAL_ID, it)
        }
        newUltraMonthlyId?.let {
            ultraMonthlyVariantId = it
            prefs.putString(KEY_ULTRA_MONTHLY_ID, it)
        }
        newUltraAnnualId?.let {
            ultraAnnualVariantId = it
            prefs.putString(KEY_ULTRA_ANNUAL_ID, it)
        }
        // The in-memory fields are already updated; apply() persists asynchronously.
        prefs.apply()
    }

    /*
     * Whether a store ID and API key are configured.
     *
     * @return True if both are not blank.
     */
    fun isConfigured(): Boolean = apiKey.isNotBlank() && storeId.isNotBlank()
}
