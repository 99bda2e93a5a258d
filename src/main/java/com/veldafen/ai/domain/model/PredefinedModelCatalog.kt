/*
 * Holds two fixed model lists, built once when the object is first used: local model files with
 * their repository, file name, byte size and optional projector file, and cloud models with
 * provider, model id and vision and tool flags. cleanDisplayName turns a raw name or file name
 * into a title by trying, in order, the local list, the cloud list, substring rules for known
 * model families and a generic file-name cleanup, and it stops at the first hit. asModelInfo and
 * asCloudModelInfo copy the two lists into ModelInfo records. Cloud records get zero sizes, an
 * empty file name and their id as cloudModelId, and vision-capable ones also get the marker
 * "cloud_vision" in both projector fields.
 */
package com.veldafen.ai.domain.model

/**
 * Predefined models available for download, plus predefined cloud models.
 */
object PredefinedModelCatalog {

    /**
     * Order matters here, because cleanDisplayName returns the first entry that matches and
     * asModelInfo keeps this order. Sizes are exact byte counts and are passed through as
     * fileSizeBytes. Only the entry that sets mmprojFilename carries a second projector file, and
     * asModelInfo copies that name unchanged; the other entries do not set it.
     */
    val models: List<PredefinedDownloadableModel> = arrayOf(

        PredefinedDownloadableModel(
            id = "qwen2-5-1-5b-instruct-q4-k-m",
            displayName = "Qwen 2.5 1.5B",
            repoId = "Qwen/Qwen2.5-1.5B-Instruct-GGUF",
            filename = "qwen2.5-1.5b-instruct-q4_k_m.gguf",
            fileSizeBytes = 1_117_320_736L
        ),
        PredefinedDownloadableModel(
            id = "llama-3-2-1b-instruct-q4-k-m",
            displayName = "Llama 3.2 1B",
            repoId = "model-uploader/Llama-3.2-1B-Instruct-GGUF",
            filename = "Llama-3.2-1B-Instruct-Q4_K_M.gguf",
            fileSizeBytes = 807_694_464L
        ),
        PredefinedDownloadableModel(
            id = "smollm2-1-7b-instruct-q4-k-m",
            displayName = "SmolLM2 1.7B",
            repoId = "model-uploader/SmolLM2-1.7B-Instruct-GGUF",
            filename = "SmolLM2-1.7B-Instruct-Q4_K_M.gguf",
            fileSizeBytes = 1_055_609_824L
        ),
        PredefinedDownloadableModel(
            id = "qwen2-5-0-5b-instruct-q4-k-m",
            displayName = "Qwen 2.5 0.5B",
            repoId = "Qwen/Qwen2.5-0.5B-Instruct-GGUF",
            filename = "qwen2.5-0.5b-instruct-q4_k_m.gguf",
            fileSizeBytes = 491_400_032L
        ),
        PredefinedDownloadableModel(
            id = "lfm2-vl-450m-q8-0",
            displayName = "LFM2-VL 450M (Vision)",
            repoId = "ggml-org/LFM2-VL-450M-GGUF",
            filename = "LFM2-VL-450M-Q8_0.gguf",
            fileSizeBytes = 379_215_264L,
            mmprojFilename = "mmproj-LFM2-VL-450M-Q8_0.gguf"
        ),
        PredefinedDownloadableModel(
            id = "qwen2-5-3b-instruct-q4-k-m",
            displayName = "Qwen 2.5 3B",
            repoId = "model-uploader/Qwen2.5-3B-Instruct-GGUF",
            filename = "Qwen2.5-3B-Instruct-Q4_K_M.gguf",
            fileSizeBytes = 1_929_903_264L
        ),
        PredefinedDownloadableModel(
            id = "llama-3-2-3b-instruct-q4-k-m",
            displayName = "Llama 3.2 3B",
            repoId = "model-uploader/Llama-3.2-3B-Instruct-GGUF",
            filename = "Llama-3.2-3B-Instruct-Q4_K_M.gguf",
            fileSizeBytes = 2_019_377_696L
        ),
        PredefinedDownloadableModel(
            id = "gemma-2-2b-it-q4-k-m",
            displayName = "Gemma 2 2B",
            repoId = "model-uploader/gemma-2-2b-it-GGUF",
            filename = "gemma-2-2b-it-Q4_K_M.gguf",
            fileSizeBytes = 1_708_582_752L
        ),
        PredefinedDownloadableModel(
            id = "phi-3-5-mini-instruct-q4-k-m",
            displayName = "Phi-3.5 Mini 3.8B",
            repoId = "model-uploader/Phi-3.5-mini-instruct-GGUF",
            filename = "Phi-3.5-mini-instruct-Q4_K_M.gguf",
            fileSizeBytes = 2_393_232_672L
        ),
        PredefinedDownloadableModel(
            id = "qwen2-5-7b-instruct-q4-k-m",
            displayName = "Qwen 2.5 7B",
            repoId = "model-uploader/Qwen2.5-7B-Instruct-GGUF",
            filename = "Qwen2.5-7B-Instruct-Q4_K_M.gguf",
            fileSizeBytes = 4_683_074_240L
        )
    ).toList()

