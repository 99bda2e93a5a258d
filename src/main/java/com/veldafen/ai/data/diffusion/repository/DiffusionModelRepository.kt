/*
 * Builds the list of diffusion models and upscalers the app can offer and keeps both in Compose
 * state for the UI to read. refreshAllModels holds a mutex while it builds both lists on the IO
 * dispatcher, publishes them, and then sets the loaded flag; ensureLoaded calls it only while that
 * flag is false. initializeModels puts custom models found in model directories on disk ahead of a
 * built-in catalog, which it filters by the device's SoC checks and then overlays with any config
 * stored on disk. Failures at each stage give back the unchanged model or an empty list rather
 * than an exception.
 */
package com.veldafen.ai.data.diffusion.repository

import com.veldafen.ai.domain.model.DiffusionModelCatalog.REPO_ID_CPU
import com.veldafen.ai.domain.model.DiffusionModelCatalog.REPO_ID_NPU
import com.veldafen.ai.domain.model.DiffusionModelCatalog.REPO_ID_SDXL
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import com.veldafen.ai.data.diffusion.model.DiffusionModel
import com.veldafen.ai.data.diffusion.model.DiffusionPreferences
import com.veldafen.ai.data.diffusion.model.ModelConfig
import com.veldafen.ai.data.diffusion.model.UpscalerModel
import com.veldafen.ai.data.diffusion.model.getDeviceSoc
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Unified repository for all stable diffusion models and upscaler state.
 * Includes:
 * - Built-in default model catalog.
 * - Custom models found on disk.
 * - Download and upgrade status of each model.
 */
class DiffusionModelRepository(private val context: Context) {

    /**
     * Supplies the baseUrl, which refreshAllModels reads again at the start of every refresh and
     * passes to each built-in model and upscaler.
     */
    private val preferences = DiffusionPreferences(context)
    /**
     * Serializes refreshAllModels so two concurrent refreshes cannot interleave their writes to
     * the model and upscaler state; the isLoaded check in ensureLoaded runs outside this lock, so
     * two early callers can each run a full refresh, one after the other.
     */
    private val refreshMutex = Mutex()

    /**
     * Held in mutableStateOf so composables that read getModels() recompose when a refresh assigns
     * a new list; the list is always replaced as a whole and never changed in place, and it stays
     * empty until the first refresh finishes.
     */
    private val _models = mutableStateOf<List<DiffusionModel>>(emptyList())
    fun getModels(): List<DiffusionModel> = _models.value

    /**
     * Same state pattern as the model list: empty until the first refresh, then replaced as a
     * whole list on each refresh.
     */
    private val _upscalers = mutableStateOf<List<UpscalerModel>>(emptyList())
    val upscalers: List<UpscalerModel> get() = _upscalers.value

    /**
     * Written only at the end of refreshAllModels and never set back to false in this class, so
     * after the first refresh ensureLoaded does nothing and a rebuild needs a direct
     * refreshAllModels call.
     */
    private val _isLoaded = mutableStateOf(false)
    val isLoaded: Boolean get() = _isLoaded.value

    /**
     * Overlays a built-in catalog entry with a ModelConfig read from the folder named after its id
     * inside the models directory, passing the catalog's own configDefaults to withFallback as the
     * fallback; a missing config or any Throwable returns the model unchanged.
     */
    private fun applyConfigDefaults(model: DiffusionModel): DiffusionModel {
        return try {
            val filesDir = DiffusionModel.getModelsDir(context)
            val modelDir = File(filesDir, model.id)
            // A null result means there is nothing to overlay, so the else branch returns the
            // catalog entry as built.
            val modelCfg = ModelConfig.read(modelDir)
            if (modelCfg != null) {
                model.copy(
                    configDefaults = modelCfg.withFallback(model.configDefaults)
                )
            } else {
                model
            }
        } catch (e: Throwable) {
            model
        }
    }

