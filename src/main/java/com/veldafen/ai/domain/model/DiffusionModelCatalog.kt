/*
 * Holds the fixed set of diffusion model presets, exposed as the single list PRESETS. Each entry
 * builds its download URL from one of three private Hugging Face base URLs plus a remote archive
 * name, while its local fileName is always the entry id followed by ".zip". The base URL an entry
 * uses matches its flags and tag: CPU archives carry runOnCpu = true and the "Universal CPU" tag,
 * SDXL archives carry isSdxl = true and the "Snapdragon NPU SDXL" tag, and the remaining NPU
 * archives carry neither flag and the "Snapdragon NPU" tag. Sizes come either from two shared
 * constants or from per-entry literals, and nothing in this object reads them; they only feed
 * DiffusionModelPreset.sizeFormatted.
 */
package com.veldafen.ai.domain.model

/**
 * Catalog of 18 pre-configured Stable Diffusion models (5 CPU + 8 NPU SD 1.5 + 5 NPU SDXL).
 */
object DiffusionModelCatalog {
    /** The archives' Hugging Face repositories, also the paths of DiffusionModelRepository's models. */
    const val REPO_ID_NPU = "model-publisher/sd-qnn"
    /**
     * Repository for the SDXL archives; exactly the entries with isSdxl = true build their
     * downloadUrl from it (through REPO_SDXL), and those entries also use 25 default steps, the
     * highest in the catalog.
     */
    const val REPO_ID_SDXL = "model-publisher/sdxl-qnn"
    /**
     * Repository for the CPU archives; exactly the entries with runOnCpu = true and the "Universal
     * CPU" tag take their downloadUrl from it through REPO_CPU, so a new CPU preset should set all
     * three consistently.
     */
    const val REPO_ID_CPU = "model-publisher/sd-mnn"
    /**
     * These base URLs can be const only because their templates use nothing but the const
     * repository ids, which makes them compile-time constants. Each ends in "resolve/main/" with a
     * trailing slash, so a preset appends the bare archive name, e.g. REPO_NPU +
     * "AnythingV5_qnn2.28_8gen2.zip". Renaming a repository id moves every URL built on it.
     */
    private const val REPO_NPU = "https://huggingface.co/$REPO_ID_NPU/resolve/main/"
    /**
     * SDXL remote archive names end in "_8gen3" where the SD 1.5 NPU ones end in "_8gen2"; the
     * local fileName of either drops that suffix, e.g. "juggernaut_qnn2.28_8gen3.zip" is stored as
     * "juggernaut_xl.zip".
     */
    private const val REPO_SDXL = "https://huggingface.co/$REPO_ID_SDXL/resolve/main/"
    /**
     * CPU archive names carry no suffix, e.g. REPO_CPU + "AnythingV5.zip". A CPU and an NPU preset
     * can share the same remote base name but get distinct ids (anythingv5cpu and anythingv5), so
     * their local file names differ too.
     */
    private const val REPO_CPU = "https://huggingface.co/$REPO_ID_CPU/resolve/main/"

    /**
     * Shared by the CPU entries anythingv5cpu, absoluterealitycpu and chilloutmixcpu; the other
     * CPU entries use the literal 1_180_000_000L. In sizeFormatted it gives 1_191_044_427 /
     * 1_048_576 ≈ 1135.9 MB, which is at least 1000, so it is shown as 1135.9 / 1024 ≈ "1.1 GB".
     */
    private const val SD15_CPU_SIZE_BYTES = 1_191_044_427L
    /**
     * Shared by the NPU entries anythingv5, absolutereality, cuteyukimix and qteamix. It is about
     * 1008.8 MB, just over the 1000 MB switch in sizeFormatted, so it prints "1.0 GB". The nearby
     * literal 1_030_000_000L is about 982.3 MB and prints "982 MB", which is fewer bytes even
     * though its label shows the larger number.
     */
    private const val SD15_NPU_SIZE_BYTES = 1_057_820_237L

