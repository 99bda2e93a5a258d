/*
 * Checks how PredefinedModelCatalog turns its downloadable and cloud entries into ModelInfo
 * values, and how cleanDisplayName derives readable names from a catalogue id or a file name.
 */
package com.veldafen.ai.domain.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PredefinedModelCatalogTest {

    @Test
    fun downloadableEntriesBecomeLocalModelInfos() {
        val infos = PredefinedModelCatalog.asModelInfo()
        // Same ids in the same order, so each catalogue entry maps to exactly one ModelInfo.
        assertEquals(PredefinedModelCatalog.models.map { it.id }, infos.map { it.id })

        val vision = infos.single { it.id == "lfm2-vl-450m-q8-0" }
        assertEquals("LFM2-VL-450M-Q8_0.gguf", vision.ggufFileName)
        assertEquals("ggml-org/LFM2-VL-450M-GGUF", vision.huggingFaceRepoId)
        assertTrue(vision.supportsVision)
        assertFalse(vision.isCloudModel)
        // The parameter label is taken from the model, as in 450M or 1.5B.
        assertEquals("450M", vision.paramCountLabel)

        val text = infos.single { it.id == "qwen2-5-1-5b-instruct-q4-k-m" }
        assertFalse(text.supportsVision)
        assertEquals("1.5B", text.paramCountLabel)
    }

    @Test
    fun cloudEntriesAreCloudModelsWithVisionFromTheCatalog() {
        val infos = PredefinedModelCatalog.asCloudModelInfo()
        // Every cloud info is marked as cloud and has an id beginning with "cloud:".
        assertTrue(infos.all { it.isCloudModel && it.id.startsWith("cloud:") })
        PredefinedModelCatalog.cloudModels.forEach { cloud ->
            val info = infos.single { it.id == cloud.id }
            assertEquals(cloud.supportsVision, info.supportsVision)
            // A projector path is set exactly for the cloud entries that support vision.
            assertEquals(cloud.supportsVision, info.mmprojLocalPath != null)
        }
    }

    @Test
    fun displayNamesComeFromTheCatalogThenFromTheFileName() {
        // The directory, "instruct", the quantisation and the extension are dropped, and the
        // version gets its dots.
        assertEquals("Qwen 2.5 1.5B", PredefinedModelCatalog.cleanDisplayName(null, "models/qwen2.5-1.5b-instruct-q4_k_m.gguf"))
        // A catalogue id resolves to that entry's name.
        assertEquals("Llama 3.2 1B", PredefinedModelCatalog.cleanDisplayName("llama-3-2-1b-instruct-q4-k-m"))
        // Vision in a file name becomes a "(Vision)" suffix.
        assertEquals("Llama 3.2 11B (Vision)", PredefinedModelCatalog.cleanDisplayName(null, "Llama-3.2-11B-Vision-Instruct.Q4_K_M.gguf"))
        // A blank id with no file name gives an empty name.
        assertEquals("", PredefinedModelCatalog.cleanDisplayName(" ", null))
        // A name with no size in it gives no parameter label.
        assertNull(ModelInfo(id = "x", name = "custom").paramCountLabel)
    }
}