     /**
      * Predefined cloud models users might select.
      */
     val cloudModels: List<PredefinedCloudModel> = arrayOf(
         // --- Google Gemini ---
         PredefinedCloudModel(
             id = "cloud:gemini:gemini-3.6-flash",
             displayName = "Gemini 3.6 Flash",
             provider = "Google (Cloud)",
             modelId = "gemini-3.6-flash",
             description = "Google's fast, high-capability multimodal model with low latency.",
             supportsVision = true
         ),
         // --- DeepSeek Models ---
         PredefinedCloudModel(
             id = "cloud:deepseek:deepseek-v4-flash",
             displayName = "DeepSeek V4 Flash",
             provider = "DeepSeek (Cloud)",
             modelId = "deepseek-v4-flash",
             description = "Official DeepSeek V4 high-speed, cost-effective flagship.",
             supportsTools = true
         ),
         PredefinedCloudModel(
             id = "cloud:deepseek:deepseek-v4-pro",
             displayName = "DeepSeek V4 Pro",
             provider = "DeepSeek (Cloud)",
             modelId = "deepseek-v4-pro",
             description = "Official DeepSeek V4 advanced reasoning and coding powerhouse.",
             supportsTools = true
         ),
         PredefinedCloudModel(
             id = "cloud:deepseek:deepseek-v4-flash-vision-exp",
             displayName = "DeepSeek V4 Vision",
             provider = "DeepSeek (Cloud)",
             modelId = "deepseek-v4-flash-vision-exp",
             description = "DeepSeek multimodal vision & reasoning model.",
             supportsVision = true,
             supportsTools = true
         ),
         // --- Anthropic Claude ---
         PredefinedCloudModel(
             id = "cloud:anthropic:claude-3-7-sonnet-20250219",
             displayName = "Claude 3.7 Sonnet",
             provider = "Anthropic (Cloud)",
             modelId = "claude-3-7-sonnet-20250219",
             description = "Anthropic's hybrid reasoning and coding flagship model.",
             supportsVision = true,
             supportsTools = true
         ),
         PredefinedCloudModel(
             id = "cloud:anthropic:claude-3-5-sonnet-20241022",
             displayName = "Claude 3.5 Sonnet",
             provider = "Anthropic (Cloud)",
             modelId = "claude-3-5-sonnet-20241022",
             description = "Industry standard intelligence, coding, and multimodal analysis.",
             supportsVision = true
         ),
         PredefinedCloudModel(
             id = "cloud:anthropic:claude-3-5-haiku-20241022",
             displayName = "Claude 3.5 Haiku",
             provider = "Anthropic (Cloud)",
             modelId = "claude-3-5-haiku-20241022",
             description = "High-speed responsiveness with strong intelligence."
         ),
         // --- OpenAI GPT-5.6 Suite ---
         PredefinedCloudModel(
             id = "cloud:openai:gpt-5.6-sol",
             displayName = "GPT-5.6 Sol",
             provider = "OpenAI (Cloud)",
             modelId = "gpt-5.6-sol",
             description = "OpenAI's flagship intelligence model for coding, science, and reasoning.",
             supportsVision = true,
             supportsTools = true
         ),
         PredefinedCloudModel(
             id = "cloud:openai:gpt-5.6-terra",
             displayName = "GPT-5.6 Terra",
             provider = "OpenAI (Cloud)",
             modelId = "gpt-5.6-terra",
             description = "OpenAI balanced intelligence and cost model.",
             supportsVision = true
         ),
         PredefinedCloudModel(
             id = "cloud:openai:gpt-5.6-luna",
             displayName = "GPT-5.6 Luna",
             provider = "OpenAI (Cloud)",
             modelId = "gpt-5.6-luna",
             description = "Ultra-fast, high-volume intelligence for everyday workflows.",
             supportsVision = true
         ),
         PredefinedCloudModel(
             id = "cloud:openai:o4-mini",
             displayName = "o4-mini",
             provider = "OpenAI (Cloud)",
             modelId = "o4-mini",
             description = "Fast specialized reasoning and math model.",
             supportsTools = true
         ),
         // --- Groq LPU ---
         PredefinedCloudModel(
             id = "cloud:groq:llama-3.3-70b-versatile",
             displayName = "Llama 3.3 70B (Groq)",
             provider = "Meta (Groq)",
             modelId = "llama-3.3-70b-versatile",
             description = "Meta 70B running at lightning speeds (500+ tok/s) on Groq LPU."
         ),
         PredefinedCloudModel(
             id = "cloud:groq:openai/gpt-oss-120b",
             displayName = "GPT-OSS 120B (Groq)",
             provider = "OpenAI (Groq)",
             modelId = "openai/gpt-oss-120b",
             description = "Open-weight 120B reasoning model running on Groq LPU.",
             supportsTools = true
         ),
         PredefinedCloudModel(
             id = "cloud:groq:qwen-3.6-27b",
             displayName = "Qwen 3.6 27B (Groq)",
             provider = "Qwen (Groq)",
             modelId = "qwen-3.6-27b",
             description = "High efficiency 27B model running on Groq LPU."
         ),
         // --- OpenRouter ---
         PredefinedCloudModel(
             id = "cloud:openrouter:anthropic/claude-3.7-sonnet",
             displayName = "Claude 3.7 Sonnet (OpenRouter)",
             provider = "Anthropic (OpenRouter)",
             modelId = "anthropic/claude-3.7-sonnet",
             description = "Anthropic's hybrid reasoning and coding flagship model.",
             supportsVision = true,
             supportsTools = true
         ),
         PredefinedCloudModel(
             id = "cloud:openrouter:deepseek/deepseek-v4-pro",
             displayName = "DeepSeek V4 Pro (OpenRouter)",
             provider = "DeepSeek (OpenRouter)",
             modelId = "deepseek/deepseek-v4-pro",
             description = "DeepSeek V4 Pro routed via OpenRouter.",
             supportsTools = true
         ),
         PredefinedCloudModel(
             id = "cloud:openrouter:openai/gpt-5.6-sol",
             displayName = "GPT-5.6 Sol (OpenRouter)",
             provider = "OpenAI (OpenRouter)",
             modelId = "openai/gpt-5.6-sol",
             description = "GPT-5.6 Sol routed via OpenRouter.",
             supportsVision = true,
             supportsTools = true
         )
     ).toList()

