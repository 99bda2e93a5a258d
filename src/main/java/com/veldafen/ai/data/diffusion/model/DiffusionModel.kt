/*
 * Represents one diffusion model entry, and its companion answers storage and device questions
 * about models. Each model lives in a subdirectory named by its id under a "models" directory, and
 * that directory's contents decide whether the model counts as downloaded, whether it needs an
 * upgrade and what deleteModel removes. The device checks combine Build hardware and board strings
 * with the SoC string to decide whether an NPU preset can run, while CPU presets always pass.
 * startDownload hands the URL and flags to a foreground download service, and formatNativeError
 * maps raw native error text to Spanish user messages.
 */
package com.veldafen.ai.data.diffusion.model

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.veldafen.ai.data.diffusion.service.ModelDownloadService
import com.veldafen.ai.domain.model.DiffusionModelCatalog
import com.veldafen.ai.domain.model.DiffusionModelPreset
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

data class DiffusionModel(
    val id: String,
    val name: String,
    val description: String,
    val baseUrl: String,
    val fileUri: String = "",
    val generationSize: Int = 512,
    val approximateSize: String = "1GB",
    val isDownloaded: Boolean = false,
    val needsUpgrade: Boolean = false,
    val codeDefaults: ModelConfig = ModelConfig(),
    val configDefaults: ModelConfig = ModelConfig(),
    val runOnCpu: Boolean = false,
    val isCustom: Boolean = false,
    val isSdxl: Boolean = false,
    val isAnima: Boolean = false
) {
    /**
     * The order sets the priority: Anima beats SDXL, and both beat the CPU flag, so a model with
     * isAnima and runOnCpu set reports "anima". The NPU SD 1.5 backend is chosen only when all
     * three flags are false.
     */
    val backendType: String get() = when {
        isAnima -> "anima"
        isSdxl -> "sdxl"
        runOnCpu -> "sd15cpu"
        else -> "sd15npu"
    }

    /**
     * Merges codeDefaults with configDefaults through withFallback and resolves the result again
     * on every read, so nothing is cached.
     */
    val defaults: GenerationDefaults
        get() = codeDefaults.withFallback(configDefaults).resolve()

    /** True for models whose canvas size is fixed (SDXL, Anima). */
    val usesFixedCanvas: Boolean get() = isSdxl || isAnima

    companion object {
        private const val MODELS_DIR = "models"
        const val UPSCALER_FILE_NAME = "upscaler.bin"

        /**
         * The directory is created on each call if it is missing. If building or creating the
         * files-dir path throws, the same layout is used under cacheDir, which Android may clear
         * when storage runs low.
         */
        fun getModelsDir(context: Context): File {
            return try {
                File(context.filesDir, MODELS_DIR).also { dir ->
                    if (!dir.exists()) dir.mkdirs()
                }
            } catch (_: Throwable) {
                File(context.cacheDir, MODELS_DIR).also { dir ->
                    if (!dir.exists()) dir.mkdirs()
                }
            }
        }

        /**
         * Custom models count as present without any disk check. Otherwise the directory must hold
         * tokenizer.json plus one UNet form (unet.mnn, unet.bin or unet_part1.bin), and any
         * exception yields false.
         */
        fun isModelDownloaded(context: Context, modelId: String, isCustom: Boolean = false): Boolean {
            if (isCustom) return true
            return try {
                val modelDir = File(getModelsDir(context), modelId)
                if (!modelDir.exists() || !modelDir.isDirectory) return false
                val hasTokenizer = File(modelDir, "tokenizer.json").exists()
                val hasUnet = File(modelDir, "unet.mnn").exists() ||
                    File(modelDir, "unet.bin").exists() ||
                    File(modelDir, "unet_part1.bin").exists()
                hasTokenizer && hasUnet
            } catch (_: Throwable) {
                false
            }
        }

        fun isUpscalerDownloaded(context: Context, upscalerId: String): Boolean {
            return try {
                val upscalerDir = File(getModelsDir(context), upscalerId)
                val upscalerBin = File(upscalerDir, UPSCALER_FILE_NAME)
                // A zero-length upscaler.bin counts as not downloaded.
                upscalerBin.exists() && upscalerBin.length() > 0
            } catch (_: Throwable) {
                false
            }
        }

        /**
         * An existing NPU model directory without a "v3" entry needs an upgrade. A missing
         * directory or a CPU model never does, and an exception reports no upgrade.
         */
        fun needsModelUpgrade(context: Context, modelId: String, isNpuModel: Boolean): Boolean {
            if (!isNpuModel) return false
            return try {
                val modelDir = File(getModelsDir(context), modelId)
                modelDir.exists() && !File(modelDir, "v3").exists()
            } catch (_: Throwable) {
                false
            }
        }

        /**
         * The chipsetModelSuffixes map is checked first. An unlisted value starting with SM, QCS,
         * QCM or X1 gets "min", and a blank or other value gives null, which the compatibility
         * checks below treat as unsupported.
         */
        fun getChipsetSuffix(soc: String?): String? {
            val normalized = normalizeSoc(soc)
            if (!normalized.isBlank()) {
                if (chipsetModelSuffixes.containsKey(normalized)) {
                    return chipsetModelSuffixes[normalized]
                }
                // Unlisted Qualcomm parts fall back to the minimal variant
                if (normalized.startsWith("SM") || normalized.startsWith("QCS") ||
                    normalized.startsWith("QCM") || normalized.startsWith("X1")
                ) {
                    return "min"
                }
            }
            return null
        }

        /**
         * Runs three checks in order: brand words anywhere in the strings, exact platform code
         * names on board or hardware, then part-number prefixes at the start of any of the three
         * strings.
         */
        fun isQualcommDevice(): Boolean {
            val soc = normalizeSoc(getDeviceSoc())
            val hardware = (Build.HARDWARE ?: "").uppercase().trim()
            val board = (Build.BOARD ?: "").uppercase().trim()

            // Brand names anywhere in the hardware, board or SoC strings
            val brands = listOf("QUALCOMM", "QCOM", "SNAPDRAGON")
            if (brands.any { brand -> hardware.contains(brand) || board.contains(brand) || soc.contains(brand) }) {
                return true
            }

            // Known Qualcomm platform code names
            val platforms = setOf(
                "TARO", "KALAMA", "PINEAPPLE", "SUN", "CLIFFS", "VOLCANO", "CROW", "CAPE",
                "LAHAINA", "KONA", "HAIMA"
            )
            // The match must be exact, so "KONA" passes but a board string like "KONA_X" reaches
            // the prefix check instead.
            if (board in platforms || hardware in platforms) return true

            // Qualcomm part number prefixes
            val prefixes = listOf(
                "SM", "QCS", "QCM", "CQ", "IPQ", "SXR", "AIC", "SSG", "SC", "SA",
                "SDM", "MSM", "QRB", "X1E", "X1P", "QCOM"
            )
            return prefixes.any { prefix ->
                soc.startsWith(prefix) || hardware.startsWith(prefix) || board.startsWith(prefix)
            }
        }

        /**
         * Matching is exact after normalization, so an unlisted variant returns false, and so does
         * a blank SoC. The default argument reads the device SoC at call time.
         */
        fun isSdxlCapableSoc(soc: String? = getDeviceSoc()): Boolean {
            val normalized = normalizeSoc(soc)
            if (normalized.isBlank()) return false
            return setOf(
                "SM8750", "SM8750P", "SM8850", "SM8850P", "SM8845", "SM8735", "SM8650",
                "SM8650P", "SM8635", "SM8550", "SM8550P", "X1E80100", "X1E78100", "X1P64100"
            ).contains(normalized)
        }

        /**
         * The first failing check wins: non-Qualcomm, then SDXL on an SoC outside the SDXL set,
         * then no chipset suffix. So an SDXL preset on a listed SoC can still fail here if no
         * suffix is found.
         */
        fun getIncompatibilityReason(preset: DiffusionModelPreset): String? {
            if (preset.runOnCpu) return null
            val soc = getDeviceSoc()
            if (!isQualcommDevice()) return "Requires Qualcomm Snapdragon NPU"
            if (preset.isSdxl && !isSdxlCapableSoc(soc)) return "Requires Snapdragon 8 Gen 3 NPU"
            if (getChipsetSuffix(soc) == null) return "Snapdragon NPU is not supported on this chipset"
            return null
        }

        /**
         * For SDXL presets, the result depends only on the SDXL SoC set, with no suffix lookup.
         */
        fun isPresetCompatible(preset: DiffusionModelPreset): Boolean {
            if (preset.runOnCpu) return true
            val soc = getDeviceSoc()
            if (!isQualcommDevice()) return false
            if (preset.isSdxl) return isSdxlCapableSoc(soc)
            return getChipsetSuffix(soc) != null
        }

        /**
         * Consults only the suffix lookup, with no Qualcomm brand check.
         */
        fun isDeviceSupported(): Boolean {
            val soc = getDeviceSoc()
            return getChipsetSuffix(soc) != null
        }

        /**
         * Patterns are matched against lowercased text, and the first matching group wins. For
         * example, "Hexagon out of memory" gets the NPU message, not the RAM one. modelId only
         * chooses the SDXL wording.
         */
        fun formatNativeError(rawError: String, modelId: String? = null): String {
            val lowercase = rawError.lowercase()

            return when {
                lowercase.contains("failed to register context") ||
                    lowercase.contains("qnndsp") ||
                    lowercase.contains("qnn_dsp") ||
                    lowercase.contains("failed to create context") ||
                    lowercase.contains("unsupported dsp") ||
                    lowercase.contains("hexagon") -> {
                    val preset = modelId?.let { id ->
                        DiffusionModelCatalog.PRESETS.firstOrNull { it.id == id }
                    }
                    if (preset != null && preset.isSdxl) {
                        "Este modelo SDXL requiere un procesador Snapdragon 8 Gen 3 o superior con NPU compatible."
                    } else {
                        "Este modelo NPU no es compatible con el procesador o NPU de este dispositivo."
                    }
                }

                lowercase.contains("out of memory") ||
                    lowercase.contains("bad_alloc") ||
                    lowercase.contains("std::bad_alloc") ||
                    lowercase.contains("exit code 137") ->
                    "Memoria RAM insuficiente para ejecutar este modelo en tu dispositivo."

                lowercase.contains("file not found") ||
                    lowercase.contains("failed to open") ||
                    lowercase.contains("cannot open") ->
                    "Archivos del modelo incompletos o dañados. Por favor vuelve a descargarlo."

                lowercase.contains("dlopen failed") ||
                    lowercase.contains("library not found") ->
                    "Bibliotecas de aceleración de hardware no compatibles con tu dispositivo."

                // Checks the raw text. A blank error or one containing "Show this help" becomes
                // the initialization message, and anything else is returned unchanged.
                rawError.isBlank() || rawError.contains("Show this help") ->
                    "Error al inicializar el motor de generación en el dispositivo."

                else -> rawError
            }
        }
    }

    /**
     * Runs on the IO dispatcher. It returns true only when the directory existed and
     * deleteRecursively reported success. A false result can still leave some files removed, and
     * exceptions are logged and give false.
     */
    suspend fun deleteModel(context: Context): Boolean = withContext(Dispatchers.IO) {
        var wasDeleted = false
        try {
            val modelDir = File(getModelsDir(context), id)
            if (modelDir.exists() && modelDir.isDirectory) {
                if (modelDir.deleteRecursively()) {
                    wasDeleted = true
                }
            }
        } catch (e: Exception) {
            Log.e("DiffusionModel", "Error deleting model $id", e)
        }
        wasDeleted
    }

    /**
     * Custom models and entries without fileUri do nothing. The trailing slash is trimmed from
     * baseUrl, so a base ending "/models/" joined with "m.zip" gives "/models/m.zip". The ".zip"
     * suffix sets is_zip, and is_npu is the inverse of runOnCpu.
     */
    fun startDownload(context: Context) {
        if (isCustom || fileUri.isEmpty()) return
        val intent = Intent(context, ModelDownloadService::class.java).apply {
            action = "com.veldafen.ai.diffusion.START_DOWNLOAD"
            putExtra("model_id", id)
            putExtra("model_name", name)
            putExtra("file_url", baseUrl.removeSuffix("/") + "/" + fileUri)
            putExtra("is_zip", fileUri.endsWith(".zip"))
            putExtra("is_npu", !runOnCpu)
            putExtra("model_type", "sd")
        }
        // A service started this way must call startForeground soon after it starts, which Android
        // requires for foreground services.
        context.startForegroundService(intent)
    }
}