    /**
     * Turns a model directory found on disk into a DiffusionModel whose id and name are both the
     * directory name, marked as downloaded and custom with an empty baseUrl; the marker flags from
     * scanCustomModels decide the backend (runOnCpu is the inverse of isNpu) and the default
     * output size.
     */
    private fun createCustomModel(modelDir: File, isNpu: Boolean, isSdxl: Boolean, isAnima: Boolean): DiffusionModel {
        val modelName = modelDir.name
        val fallbackDefaults = ModelConfig(
            positivePrefix = "masterpiece, best quality, a cat sat on a mat,",
            negativeSuffix = "lowres, bad anatomy, bad hands, missing fingers, extra fingers, blurry,"
        )

        // Custom models read their own config here, which is why initializeModels does not pass
        // them through applyConfigDefaults.
        val diskConfig = ModelConfig.read(modelDir)
        // With no config on disk an empty ModelConfig is used, so the prompt prefix and suffix
        // come from fallbackDefaults through withFallback.
        val chosenConfig = (diskConfig ?: ModelConfig())
        // SDXL and Anima models render at 1024, all others at 512; for example, a folder with only
        // an SDXL marker and no config becomes a 1024 model with runOnCpu false and the fallback
        // prompts.
        val defaultSz = if (isSdxl || isAnima) 1024 else 512

        return DiffusionModel(
            id = modelName,
            name = modelName,
            description = "Custom User Model",
            baseUrl = "",
            generationSize = defaultSz,
            approximateSize = "Custom",
            isDownloaded = true,
            configDefaults = chosenConfig.withFallback(fallbackDefaults),
            runOnCpu = !isNpu,
            isCustom = true,
            isSdxl = isSdxl,
            isAnima = isAnima
        )
    }