    /**
     * Maps a raw model name or filename to a human-readable title: predefined models
     * first, then known model families, then a generic cleanup of the file name.
     */
    fun cleanDisplayName(raw: String?, filename: String? = null): String {
        // The empty string comes back only when both inputs are null, empty or whitespace. A null
        // raw with a usable filename goes on, and raw is then treated as empty.
        if (raw.isNullOrBlank() && filename.isNullOrBlank()) return ""
        // Trimming lets padded input still match list entries exactly. Turning null into the empty
        // string means the equality tests below never see null.
        val cleanRaw = (raw ?: "").trim()
        // The filename is compared only by its last path segment, both with and without '.gguf',
        // so 'dir/x.gguf', 'x.gguf' and 'x' all match an entry whose filename is 'x.gguf'. Raw
        // gets the same treatment and is also compared with each id and display name. Every
        // comparison ignores case.
        val cleanFilename = (filename ?: "").trim()

        // 1. Check if it's a predefined/pre-downloadable model id, filename, or display name
        PredefinedModelCatalog.models.find { m ->
            m.displayName.equals(cleanRaw, ignoreCase = true) ||
            m.id.equals(cleanRaw, ignoreCase = true) ||
            m.filename.equals(cleanRaw.substringAfterLast('/'), ignoreCase = true) ||
            m.filename.removeSuffix(".gguf").equals(cleanRaw.substringAfterLast('/').removeSuffix(".gguf"), ignoreCase = true) ||
            (cleanFilename.isNotEmpty() && (
                m.filename.equals(cleanFilename.substringAfterLast('/'), ignoreCase = true) ||
                m.filename.removeSuffix(".gguf").equals(cleanFilename.substringAfterLast('/').removeSuffix(".gguf"), ignoreCase = true)
            ))
        }?.let { return it.displayName }

        // 2. Check if it's a predefined cloud model id or model id
        PredefinedModelCatalog.cloudModels.find { c ->
            c.id.equals(cleanRaw, ignoreCase = true) ||
            c.displayName.equals(cleanRaw, ignoreCase = true) ||
            c.modelId.equals(cleanRaw, ignoreCase = true)
        }?.let { return it.displayName }

        // 3. Look for model families anywhere in the raw name or the filename
        val combinedText = "$cleanRaw $cleanFilename"
        // Both inputs are joined with a space and lower-cased once. Every family test below is
        // therefore a case-insensitive substring check that fires on a marker in either input, so
        // a size found in the file name can decide the title even when raw names the family.
        val combinedLower = combinedText.lowercase()

        // Branches are tried top to bottom, and the first family marker found wins. Inside each
        // branch the size tests are plain substring checks in a fixed order, so a size must be
        // tested before any shorter size it contains. The two-digit sizes here can safely come
        // after '3b' and '7b' because none of them contains those strings; for example, a name
        // with '-14b-' fails the first four tests and yields the 14B title.
        if (combinedLower.contains("qwen2.5") || combinedLower.contains("qwen 2.5") || combinedLower.contains("qwen-2.5")) {
            // Both '0.5b' and '0_5b' are accepted, so a file name that writes the decimal point as
            // an underscore maps to the same title.
            if (combinedLower.contains("0.5b") || combinedLower.contains("0_5b")) return "Qwen 2.5 0.5B"
            if (combinedLower.contains("1.5b") || combinedLower.contains("1_5b")) return "Qwen 2.5 1.5B"
            if (combinedLower.contains("3b")) return "Qwen 2.5 3B"
            if (combinedLower.contains("7b")) return "Qwen 2.5 7B"
            if (combinedLower.contains("14b")) return "Qwen 2.5 14B"
            if (combinedLower.contains("32b")) return "Qwen 2.5 32B"
            if (combinedLower.contains("72b")) return "Qwen 2.5 72B"
            // A name with the family marker but no recognised size returns the bare family title
            // instead of falling through to the generic cleanup.
            return "Qwen 2.5"
        }
        if (combinedLower.contains("llama-3.2") || combinedLower.contains("llama 3.2") || combinedLower.contains("llama3.2")) {
            // "11b" also contains "1b", so "11b" is tested before "1b".
            if (combinedLower.contains("11b")) return "Llama 3.2 11B (Vision)"
            if (combinedLower.contains("1b")) return "Llama 3.2 1B"
            if (combinedLower.contains("3b")) return "Llama 3.2 3B"
            // '90b' is tested last, which is safe because it contains neither '1b' nor '3b', so
            // the earlier tests cannot capture it.
            if (combinedLower.contains("90b")) return "Llama 3.2 90B (Vision)"
            return "Llama 3.2"
        }
        // This branch and the next each recognise a single size. Without that size they return the
        // bare family title.
        if (combinedLower.contains("llama-3.3") || combinedLower.contains("llama 3.3") || combinedLower.contains("llama3.3")) {
            if (combinedLower.contains("70b")) return "Llama 3.3 70B"
            return "Llama 3.3"
        }
        if (combinedLower.contains("llama-3.1") || combinedLower.contains("llama 3.1") || combinedLower.contains("llama3.1")) {
            if (combinedLower.contains("8b")) return "Llama 3.1 8B"
            return "Llama 3.1"
        }
        // Three spellings of the marker are accepted, and '1.7b' and '1_7b' are treated alike. The
        // remaining sizes '360m' and '135m' do not contain each other, so their order does not
        // change the result.
        if (combinedLower.contains("smollm2") || combinedLower.contains("smol-lm-2") || combinedLower.contains("smollm 2")) {
            if (combinedLower.contains("1.7b") || combinedLower.contains("1_7b")) return "SmolLM2 1.7B"
            if (combinedLower.contains("360m")) return "SmolLM2 360M"
            if (combinedLower.contains("135m")) return "SmolLM2 135M"
            return "SmolLM2"
        }
        // Other LFM2 variants fall through to the generic cleanup below
        if (combinedLower.contains("lfm2-vl") || combinedLower.contains("lfm2 vl") || combinedLower.contains("lfm2")) {
            // This branch has no bare-title return. Because the tests after it are chained with
            // else, a name with this marker but without '450m' skips the remaining family branches
            // even if it also holds one of their markers.
            if (combinedLower.contains("450m")) return "LFM2-VL 450M (Vision)"
        } else if ((combinedLower.contains("gemma-2") || combinedLower.contains("gemma 2") || combinedLower.contains("gemma2")) && !Regex("gemma[- ]?2b").containsMatchIn(combinedLower)) {
            // This branch is entered only when the marker is present and the regex finds no match,
            // meaning the family word is not followed directly, or after a single '-' or space, by
            // '2b'. So 'family-2-2b-it' enters and gets the 2B title. A name like 'family-2b-it'
            // is excluded and, through the else chain, reaches the generic cleanup.
            if (combinedLower.contains("2b")) return "Gemma 2 2B"
            if (combinedLower.contains("9b")) return "Gemma 2 9B"
            if (combinedLower.contains("27b")) return "Gemma 2 27B"
            return "Gemma 2"
        } else if (combinedLower.contains("phi-3.5") || combinedLower.contains("phi 3.5") || combinedLower.contains("phi3.5")) {
            // The 3.5 branch must come before the plain 3 branch, since every 3.5 marker also
            // contains the plain 3 marker. Here any of 'mini', '3.8b' or '3_8b' selects the mini
            // title.
            if (combinedLower.contains("mini") || combinedLower.contains("3.8b") || combinedLower.contains("3_8b")) return "Phi-3.5 Mini 3.8B"
            return "Phi-3.5"
        } else if (combinedLower.contains("phi-3") || combinedLower.contains("phi 3") || combinedLower.contains("phi3")) {
            if (combinedLower.contains("mini") || combinedLower.contains("3.8b")) return "Phi-3 Mini"
            return "Phi-3"
        } else if (combinedLower.contains("deepseek-r1") || combinedLower.contains("deepseek r1")) {
            // Group 1 captures the base family that follows 'distill' and an optional '_' or '-'.
            // Group 2 captures an optional size such as '7b', '1.5b' or '70b'. For example,
            // '...-distill-<family>-1.5b' gives the family with its first letter upper-cased and
            // the size '1.5B'.
            val match = Regex("distill[_-]?(qwen|llama)[_-]?(\\d+(?:\\.\\d+)?[bm])?", RegexOption.IGNORE_CASE).find(combinedLower)
            if (match != null) {
                val type = match.groupValues[1].replaceFirstChar { it.uppercase() }
                val size = match.groupValues[2].uppercase()
                // When no size follows, group 2 is empty and the joined title ends in a space,
                // which trim removes.
                return "DeepSeek R1 $type $size".trim()
            }
            // The marker without a distill part returns the bare title.
            return "DeepSeek R1"
        }

        // 4. Clean technical terms from file names or raw IDs
        val baseName = if (cleanRaw.contains('/')) {
            // Only raw feeds this cleanup; it is cut after its last '/' and stripped of '.gguf'.
            // Trace: 'org/some-model-7b-instruct-Q4_K_M.gguf' becomes
            // 'some-model-7b-instruct-Q4_K_M', then loses '-Q4_K_M' to the quantization regex and
            // '-instruct' to the suffix regex. Separators then turn into spaces, giving 'some
            // model 7b', which is title-cased to 'Some Model 7B' because '7b' is at most four
            // characters long and holds a digit.
            cleanRaw.substringAfterLast('/')
        } else {
            cleanRaw
        }.removeSuffix(".gguf")

        // Remove quantization markers like -Q4_K_M, -q8_0, etc.
        val withoutQuant = baseName.replace(Regex("(?i)[-_\\.](q\\d+_[a-z0-9_]+|iq\\d+_[a-z0-9_]+|f16|f32|bf16)"), "")
        
        // Remove instruct/chat suffixes
        val withoutSuffix = withoutQuant.replace(Regex("(?i)[-_\\.](instruct|it|chat)"), "")

        // Replace separators with spaces
        val cleanedWords = withoutSuffix.replace('-', ' ').replace('_', ' ')

        // Collapse multiple spaces
        val collapsed = cleanedWords.replace(Regex("\\s+"), " ").trim()
        // When the cleanup strips everything, the trimmed raw is returned unchanged rather than an
        // empty title. For example, raw '.gguf' leaves an empty baseName, so '.gguf' itself comes
        // back.
        if (collapsed.isEmpty()) return cleanRaw

        // Title-case words but preserve model sizes
        return collapsed.split(" ").joinToString(" ") { word ->
            when {
                // Short words with digits are parameter sizes like 7b or 3_8b
                word.length <= 4 && word.any { it.isDigit() } -> word.uppercase()
                // Capitalize first letter
                word.isNotEmpty() -> word.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
                else -> word
            }
        }
    }

    /** Predefined cloud models as [ModelInfo] objects. */
    fun asCloudModelInfo(): List<ModelInfo> = cloudModels.map { c ->
        ModelInfo(
            id = c.id,
            name = c.provider,
            displayName = c.displayName,
            description = c.description,
            sizeBytes = 0L,
            fileSizeBytes = 0L,
            ggufFileName = "",
            cloudModelId = c.id,
            mmprojFilename = if (c.supportsVision) "cloud_vision" else null,
            mmprojLocalPath = if (c.supportsVision) "cloud_vision" else null,
            isActive = true
        )
    }

    /** Map predefined downloadable models into [ModelInfo]. */
    fun asModelInfo(): List<ModelInfo> = models.map { p ->
        ModelInfo(
            id = p.id,
            name = p.repoId.substringAfter("/", p.repoId),
            displayName = p.displayName,
            description = "Ready to download",
            sizeBytes = 0L,
            fileSizeBytes = p.fileSizeBytes,
            ggufFileName = p.filename,
            huggingFaceRepoId = p.repoId,
            mmprojFilename = p.mmprojFilename
        )
    }
}