    /**
     * Built once, when the object is first accessed, and kept in declaration order: CPU, then NPU
     * SD 1.5, then SDXL. The first entry is the only one with isRecommended = true. Every id is
     * distinct and every fileName equals id + ".zip", so a new preset should keep both rules.
     * defaultKarras is true everywhere, even where defaultSampleMethod is EULER_A, and only
     * EULER_A and DPM_PLUS_PLUS_2M_KARRAS appear as samplers. Default steps rise by group (14 or
     * 15 on CPU, 20 on NPU, 25 on SDXL).
     */
    val PRESETS: List<DiffusionModelPreset> = listOf(
        // --- 5 CPU Models ---
        DiffusionModelPreset(
            id = "anythingv5cpu",
            name = "Anime & Illustration (Universal CPU)",
            description = "Fast anime & illustration generation (All CPUs)",
            downloadUrl = "${REPO_CPU}AnythingV5.zip",
            fileName = "anythingv5cpu.zip",
            sizeBytes = SD15_CPU_SIZE_BYTES,
            defaultSteps = 14,
            defaultCfg = 5.5f,
            defaultSampleMethod = DiffusionSampleMethod.DPM_PLUS_PLUS_2M_KARRAS,
            defaultKarras = true,
            tag = "Universal CPU",
            category = "Anime",
            isRecommended = true,
            runOnCpu = true
        ),
        DiffusionModelPreset(
            id = "absoluterealitycpu",
            name = "Photorealism (Universal CPU)",
            description = "Ultra realistic photographic portraits (All CPUs)",
            downloadUrl = "${REPO_CPU}AbsoluteReality.zip",
            fileName = "absoluterealitycpu.zip",
            sizeBytes = SD15_CPU_SIZE_BYTES,
            defaultSteps = 15,
            defaultCfg = 6.0f,
            defaultSampleMethod = DiffusionSampleMethod.DPM_PLUS_PLUS_2M_KARRAS,
            defaultKarras = true,
            tag = "Universal CPU",
            category = "Photoreal",
            isRecommended = false,
            runOnCpu = true
        ),
        DiffusionModelPreset(
            id = "chilloutmixcpu",
            name = "Realistic Portrait (Universal CPU)",
            description = "Photorealistic Asian portraits (All CPUs)",
            downloadUrl = "${REPO_CPU}ChilloutMix.zip",
            fileName = "chilloutmixcpu.zip",
            sizeBytes = SD15_CPU_SIZE_BYTES,
            defaultSteps = 15,
            defaultCfg = 6.0f,
            defaultSampleMethod = DiffusionSampleMethod.EULER_A,
            defaultKarras = true,
            tag = "Universal CPU",
            category = "Photoreal",
            isRecommended = false,
            runOnCpu = true
        ),
        DiffusionModelPreset(
            id = "cuteyukimixcpu",
            name = "Cute Anime Manga (Universal CPU)",
            description = "Cute Japanese manga & character art (All CPUs)",
            downloadUrl = "${REPO_CPU}CuteYukiMix.zip",
            fileName = "cuteyukimixcpu.zip",
            sizeBytes = 1_180_000_000L,
            defaultSteps = 14,
            defaultCfg = 5.5f,
            defaultSampleMethod = DiffusionSampleMethod.DPM_PLUS_PLUS_2M_KARRAS,
            defaultKarras = true,
            tag = "Universal CPU",
            category = "Anime",
            isRecommended = false,
            runOnCpu = true
        ),
        DiffusionModelPreset(
            id = "qteamixcpu",
            name = "Chibi 3D & Kawaii (Universal CPU)",
            description = "Chibi and cute 3D character art (All CPUs)",
            downloadUrl = "${REPO_CPU}QteaMix.zip",
            fileName = "qteamixcpu.zip",
            sizeBytes = 1_180_000_000L,
            defaultSteps = 14,
            defaultCfg = 5.5f,
            defaultSampleMethod = DiffusionSampleMethod.EULER_A,
            defaultKarras = true,
            tag = "Universal CPU",
            category = "Anime",
            isRecommended = false,
            runOnCpu = true
        ),

        // --- 8 Core NPU Models (SD 1.5) ---
        DiffusionModelPreset(
            id = "anythingv5",
            name = "Anime & Illustration (Snapdragon NPU)",
            description = "Hardware accelerated anime on Snapdragon NPU",
            downloadUrl = "${REPO_NPU}AnythingV5_qnn2.28_8gen2.zip",
            fileName = "anythingv5.zip",
            sizeBytes = SD15_NPU_SIZE_BYTES,
            defaultSteps = 20,
            defaultCfg = 7.0f,
            defaultSampleMethod = DiffusionSampleMethod.EULER_A,
            defaultKarras = true,
            tag = "Snapdragon NPU",
            category = "Anime",
            isRecommended = false,
            runOnCpu = false
        ),
        DiffusionModelPreset(
            id = "absolutereality",
            name = "Photorealism (Snapdragon NPU)",
            description = "Ultra realistic portraits on Snapdragon NPU",
            downloadUrl = "${REPO_NPU}AbsoluteReality_qnn2.28_8gen2.zip",
            fileName = "absolutereality.zip",
            sizeBytes = SD15_NPU_SIZE_BYTES,
            defaultSteps = 20,
            defaultCfg = 6.5f,
            defaultSampleMethod = DiffusionSampleMethod.DPM_PLUS_PLUS_2M_KARRAS,
            defaultKarras = true,
            tag = "Snapdragon NPU",
            category = "Photoreal",
            isRecommended = false,
            runOnCpu = false
        ),
        DiffusionModelPreset(
            id = "dreamshaperv8",
            name = "DreamShaper V8 (Snapdragon NPU)",
            description = "Versatile creative concept art & fantasy (Snapdragon NPU)",
            downloadUrl = "${REPO_NPU}DreamShaperV8_qnn2.28_8gen2.zip",
            fileName = "dreamshaperv8.zip",
            sizeBytes = 1_030_000_000L,
            defaultSteps = 20,
            defaultCfg = 7.0f,
            defaultSampleMethod = DiffusionSampleMethod.DPM_PLUS_PLUS_2M_KARRAS,
            defaultKarras = true,
            tag = "Snapdragon NPU",
            category = "Fantasy",
            isRecommended = false,
            runOnCpu = false
        ),
        DiffusionModelPreset(
            id = "realisticvision",
            name = "Cinematic Realism (Snapdragon NPU)",
            description = "Hyper-realistic DSLR photography on Snapdragon NPU",
            downloadUrl = "${REPO_NPU}RealisticVisionHyper_qnn2.28_8gen2.zip",
            fileName = "realisticvision.zip",
            sizeBytes = 1_060_000_000L,
            defaultSteps = 20,
            defaultCfg = 6.0f,
            defaultSampleMethod = DiffusionSampleMethod.DPM_PLUS_PLUS_2M_KARRAS,
            defaultKarras = true,
            tag = "Snapdragon NPU",
            category = "Photoreal",
            isRecommended = false,
            runOnCpu = false
        ),
        DiffusionModelPreset(
            id = "meinamixv12",
            name = "Vibrant Anime (Snapdragon NPU)",
            description = "Vivid anime colors & detailed illustration on Snapdragon NPU",
            downloadUrl = "${REPO_NPU}MeinaMixV12_qnn2.28_8gen2.zip",
            fileName = "meinamixv12.zip",
            sizeBytes = 1_030_000_000L,
            defaultSteps = 20,
            defaultCfg = 7.0f,
            defaultSampleMethod = DiffusionSampleMethod.DPM_PLUS_PLUS_2M_KARRAS,
            defaultKarras = true,
            tag = "Snapdragon NPU",
            category = "Anime",
            isRecommended = false,
            runOnCpu = false
        ),
        DiffusionModelPreset(
            id = "darksushiv4",
            name = "Dark Fantasy Anime (Snapdragon NPU)",
            description = "Moody & atmospheric dark anime on Snapdragon NPU",
            downloadUrl = "${REPO_NPU}DarkSushiV4_qnn2.28_8gen2.zip",
            fileName = "darksushiv4.zip",
            sizeBytes = 1_030_000_000L,
            defaultSteps = 20,
            defaultCfg = 7.0f,
            defaultSampleMethod = DiffusionSampleMethod.EULER_A,
            defaultKarras = true,
            tag = "Snapdragon NPU",
            category = "Anime",
            isRecommended = false,
            runOnCpu = false
        ),
        DiffusionModelPreset(
            id = "cuteyukimix",
            name = "Cute Anime Manga (Snapdragon NPU)",
            description = "Cute Japanese Manga Style on Snapdragon NPU",
            downloadUrl = "${REPO_NPU}CuteYukiMix_qnn2.28_8gen2.zip",
            fileName = "cuteyukimix.zip",
            sizeBytes = SD15_NPU_SIZE_BYTES,
            defaultSteps = 20,
            defaultCfg = 7.0f,
            defaultSampleMethod = DiffusionSampleMethod.DPM_PLUS_PLUS_2M_KARRAS,
            defaultKarras = true,
            tag = "Snapdragon NPU",
            category = "Anime",
            isRecommended = false,
            runOnCpu = false
        ),
        DiffusionModelPreset(
            id = "qteamix",
            name = "Chibi 3D & Kawaii (Snapdragon NPU)",
            description = "Chibi and cute 3D character art on Snapdragon NPU",
            downloadUrl = "${REPO_NPU}QteaMix_qnn2.28_8gen2.zip",
            fileName = "qteamix.zip",
            sizeBytes = SD15_NPU_SIZE_BYTES,
            defaultSteps = 20,
            defaultCfg = 7.0f,
            defaultSampleMethod = DiffusionSampleMethod.EULER_A,
            defaultKarras = true,
            tag = "Snapdragon NPU",
            category = "Anime",
            isRecommended = false,
            runOnCpu = false
        ),
        DiffusionModelPreset(
            id = "majicmixrealistic",
            name = "MajicMix Realistic V7 (Snapdragon NPU)",
            description = "Ultra realistic portraits & cinematic lighting on Snapdragon NPU",
            downloadUrl = "${REPO_NPU}MajicmixRealisticV7_qnn2.28_8gen2.zip",
            fileName = "majicmixrealistic.zip",
            sizeBytes = 1_055_975_131L,
            defaultSteps = 20,
            defaultCfg = 6.0f,
            defaultSampleMethod = DiffusionSampleMethod.DPM_PLUS_PLUS_2M_KARRAS,
            defaultKarras = true,
            tag = "Snapdragon NPU",
            category = "Photoreal",
            isRecommended = false,
            runOnCpu = false
        ),

        // --- 5 SDXL NPU Models ---
        DiffusionModelPreset(
            id = "cyber_realistic_v10",
            name = "Ultra Realism SDXL (Snapdragon NPU)",
            description = "Ultra high resolution photorealism (SDXL 1024×1024)",
            downloadUrl = "${REPO_SDXL}cyber_realistic_v10_qnn2.28_8gen3.zip",
            fileName = "cyber_realistic_v10.zip",
            sizeBytes = 4_200_000_000L,
            defaultSteps = 25,
            defaultCfg = 6.0f,
            defaultSampleMethod = DiffusionSampleMethod.DPM_PLUS_PLUS_2M_KARRAS,
            defaultKarras = true,
            tag = "Snapdragon NPU SDXL",
            category = "Photoreal",
            isRecommended = false,
            runOnCpu = false,
            isSdxl = true
        ),
        DiffusionModelPreset(
            id = "illustrious_v16",
            name = "Anime Masterpiece SDXL (Snapdragon NPU)",
            description = "Flagship anime & illustration SDXL on Snapdragon NPU",
            downloadUrl = "${REPO_SDXL}illustrious_v16_qnn2.28_8gen3.zip",
            fileName = "illustrious_v16.zip",
            sizeBytes = 4_200_000_000L,
            defaultSteps = 25,
            defaultCfg = 7.0f,
            defaultSampleMethod = DiffusionSampleMethod.EULER_A,
            defaultKarras = true,
            tag = "Snapdragon NPU SDXL",
            category = "Anime",
            isRecommended = false,
            runOnCpu = false,
            isSdxl = true
        ),
        DiffusionModelPreset(
            id = "juggernaut_xl",
            name = "Juggernaut Cinematic SDXL (Snapdragon NPU)",
            description = "Industry standard cinematic realism (SDXL 1024×1024)",
            downloadUrl = "${REPO_SDXL}juggernaut_qnn2.28_8gen3.zip",
            fileName = "juggernaut_xl.zip",
            sizeBytes = 3_740_000_000L,
            defaultSteps = 25,
            defaultCfg = 6.0f,
            defaultSampleMethod = DiffusionSampleMethod.DPM_PLUS_PLUS_2M_KARRAS,
            defaultKarras = true,
            tag = "Snapdragon NPU SDXL",
            category = "Photoreal",
            isRecommended = false,
            runOnCpu = false,
            isSdxl = true
        ),
        DiffusionModelPreset(
            id = "dreamshaper_xl",
            name = "DreamShaper SDXL (Snapdragon NPU)",
            description = "Artistic and fantasy high resolution generation (SDXL 1024×1024)",
            downloadUrl = "${REPO_SDXL}dreamshaper_qnn2.28_8gen3.zip",
            fileName = "dreamshaper_xl.zip",
            sizeBytes = 3_750_000_000L,
            defaultSteps = 25,
            defaultCfg = 6.5f,
            defaultSampleMethod = DiffusionSampleMethod.DPM_PLUS_PLUS_2M_KARRAS,
            defaultKarras = true,
            tag = "Snapdragon NPU SDXL",
            category = "Fantasy",
            isRecommended = false,
            runOnCpu = false,
            isSdxl = true
        ),
        DiffusionModelPreset(
            id = "epic_realism",
            name = "EpicRealism SDXL (Snapdragon NPU)",
            description = "Industry benchmark natural photorealism (SDXL 1024×1024)",
            downloadUrl = "${REPO_SDXL}epic_realism_qnn2.28_8gen3.zip",
            fileName = "epic_realism.zip",
            sizeBytes = 3_502_991_005L,
            defaultSteps = 25,
            defaultCfg = 6.0f,
            defaultSampleMethod = DiffusionSampleMethod.DPM_PLUS_PLUS_2M_KARRAS,
            defaultKarras = true,
            tag = "Snapdragon NPU SDXL",
            category = "Photoreal",
            isRecommended = false,
            runOnCpu = false,
            isSdxl = true
        )
    )
}