    /**
     * Blocking disk work, called by refreshAllModels on the IO dispatcher. The result lists custom
     * models first, sorted by name, then the built-ins in insertion order: five SDXL entries when
     * the SoC passes the SDXL check, nine chipset-specific NPU entries when isQualcomm is true,
     * and five CPU entries on every device. So a device that fails both checks still gets the five
     * CPU models. Ids are not de-duplicated between the custom and built-in parts.
     */
    internal fun initializeModels(baseUrl: String): List<DiffusionModel> {
        val customModels = scanCustomModels()
        val soc = getDeviceSoc()
        // A null suffix falls back to "min", which then goes into the archive names; for example,
        // on an unmatched SoC the first NPU entry downloads AnythingV5_qnn2.28_min.zip.
        val cpuSuffix = DiffusionModel.getChipsetSuffix(soc) ?: "min"
        // The SDXL check and the vendor check are separate flags, and each one gates its own block
        // below.
        val sdxlCapable = isSdxlCapableSoc(soc)
        val isQualcomm = DiffusionModel.isQualcommDevice()

        // Despite its name, this list also holds the CPU entries added after the two NPU blocks.
        val builtInNpuModels = mutableListOf<DiffusionModel>()

        // ── SDXL Models ────────────────────────────────────────────────────────
        if (sdxlCapable) {
            // SDXL entries use fixed archive names without the chipset suffix, set generationSize
            // to 1024 and pass no needsUpgrade; isDownloaded is read from disk for each id when
            // the list is built.
            builtInNpuModels.add(
                DiffusionModel(
                    id = "cyber_realistic_v10", name = "Ultra Realism SDXL (NPU)",
                    description = "Photorealistic SDXL Image Generation", baseUrl = baseUrl,
                    fileUri = "$REPO_ID_SDXL/resolve/main/cyber_realistic_v10_qnn2.28_8gen3.zip",
                    generationSize = 1024, approximateSize = "4.2GB",
                    isDownloaded = DiffusionModel.isModelDownloaded(context, "cyber_realistic_v10"),
                    configDefaults = ModelConfig(
                        positivePrefix = "masterpiece, best quality, a majestic cat sitting on a windowsill at sunset,",
                        negativeSuffix = "lowres, bad anatomy, bad hands, text, error, missing fingers, blurry,"
                    ),
                    runOnCpu = false, isSdxl = true
                )
            )
            builtInNpuModels.add(
                DiffusionModel(
                    id = "illustrious_v16", name = "Anime Masterpiece SDXL (NPU)",
                    description = "WAI Illustrious SDXL Anime", baseUrl = baseUrl,
                    fileUri = "$REPO_ID_SDXL/resolve/main/illustrious_v16_qnn2.28_8gen3.zip",
                    generationSize = 1024, approximateSize = "4.2GB",
                    isDownloaded = DiffusionModel.isModelDownloaded(context, "illustrious_v16"),
                    configDefaults = ModelConfig(
                        positivePrefix = "1girl, solo, blue twintails, very long hair, bangs, blue eyes, masterpiece",
                        negativeSuffix = "lowres, bad anatomy, bad hands, missing fingers, extra fingers, blurry,"
                    ),
                    runOnCpu = false, isSdxl = true
                )
            )
            builtInNpuModels.add(
                DiffusionModel(
                    id = "juggernaut_xl", name = "Juggernaut Cinematic SDXL (NPU)",
                    description = "Cinematic Realism SDXL Diffusion", baseUrl = baseUrl,
                    fileUri = "$REPO_ID_SDXL/resolve/main/juggernaut_qnn2.28_8gen3.zip",
                    generationSize = 1024, approximateSize = "3.7GB",
                    isDownloaded = DiffusionModel.isModelDownloaded(context, "juggernaut_xl"),
                    configDefaults = ModelConfig(
                        positivePrefix = "cinematic film still, photorealistic masterpiece, 8k resolution, dramatic lighting,",
                        negativeSuffix = "lowres, bad anatomy, bad hands, text, error, missing fingers, blurry, anime, illustration,"
                    ),
                    runOnCpu = false, isSdxl = true
                )
            )
            builtInNpuModels.add(
                DiffusionModel(
                    id = "dreamshaper_xl", name = "DreamShaper SDXL (NPU)",
                    description = "Versatile Art & Fantasy SDXL Generation", baseUrl = baseUrl,
                    fileUri = "$REPO_ID_SDXL/resolve/main/dreamshaper_qnn2.28_8gen3.zip",
                    generationSize = 1024, approximateSize = "3.8GB",
                    isDownloaded = DiffusionModel.isModelDownloaded(context, "dreamshaper_xl"),
                    configDefaults = ModelConfig(
                        positivePrefix = "masterpiece, best quality, detailed fantasy landscape, mystical lighting, 8k,",
                        negativeSuffix = "lowres, bad anatomy, bad hands, text, error, missing fingers, blurry,"
                    ),
                    runOnCpu = false, isSdxl = true
                )
            )
            builtInNpuModels.add(
                DiffusionModel(
                    id = "epic_realism", name = "EpicRealism SDXL (NPU)",
                    description = "Industry Benchmark Natural Photorealism", baseUrl = baseUrl,
                    fileUri = "$REPO_ID_SDXL/resolve/main/epic_realism_qnn2.28_8gen3.zip",
                    generationSize = 1024, approximateSize = "3.5GB",
                    isDownloaded = DiffusionModel.isModelDownloaded(context, "epic_realism"),
                    configDefaults = ModelConfig(
                        positivePrefix = "photorealistic portrait, natural skin texture, dramatic lighting, 8k uhd, cinematic,",
                        negativeSuffix = "lowres, bad anatomy, bad hands, text, error, missing fingers, blurry, anime, illustration,"
                    ),
                    runOnCpu = false, isSdxl = true
                )
            )
        }

        // ── Qualcomm NPU Models (QNN) ──────────────────────────────────────────
        if (isQualcomm) {
            // Unlike the SDXL entries, each chipset NPU entry puts cpuSuffix into its archive
            // name, asks needsModelUpgrade with true, and leaves generationSize to the constructor
            // default.
            builtInNpuModels.add(
                DiffusionModel(
                    id = "anythingv5", name = "Anime & Illustration (NPU)", description = "Anime Style Diffusion (Qualcomm NPU)", baseUrl = baseUrl,
                    fileUri = "$REPO_ID_NPU/resolve/main/AnythingV5_qnn2.28_$cpuSuffix.zip", approximateSize = "1.1GB",
                    isDownloaded = DiffusionModel.isModelDownloaded(context, "anythingv5"),
                    needsUpgrade = DiffusionModel.needsModelUpgrade(context, "anythingv5", true),
                    configDefaults = ModelConfig(positivePrefix = "masterpiece, best quality, 1girl, solo, cute, white hair,", negativeSuffix = "lowres, bad anatomy, bad hands, missing fingers, extra fingers, blurry,"),
                    runOnCpu = false
                )
            )
            builtInNpuModels.add(
                DiffusionModel(
                    id = "absolutereality", name = "Photorealism (NPU)", description = "Ultra-Realistic Photographic (Qualcomm NPU)", baseUrl = baseUrl,
                    fileUri = "$REPO_ID_NPU/resolve/main/AbsoluteReality_qnn2.28_$cpuSuffix.zip", approximateSize = "1.1GB",
                    isDownloaded = DiffusionModel.isModelDownloaded(context, "absolutereality"),
                    needsUpgrade = DiffusionModel.needsModelUpgrade(context, "absolutereality", true),
                    configDefaults = ModelConfig(positivePrefix = "ultra realistic photograph, detailed portrait, 8k resolution,", negativeSuffix = "cartoon, drawing, anime, low quality, bad anatomy, blurry,"),
                    runOnCpu = false
                )
            )
            builtInNpuModels.add(
                DiffusionModel(
                    id = "dreamshaperv8", name = "DreamShaper V8 (NPU)", description = "Creative Concept & Fantasy Art (Qualcomm NPU)", baseUrl = baseUrl,
                    fileUri = "$REPO_ID_NPU/resolve/main/DreamShaperV8_qnn2.28_$cpuSuffix.zip", approximateSize = "1.0GB",
                    isDownloaded = DiffusionModel.isModelDownloaded(context, "dreamshaperv8"),
                    needsUpgrade = DiffusionModel.needsModelUpgrade(context, "dreamshaperv8", true),
                    configDefaults = ModelConfig(positivePrefix = "masterpiece, best quality, fantasy digital art, highly detailed, vivid colors,", negativeSuffix = "lowres, bad anatomy, bad hands, missing fingers, extra fingers, blurry, watermark,"),
                    runOnCpu = false
                )
            )
            builtInNpuModels.add(
                DiffusionModel(
                    id = "realisticvision", name = "Cinematic Realism (NPU)", description = "Hyper-Realistic Photography (Qualcomm NPU)", baseUrl = baseUrl,
                    fileUri = "$REPO_ID_NPU/resolve/main/RealisticVisionHyper_qnn2.28_$cpuSuffix.zip", approximateSize = "1.1GB",
                    isDownloaded = DiffusionModel.isModelDownloaded(context, "realisticvision"),
                    needsUpgrade = DiffusionModel.needsModelUpgrade(context, "realisticvision", true),
                    configDefaults = ModelConfig(
                        positivePrefix = "RAW photo, subject, 8k uhd, dslr, soft lighting, high quality, film grain, Fujifilm XT3,",
                        negativeSuffix = "deformed, bad anatomy, disfigured, poorly drawn face, mutation, mutated, extra limb, ugly, disgusting, poorly drawn hands, missing limb, floating limbs, disconnected limbs, malformed hands, blurry, watermark,"
                    ),
                    runOnCpu = false
                )
            )
            builtInNpuModels.add(
                DiffusionModel(
                    id = "meinamixv12", name = "Vibrant Anime (NPU)", description = "High-Quality Anime & Manga Illustration (Qualcomm NPU)", baseUrl = baseUrl,
                    fileUri = "$REPO_ID_NPU/resolve/main/MeinaMixV12_qnn2.28_$cpuSuffix.zip", approximateSize = "1.0GB",
                    isDownloaded = DiffusionModel.isModelDownloaded(context, "meinamixv12"),
                    needsUpgrade = DiffusionModel.needsModelUpgrade(context, "meinamixv12", true),
                    configDefaults = ModelConfig(positivePrefix = "masterpiece, best quality, 1girl, vibrant anime aesthetic, detailed eyes and hair, volumetric lighting,", negativeSuffix = "lowres, bad anatomy, bad hands, missing fingers, extra fingers, blurry,"),
                    runOnCpu = false
                )
            )
            builtInNpuModels.add(
                DiffusionModel(
                    id = "darksushiv4", name = "Dark Fantasy Anime (NPU)", description = "Stylized Dark Anime & Fantasy (Qualcomm NPU)", baseUrl = baseUrl,
                    fileUri = "$REPO_ID_NPU/resolve/main/DarkSushiV4_qnn2.28_$cpuSuffix.zip", approximateSize = "1.0GB",
                    isDownloaded = DiffusionModel.isModelDownloaded(context, "darksushiv4"),
                    needsUpgrade = DiffusionModel.needsModelUpgrade(context, "darksushiv4", true),
                    configDefaults = ModelConfig(positivePrefix = "masterpiece, best quality, dark fantasy anime, dramatic shadow, intricate details, gorgeous lighting,", negativeSuffix = "lowres, bad anatomy, bad hands, missing fingers, extra fingers, blurry,"),
                    runOnCpu = false
                )
            )
            builtInNpuModels.add(
                DiffusionModel(
                    id = "cuteyukimix", name = "Cute Anime Manga (NPU)", description = "Cute Japanese Manga Style (Qualcomm NPU)", baseUrl = baseUrl,
                    fileUri = "$REPO_ID_NPU/resolve/main/CuteYukiMix_qnn2.28_$cpuSuffix.zip", approximateSize = "1.1GB",
                    isDownloaded = DiffusionModel.isModelDownloaded(context, "cuteyukimix"),
                    needsUpgrade = DiffusionModel.needsModelUpgrade(context, "cuteyukimix", true),
                    configDefaults = ModelConfig(positivePrefix = "masterpiece, best quality, 1girl, solo, cute, white hair,", negativeSuffix = "lowres, bad anatomy, bad hands, missing fingers, extra fingers, blurry,"),
                    runOnCpu = false
                )
            )
            builtInNpuModels.add(
                DiffusionModel(
                    id = "qteamix", name = "Chibi 3D & Kawaii (NPU)", description = "Chibi & Cute 3D Style (Qualcomm NPU)", baseUrl = baseUrl,
                    fileUri = "$REPO_ID_NPU/resolve/main/QteaMix_qnn2.28_$cpuSuffix.zip", approximateSize = "1.1GB",
                    isDownloaded = DiffusionModel.isModelDownloaded(context, "qteamix"),
                    needsUpgrade = DiffusionModel.needsModelUpgrade(context, "qteamix", true),
                    configDefaults = ModelConfig(positivePrefix = "chibi, best quality, 1girl, solo, cute, pink hair,", negativeSuffix = "lowres, bad anatomy, bad hands, missing fingers, extra fingers, blurry,"),
                    runOnCpu = false
                )
            )
            builtInNpuModels.add(
                DiffusionModel(
                    id = "majicmixrealistic", name = "MajicMix Realistic V7 (NPU)", description = "Ultra Realistic Photography & Lighting (Qualcomm NPU)", baseUrl = baseUrl,
                    fileUri = "$REPO_ID_NPU/resolve/main/MajicmixRealisticV7_qnn2.28_$cpuSuffix.zip", approximateSize = "1.1GB",
                    isDownloaded = DiffusionModel.isModelDownloaded(context, "majicmixrealistic"),
                    needsUpgrade = DiffusionModel.needsModelUpgrade(context, "majicmixrealistic", true),
                    configDefaults = ModelConfig(positivePrefix = "best quality, realistic photo, detailed skin texture, 8k uhd, soft lighting,", negativeSuffix = "lowres, bad anatomy, bad hands, text, error, missing fingers, blurry, anime, illustration,"),
                    runOnCpu = false
                )
            )
        }

        // ── CPU-only Models (Always available fallback) ────────────────────────
        builtInNpuModels.add(
            DiffusionModel(
                id = "anythingv5cpu", name = "Anime & Illustration (CPU)", description = "Anime Style Diffusion (Optimized MNN CPU)", baseUrl = baseUrl,
                fileUri = "$REPO_ID_CPU/resolve/main/AnythingV5.zip", approximateSize = "1.2GB",
                isDownloaded = DiffusionModel.isModelDownloaded(context, "anythingv5cpu"),
                configDefaults = ModelConfig(positivePrefix = "masterpiece, best quality, 1girl, solo, cute, white hair,", negativeSuffix = "lowres, bad anatomy, bad hands, missing fingers, extra fingers, blurry,"),
                runOnCpu = true
            )
        )
        // The CPU entries are added on every device without any flag check; their archive names
        // carry no chipset suffix and they compute no needsUpgrade.
        builtInNpuModels.add(
            DiffusionModel(
                id = "absoluterealitycpu", name = "Photorealism (CPU)", description = "Ultra-Realistic Photographic (Optimized MNN CPU)", baseUrl = baseUrl,
                fileUri = "$REPO_ID_CPU/resolve/main/AbsoluteReality.zip", approximateSize = "1.2GB",
                isDownloaded = DiffusionModel.isModelDownloaded(context, "absoluterealitycpu"),
                configDefaults = ModelConfig(
                    positivePrefix = "ultra realistic photograph, detailed portrait, 8k uhd, dslr, sharp focus,",
                    negativeSuffix = "deformed, bad anatomy, bad hands, poorly drawn face, missing fingers, extra fingers, blurry, lowres, watermark,"
                ),
                runOnCpu = true
            )
        )
        builtInNpuModels.add(
            DiffusionModel(
                id = "chilloutmixcpu", name = "Realistic Portrait (CPU)", description = "Photorealistic Portrait (MNN CPU)", baseUrl = baseUrl,
                fileUri = "$REPO_ID_CPU/resolve/main/ChilloutMix.zip", approximateSize = "1.2GB",
                isDownloaded = DiffusionModel.isModelDownloaded(context, "chilloutmixcpu"),
                configDefaults = ModelConfig(
                    positivePrefix = "masterpiece, best quality, 1girl, portrait, photorealistic, 8k uhd, soft lighting,",
                    negativeSuffix = "deformed, bad anatomy, bad hands, poorly drawn face, missing fingers, extra fingers, blurry, lowres,"
                ),
                runOnCpu = true
            )
        )
        builtInNpuModels.add(
            DiffusionModel(
                id = "cuteyukimixcpu", name = "Cute Anime Manga (CPU)", description = "Cute Japanese Manga Style (Optimized MNN CPU)", baseUrl = baseUrl,
                fileUri = "$REPO_ID_CPU/resolve/main/CuteYukiMix.zip", approximateSize = "1.2GB",
                isDownloaded = DiffusionModel.isModelDownloaded(context, "cuteyukimixcpu"),
                configDefaults = ModelConfig(positivePrefix = "masterpiece, best quality, 1girl, solo, cute, white hair,", negativeSuffix = "lowres, bad anatomy, bad hands, missing fingers, extra fingers, blurry,"),
                runOnCpu = true
            )
        )
        builtInNpuModels.add(
            DiffusionModel(
                id = "qteamixcpu", name = "Chibi 3D & Kawaii (CPU)", description = "Chibi & Cute 3D Style (Optimized MNN CPU)", baseUrl = baseUrl,
                fileUri = "$REPO_ID_CPU/resolve/main/QteaMix.zip", approximateSize = "1.2GB",
                isDownloaded = DiffusionModel.isModelDownloaded(context, "qteamixcpu"),
                configDefaults = ModelConfig(positivePrefix = "chibi, best quality, 1girl, solo, cute, pink hair,", negativeSuffix = "lowres, bad anatomy, bad hands, missing fingers, extra fingers, blurry,"),
                runOnCpu = true
            )
        )

        // Apply config customization from the ModelConfig stored on disk
        val finalAdjustedNpuModels = builtInNpuModels.map { applyConfigDefaults(it) }

        // The disk config overlay above applies only to built-ins, because createCustomModel
        // already merged the custom models' own configs.
        return customModels + finalAdjustedNpuModels
    }

