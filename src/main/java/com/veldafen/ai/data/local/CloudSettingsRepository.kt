/*
 * Keeps the cloud provider settings in memory as a StateFlow and mirrors every change to private
 * SharedPreferences, with API keys encrypted by an AES-GCM key held in the Android Keystore. The
 * prefs are read once at construction: stored secrets are decrypted, custom providers are parsed
 * from a JSON array, and a single legacy custom endpoint becomes a provider when no JSON is
 * stored. After that, update applies a transform to the current value, publishes it and rewrites
 * every stored key. The Keystore key is created on first use and is shared by the encrypt and
 * decrypt paths.
 */
package com.veldafen.ai.data.local

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject
import java.security.KeyStore
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

private const val TAG = "CloudSettingsRepo"

/**
 * Readers use get or observe, and writers pass update a function that receives the current
 * settings and returns their replacement.
 */
interface CloudSettingsRepository {
    fun observe(): StateFlow<CloudSettings>
    fun get(): CloudSettings
    fun update(transform: (CloudSettings) -> CloudSettings)

    val settingsFlow: StateFlow<CloudSettings> get() = observe()

    fun getSettings(): CloudSettings = get()

    /** True while some built-in provider has a key or a custom provider exists; emitted again when the cloud models listed change. */
    val isCloudEnabled: Flow<Boolean>
        get() = observe().distinctUntilChangedBy { it.apiKeys.keys to it.customProviders.map { p -> Triple(p.id, p.name, p.models) } }
            .map { it.apiKeys.isNotEmpty() || it.customProviders.isNotEmpty() }
}

