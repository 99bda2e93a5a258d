/*
 * Estimates device memory, picks an inference context size from it, and decides whether a model
 * file needs vision support. Available memory comes from ActivityManager, falling back to
 * /proc/meminfo. recommendedContextSize uses total RAM, or the JVM max heap when total RAM reads
 * as 0. Every memory reader catches its own exceptions and returns 0, so callers read 0 as
 * unknown. hasMmprojProjector tries three checks in order and stops at the first match: filename
 * patterns, then mmproj files in the same folder, then the predefined catalog.
 */
package app.engine.jobs

import android.app.ActivityManager
import android.content.Context
import android.util.Log
import com.veldafen.ai.domain.model.PredefinedModelCatalog
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.util.Locale

object ModelMemoryHelper {

    /** Available memory in bytes from ActivityManager, else from the MemAvailable line of /proc/meminfo; 0 if unknown. */
    fun getAvailableMemory(context: Context): Long {
        return try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            if (am != null) {
                val info = ActivityManager.MemoryInfo()
                am.getMemoryInfo(info)
                // An availMem of 0 is not returned; control falls through to reading
                // /proc/meminfo.
                if (info.availMem > 0) return info.availMem
            }
            BufferedReader(FileReader("/proc/meminfo")).use { reader ->
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    // The loop condition has just assigned a non-null value to line, so the !!
                    // cannot throw here.
                    if (line!!.startsWith("MemAvailable:")) {
                        // For example, "MemAvailable:  2048000 kB" splits to ["MemAvailable:",
                        // "2048000", "kB"], so kb is 2048000 and the result is 2,097,152,000
                        // bytes.
                        val parts = line!!.split("\\s+".toRegex())
                        val kb = parts.getOrNull(1)?.toLongOrNull() ?: 0L
                        if (kb > 0) return kb * 1024L
                    }
                }
            }
            // Reached when no MemAvailable line has a positive value.
            0L
        } catch (_: Exception) {
            // Any failure in either source gives 0 instead of propagating.
            0L
        }
    }

    /** Picks a context size from the total RAM, or from the maximum heap size when the total RAM is unknown. */
    fun recommendedContextSize(isVision: Boolean): Int {
        val totalRam = getTotalRamBytes()
        if (totalRam > 0) {
            logMessage("totalRam=${totalRam / (1024 * 1024)}MB (isVision=$isVision)")
            return when {
                // Vision models never get less than 2048 here; for example, a 3.5 GB device gives
                // 1024 for text and 2048 for vision, and only 12 GB or more reaches 4096.
                totalRam < 3L * 1024 * 1024 * 1024 -> if (isVision) 2048 else 512
                totalRam < 4L * 1024 * 1024 * 1024 -> if (isVision) 2048 else 1024
                totalRam < 6L * 1024 * 1024 * 1024 -> if (isVision) 2048 else 1536
                totalRam < 8L * 1024 * 1024 * 1024 -> 2048
                totalRam < 12L * 1024 * 1024 * 1024 -> 2048
                else -> 4096
            }
        }
        // With a 200 MB heap, the fallback gives 1024 for text and 2048 for vision.
        val maxHeap = Runtime.getRuntime().maxMemory()
        logMessage("totalRam unavailable, maxHeap=${maxHeap / (1024 * 1024)}MB (isVision=$isVision)")
        return when {
            maxHeap < 128L * 1024 * 1024 -> if (isVision) 2048 else 512
            maxHeap < 256L * 1024 * 1024 -> if (isVision) 2048 else 1024
            maxHeap < 384L * 1024 * 1024 -> if (isVision) 2048 else 1536
            else -> 2048
        }
    }

    /** Total RAM in bytes, read from the first line of /proc/meminfo (value in kB); 0 if unknown. */
    fun getTotalRamBytes(): Long {
        return try {
            BufferedReader(FileReader("/proc/meminfo")).use { reader ->
                val line = reader.readLine()
                // Only the first line is parsed and its label is not checked; on Linux this line
                // is MemTotal.
                val parts = line?.split("\\s+".toRegex())
                val kb = parts?.getOrNull(1)?.toLongOrNull() ?: 0L
                if (kb > 0) kb * 1024L else 0L
            }
        } catch (_: Exception) {
            0L
        }
    }

    /**
     * Throwables from Log.i are swallowed, so logging never fails the caller.
     */
    fun logMessage(msg: String) {
        try {
            Log.i("LlamaCpp", msg)
        } catch (_: Throwable) {
        }
    }

    /** Whether the model at [modelPath] looks like a vision model or has a matching mmproj projector. */
    fun hasMmprojProjector(modelPath: String): Boolean {
        if (modelPath.isBlank()) return false
        val filename = modelPath.substringAfterLast('/')
        val lowerFilename = filename.lowercase(Locale.ROOT)
        val visionPatterns = listOf("-vl", "_vl", "vl-", "vision", "llava", "moondream", "minicpm", "smolvlm", "paligemma", "pixtral", "internvl")
        // For example, "Qwen2-VL-2B.gguf" lowercases to contain "-vl" and returns true without
        // touching the disk.
        if (visionPatterns.any { lowerFilename.contains(it) }) return true

        val modelFile = File(modelPath)
        val modelBaseName = modelFile.nameWithoutExtension.lowercase(Locale.ROOT)
        val parentDir = modelFile.parentFile
        if (parentDir != null && parentDir.exists()) {
            val files = parentDir.listFiles()
            if (files != null) {
                for (f in files) {
                    val fName = f.name.lowercase(Locale.ROOT)
                    if (f.isFile && fName.contains("mmproj")) {
                        // The match works both ways: "mmproj-gemma-3-4b.gguf" contains the base
                        // "gemma-3-4b", and "mmproj_gemma.gguf" strips to "gemma", which that base
                        // contains.
                        if (fName.contains(modelBaseName) ||
                            modelBaseName.contains(fName.removePrefix("mmproj-").removePrefix("mmproj_").removeSuffix(".gguf"))
                        ) {
                            return true
                        }
                    }
                }
            }
        }

        val catalog = PredefinedModelCatalog.models
        if (catalog.isEmpty()) return false
        // The catalog id is compared as stored against the lowercased filename, while the filename
        // match ignores case.
        val catalogEntry = catalog.firstOrNull { it.mmprojFilename != null && (it.filename.equals(modelFile.name, ignoreCase = true) || lowerFilename.contains(it.id)) }
        return catalogEntry != null
    }
}