    /**
     * Always returns the same two upscalers, with availability read from disk. The download path
     * includes the chipset suffix, so a SoC without a suffix asks for upscaler_min.bin under each
     * upscaler folder.
     */
    internal fun initializeUpscalers(baseUrl: String): List<UpscalerModel> {
        val soc = getDeviceSoc()
        val cpuSuffix = DiffusionModel.getChipsetSuffix(soc) ?: "min"
        return listOf(
            UpscalerModel(
                id        = "upscaler_anime",
                name      = "RealESRGAN Anime 4×",
                description = "Optimized for anime & cartoon illustrations",
                baseUrl   = baseUrl,
                downloadUrl = "sample-user/upscaler/resolve/main/realesrgan_x4plus_anime_6b/upscaler_$cpuSuffix.bin",
                isAvailable = DiffusionModel.isUpscalerDownloaded(context, "upscaler_anime")
            ),
            UpscalerModel(
                id        = "upscaler_realistic",
                name      = "UltraSharp 4×",
                description = "Optimized for realistic photos & fine detail",
                baseUrl   = baseUrl,
                downloadUrl = "sample-user/upscaler/resolve/main/4x_UltraSharpV2_Lite/upscaler_$cpuSuffix.bin",
                isAvailable = DiffusionModel.isUpscalerDownloaded(context, "upscaler_realistic")
            )
        )
    }