class CloudSettingsRepositoryImpl(
    private val context: Context
) : CloudSettingsRepository {
    /**
     * This private prefs file holds both the encrypted keys and plain fields such as model names
     * and the enabled and verified ids.
     */
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * load(null) must run before the Android Keystore can be queried; it opens the provider
     * without a password.
     */
    private val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }

    /**
     * A missing key yields that field's default, and any secret that cannot be decrypted becomes
     * an empty string.
     */
    private fun loadFromPrefs(): CloudSettings {
        // Ids are stored comma-joined, so they must not contain commas; a stored empty string
        // gives an empty set, while a missing key gives the default set.
        val enabledStr = prefs.getString(KEY_ENABLED_PROVIDERS, null)
        val enabled = if (enabledStr != null) {
            enabledStr.split(",").filter { it.isNotBlank() }.toSet()
        } else {
            setOf("gemini", "openrouter", "groq", "openai", "deepseek")
        }
        
        val verifiedStr = prefs.getString(KEY_VERIFIED_PROVIDERS, null)
        val verifiedSet = if (verifiedStr != null) {
            verifiedStr.split(",").filter { it.isNotBlank() }.toSet()
        } else {
            emptySet()
        }
        
        val legacyCustomBaseUrl = prefs.getString(KEY_CUSTOM_BASE_URL, "") ?: ""
        val legacyCustomApiKeyCipherText = prefs.getString(KEY_CUSTOM_API_KEY, "") ?: ""
        val legacyCustomApiKey = decryptSecret(legacyCustomApiKeyCipherText)
        val legacyModelName = prefs.getString(KEY_CUSTOM_MODEL_NAME, "") ?: ""

        val customProvidersJson = prefs.getString(KEY_CUSTOM_PROVIDERS_JSON, null)
        val loadedCustomProviders = mutableListOf<CustomCloudProvider>()
        
        // The JSON list wins whenever it is non-blank. saveToPrefs always writes it, at least as
        // "[]", so the legacy migration below can only run before the first save.
        if (customProvidersJson != null && customProvidersJson.isNotBlank()) {
            // Any parse error ends the loop, which keeps the providers already added and drops the
            // rest.
            try {
                val arr = org.json.JSONArray(customProvidersJson)
                for (i in 0 until arr.length()) {
                    val obj = arr.optJSONObject(i) ?: continue
                    
                    // Support both single modelName and multiple models list
                    val modelsArr = obj.optJSONArray("models")
                    // Model names are trimmed and blank entries are skipped; modelName is used
                    // only when the array gave none, e.g. models [" ", ""] with modelName " x "
                    // yields ["x"].
                    val modelsList = mutableListOf<String>()
                    if (modelsArr != null) {
                        for (j in 0 until modelsArr.length()) {
                            val m = modelsArr.optString(j)
                            if (m.isNotBlank()) modelsList.add(m.trim())
                        }
                    }
                    val singleModelName = obj.optString("modelName")
                    if (modelsList.isEmpty() && singleModelName.isNotBlank()) {
                        modelsList.add(singleModelName.trim())
                    }

                    // A blank id gets a random UUID, which changes on every load until update
                    // saves the list again.
                    val id = obj.optString("id").ifBlank { UUID.randomUUID().toString() }
                    val name = obj.optString("name", "Custom Provider")
                    val baseUrl = obj.optString("baseUrl")
                    val apiKeyCipherText = obj.optString("apiKey")
                    val apiKey = decryptSecret(apiKeyCipherText)
                    val isVerified = obj.optBoolean("isVerified", false)

                    loadedCustomProviders.add(
                        CustomCloudProvider(
                            id = id,
                            name = name,
                            baseUrl = baseUrl,
                            apiKey = apiKey,
                            models = modelsList,
                            isVerified = isVerified
                        )
                    )
                }
            } catch (_: Throwable) {
                // ignore
            }
        } else if (legacyCustomBaseUrl.isNotBlank()) {
            // Migrate legacy custom slot if it existed
            val modelsList = if (legacyModelName.isNotBlank()) listOf(legacyModelName.trim()) else emptyList()
            // The migrated legacy slot gets the fixed id custom-1 and takes its verified flag from
            // a "custom" entry in the verified set.
            loadedCustomProviders.add(
                CustomCloudProvider(
                    id = "custom-1",
                    name = "Custom Endpoint",
                    baseUrl = legacyCustomBaseUrl,
                    apiKey = legacyCustomApiKey,
                    models = modelsList,
                    isVerified = verifiedSet.contains("custom")
                )
            )
        }

        // The legacy custom fields pass through unchanged so a save writes them back. A missing or
        // blank Gemini model falls back to the default name. Model lists and single-endpoint
        // fields are not stored here, so they load as their defaults.
        return CloudSettings(
            geminiApiKey = decryptSecret(prefs.getString(KEY_GEMINI_KEY, "") ?: ""),
            geminiModelName = prefs.getString(KEY_GEMINI_MODEL, "gemini-3.6-flash")?.ifBlank { "gemini-3.6-flash" } ?: "gemini-3.6-flash",
            openAiApiKey = decryptSecret(prefs.getString(KEY_OPENAI_KEY, "") ?: ""),
            anthropicApiKey = decryptSecret(prefs.getString(KEY_ANTHROPIC_KEY, "") ?: ""),
            openRouterApiKey = decryptSecret(prefs.getString(KEY_OPENROUTER_KEY, "") ?: ""),
            groqApiKey = decryptSecret(prefs.getString(KEY_GROQ_KEY, "") ?: ""),
            deepSeekApiKey = decryptSecret(prefs.getString(KEY_DEEPSEEK_KEY, "") ?: ""),
            customBaseUrl = legacyCustomBaseUrl,
            customApiKey = legacyCustomApiKey,
            customModelName = legacyModelName,
            customProviders = loadedCustomProviders,
            enabledProviders = enabled,
            verifiedProviders = verifiedSet
        )
    }

    /**
     * Every key is rewritten on each save, and secrets are re-encrypted with a fresh IV, so the
     * stored text changes even when the key does not. apply() updates memory at once and writes to
     * disk in the background.
     */
    private fun saveToPrefs(s: CloudSettings) {
        val customArr = org.json.JSONArray()
        s.customProviders.forEach { p ->
            val obj = org.json.JSONObject().apply {
                put("id", p.id)
                put("name", p.name)
                put("baseUrl", p.baseUrl)
                put("apiKey", encryptSecret(p.apiKey))
                // Models are always written as an array, so the modelName fallback in
                // loadFromPrefs only serves JSON written without one.
                put("models", org.json.JSONArray(p.models))
                put("isVerified", p.isVerified)
            }
            customArr.put(obj)
        }

        prefs.edit()
            .putString(KEY_GEMINI_KEY, encryptSecret(s.geminiApiKey))
            .putString(KEY_GEMINI_MODEL, s.geminiModelName)
            .putString(KEY_OPENAI_KEY, encryptSecret(s.openAiApiKey))
            .putString(KEY_ANTHROPIC_KEY, encryptSecret(s.anthropicApiKey))
            .putString(KEY_OPENROUTER_KEY, encryptSecret(s.openRouterApiKey))
            .putString(KEY_GROQ_KEY, encryptSecret(s.groqApiKey))
            .putString(KEY_DEEPSEEK_KEY, encryptSecret(s.deepSeekApiKey))
            .putString(KEY_CUSTOM_BASE_URL, s.customBaseUrl)
            .putString(KEY_CUSTOM_API_KEY, encryptSecret(s.customApiKey))
            .putString(KEY_CUSTOM_MODEL_NAME, s.customModelName)
            .putString(KEY_CUSTOM_PROVIDERS_JSON, customArr.toString())
            .putString(KEY_ENABLED_PROVIDERS, s.enabledProviders.joinToString(","))
            .putString(KEY_VERIFIED_PROVIDERS, s.verifiedProviders.joinToString(","))
            .apply()
    }

    /**
     * Both key methods lock the same instance monitor, so creation and lookup cannot interleave,
     * and the nested ensureMasterKey call re-enters the lock.
     */
    @Synchronized
    private fun getMasterKey(): SecretKey {
        ensureMasterKey()
        val entry = keyStore.getEntry(KEYSTORE_ALIAS, null) as KeyStore.SecretKeyEntry
        return entry.secretKey
    }

    @Synchronized
    private fun ensureMasterKey() {
        // Once the alias exists, this returns early, so the key is generated one time and then
        // reused by every later encrypt and decrypt.
        if (keyStore.containsAlias(KEYSTORE_ALIAS)) return

        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)
        // The spec requests a 256-bit AES key limited to GCM without padding, which matches the
        // AES_GCM transformation both cipher calls request.
        val parameterSpec = KeyGenParameterSpec.Builder(
            KEYSTORE_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build()

        keyGenerator.init(parameterSpec)
        keyGenerator.generateKey()
    }

    /**
     * Blank input is stored as an empty string. Text that already starts with ENC_PREFIX is
     * returned untouched so it is never encrypted twice.
     */
    private fun encryptSecret(plain: String): String {
        if (plain.isBlank()) return ""
        if (plain.startsWith(ENC_PREFIX)) return plain

        return try {
            val cipher = Cipher.getInstance(AES_GCM)
            cipher.init(Cipher.ENCRYPT_MODE, getMasterKey())
            // No IV is passed in, so the cipher picks a random one; it is read back here because
            // decryption needs it.
            val iv = cipher.iv
            val encrypted = cipher.doFinal(plain.toByteArray(Charsets.UTF_8))
            // The payload is the IV followed by the ciphertext, with the GCM tag at its end. For
            // "abc" that is 12 IV bytes plus 3 + 16 encrypted bytes, Base64 encoded without line
            // breaks and prefixed.
            val payload = ByteArray(iv.size + encrypted.size)
            System.arraycopy(iv, 0, payload, 0, iv.size)
            System.arraycopy(encrypted, 0, payload, iv.size, encrypted.size)
            ENC_PREFIX + Base64.encodeToString(payload, Base64.NO_WRAP)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to encrypt secret key with Android Keystore", e)
            plain
        }
    }

    /**
     * Text without ENC_PREFIX is returned as stored. A key missing from the Keystore, or a payload
     * that fails the GCM tag check, falls into the catch and gives an empty string.
     */
    private fun decryptSecret(cipherText: String): String {
        if (cipherText.isBlank()) return ""
        if (!cipherText.startsWith(ENC_PREFIX)) return cipherText

        return try {
            val payload = Base64.decode(cipherText.removePrefix(ENC_PREFIX), Base64.NO_WRAP)
            // A payload shorter than the 12-byte IV that encryptSecret prepends cannot be split.
            if (payload.size < 12) return ""

            val iv = payload.copyOfRange(0, 12)
            val encrypted = payload.copyOfRange(12, payload.size)
            val cipher = Cipher.getInstance(AES_GCM)
            // GCM_TAG_LENGTH is given in bits; its 128 bits are the 16-byte tag that doFinal
            // checks and strips.
            cipher.init(Cipher.DECRYPT_MODE, getMasterKey(), GCMParameterSpec(GCM_TAG_LENGTH, iv))
            String(cipher.doFinal(encrypted), Charsets.UTF_8)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to decrypt secret key with Android Keystore", e)
            ""
        }
    }

    /**
     * This is declared after prefs and keyStore because property initializers run in order; placed
     * above them, loadFromPrefs would run on uninitialized fields.
     */
    private val _settings = MutableStateFlow(loadFromPrefs())
    /**
     * Overriding the interface default lets observe return this field without the two defaults
     * calling each other.
     */
    override val settingsFlow: StateFlow<CloudSettings> = _settings.asStateFlow()

    override fun observe(): StateFlow<CloudSettings> = settingsFlow

    override fun get(): CloudSettings = _settings.value

    /**
     * The transform sees the current value, and the result is published before it is saved, so
     * collectors receive it while the disk write may still be pending.
     */
    override fun update(transform: (CloudSettings) -> CloudSettings) {
        val next = transform(_settings.value)
        _settings.value = next
        saveToPrefs(next)
    }

    /**
     * These strings are the persisted names. Renaming a pref key leaves its old data unread, and
     * changing KEYSTORE_ALIAS creates a new key, so existing encrypted values decrypt to empty
     * strings.
     */
    companion object {
        private const val PREFS_NAME = "localai_cloud_settings_prefs"
        
        private const val KEY_GEMINI_KEY = "key_gemini_api"
        private const val KEY_GEMINI_MODEL = "key_gemini_model"
        private const val KEY_OPENAI_KEY = "key_openai_api"
        private const val KEY_ANTHROPIC_KEY = "key_anthropic_api"
        private const val KEY_OPENROUTER_KEY = "key_openrouter_api"
        private const val KEY_GROQ_KEY = "key_groq_api"
        private const val KEY_DEEPSEEK_KEY = "key_deepseek_api"
        private const val KEY_CUSTOM_BASE_URL = "key_custom_base_url"
        private const val KEY_CUSTOM_API_KEY = "key_custom_api_key"
        private const val KEY_CUSTOM_MODEL_NAME = "key_custom_model_name"
        private const val KEY_CUSTOM_PROVIDERS_JSON = "key_custom_providers_json"
        private const val KEY_ENABLED_PROVIDERS = "key_enabled_providers"
        private const val KEY_VERIFIED_PROVIDERS = "key_verified_providers"

        private const val ANDROID_KEYSTORE = "AndroidKeyStore"
        private const val KEYSTORE_ALIAS = "localai_master_key_v1"
        private const val AES_GCM = "AES/GCM/NoPadding"
        private const val GCM_TAG_LENGTH = 128
        private const val ENC_PREFIX = "enc_v1:"
    }
}
