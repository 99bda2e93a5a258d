/*
 * Turns one group of GGUF files for a single model into a downloadable variant. The first file's
 * name, minus its shard suffix or .gguf extension, gives a group name, and a quantization tag is
 * read from that name. A projector is then chosen from the community list, and both regexes are
 * exposed as fields.
 */
package app.model.download

import com.veldafen.ai.domain.model.HuggingFaceGgufFile
import com.veldafen.ai.domain.model.HuggingFaceGgufVariant

object HuggingFaceVariantSelector {
    // The projector is the one matching the model's quantization, else an F16 one, else the first one.
    @JvmStatic
    fun selectVariant(group: List<HuggingFaceGgufFile>, communityMmprojFiles: List<HuggingFaceGgufFile>): HuggingFaceGgufVariant {
        // group.first() throws NoSuchElementException on an empty list, so every call needs at
        // least one file; that file supplies the id and naming for the whole group.
        val representative = group.first()
        val match = shardedFilePattern.matchEntire(representative.fileName)
        // Model-q4_k_m-00001-of-00003.gguf yields group Model-q4_k_m and tag Q4_K_M, since the tag
        // must sit after a start or . _ - and before one of those or the end.
        val groupName = match?.groupValues?.get(1) ?: representative.fileName.removeSuffix(".gguf")
        val quantizationMatch = quantizationPattern.find(groupName)
        val quantization = quantizationMatch?.groupValues?.getOrNull(1)?.uppercase()
        val projector = when {
            communityMmprojFiles.isEmpty() -> null
            communityMmprojFiles.size == 1 -> communityMmprojFiles.first()
            quantization != null -> communityMmprojFiles.firstOrNull { candidate ->
                quantizationPattern.find(candidate.fileName)?.groupValues?.getOrNull(1)?.uppercase() == quantization
            } ?: communityMmprojFiles.firstOrNull { candidate ->
                candidate.fileName.contains("F16", ignoreCase = true)
            }
            else -> communityMmprojFiles.firstOrNull { candidate ->
                candidate.fileName.contains("F16", ignoreCase = true)
            }
        } ?: communityMmprojFiles.firstOrNull()

        // With no recognizable tag the display name falls back to the group name.
        return HuggingFaceGgufVariant(
            id = representative.remotePath,
            displayName = quantization ?: groupName,
            quantization = quantization,
            files = group,
            projector = projector,
        )
    }

    @JvmField
    val shardedFilePattern = Regex("(?i)^(.*?)-(\\d{5})-of-(\\d{5})\\.gguf$")

    @JvmField
    val quantizationPattern = Regex("(?i)(?:^|[._-])((?:IQ|Q)\\d(?:_[A-Z0-9]+)*|F16|F32|BF16)(?=[._-]|$)")
}