    /**
     * Thin wrapper so initializeModels keeps its SoC checks local; the decision comes entirely
     * from DiffusionModel.isSdxlCapableSoc.
     */
    private fun isSdxlCapableSoc(soc: String): Boolean {
        return DiffusionModel.isSdxlCapableSoc(soc)
    }

    /**
     * Finds user-supplied models by scanning each subdirectory of the models directory for marker
     * files. A missing models directory, a null listFiles result or any Throwable yields an empty
     * list, so custom models simply drop out instead of failing the refresh.
     */
    private fun scanCustomModels(): List<DiffusionModel> {
        return try {
            val filesDir = DiffusionModel.getModelsDir(context)
            val models = mutableListOf<DiffusionModel>()

            if (!filesDir.exists() || !filesDir.isDirectory) {
                return emptyList()
            }

            // Only directories are considered; plain files at the top level are skipped, and so is
            // a directory with none of the four markers.
            filesDir.listFiles()?.forEach { modelDir ->
                if (modelDir.isDirectory) {
                    val finishedFile = File(modelDir, "finished")
                    val customFile = File(modelDir, "npucustom")
                    val sdxlFile = File(modelDir, "SDXL")
                    val animaFile = File(modelDir, "ANIMA")

                    // Only the first matching branch applies, so markers have this precedence:
                    // ANIMA, then SDXL, then finished, then npucustom. For example, a folder
                    // holding both SDXL and finished becomes an NPU SDXL model, not a CPU one.
                    when {
                        animaFile.exists() -> {
                            models.add(createCustomModel(modelDir, isNpu = true, isSdxl = false, isAnima = true))
                        }
                        sdxlFile.exists() -> {
                            models.add(createCustomModel(modelDir, isNpu = true, isSdxl = true, isAnima = false))
                        }
                        // A directory whose only marker is finished becomes a CPU model at 512,
                        // the one case where isNpu is false.
                        finishedFile.exists() -> {
                            models.add(createCustomModel(modelDir, isNpu = false, isSdxl = false, isAnima = false))
                        }
                        customFile.exists() -> {
                            models.add(createCustomModel(modelDir, isNpu = true, isSdxl = false, isAnima = false))
                        }
                    }
                }
            }
            // The sort is case-insensitive, so "alpha" comes before "Beta" even though a plain
            // String sort would put the capital first.
            models.sortedBy { it.name.lowercase() }
        } catch (e: Throwable) {
            emptyList()
        }
    }

    // ── Actions ────────────────────────────────────────────────────────────────

    suspend fun ensureLoaded() {
        // Refreshes only before the first load has finished; errors from the refresh are
        // swallowed, so a caller cannot tell failure from success except by the lists being empty.
        if (!_isLoaded.value) {
            try {
                refreshAllModels()
            } catch (e: Throwable) {
                // Ignore
            }
        }
    }

    /**
     * Each build step catches its own Throwable and gives back an empty list, so a failed build
     * clears the published list instead of keeping the old one, and isLoaded still becomes true.
     */
    suspend fun refreshAllModels() = refreshMutex.withLock {
        val baseUrl = preferences.baseUrl
        // Disk scanning and file checks run on the IO dispatcher, while the state writes that
        // follow run on the caller's dispatcher after withContext returns.
        val newModels = withContext(Dispatchers.IO) {
            try {
                initializeModels(baseUrl)
            } catch (e: Throwable) {
                emptyList()
            }
        }
        // Models are published before the upscalers are built, so an observer can briefly see the
        // new models next to the previous upscaler list.
        _models.value = newModels
        val newUpscalers = withContext(Dispatchers.IO) {
            try {
                initializeUpscalers(baseUrl)
            } catch (e: Throwable) {
                emptyList()
            }
        }
        _upscalers.value = newUpscalers
        // Set last, after both lists are published, so anything that checks isLoaded sees both
        // lists filled in.
        _isLoaded.value = true
    }
}
