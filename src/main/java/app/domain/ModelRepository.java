package app.domain;

import com.veldafen.ai.domain.model.ModelInfo;

import gc.g_2;
import gc.x0_2;

import java.util.List;

import y8.d_2;

/**
 * Only getDownloadStates, downloadModel and getDownloadableModels take no continuation argument;
 * every other call takes one.
 */
public interface ModelRepository {
    x0_2 getDownloadStates();

    Object deleteModel(ModelInfo modelInfo, d_2 continuation);

    g_2 downloadModel(ModelInfo modelInfo);

    Object getHuggingFaceGgufVariants(String repoId, d_2 continuation);

    List getDownloadableModels();

    Object getLocalModels(d_2 continuation);

    Object getModelMetadata(ModelInfo modelInfo, d_2 continuation);

    Object importLocalModel(String path, d_2 continuation);

    Object searchHuggingFaceModels(String query, String filter, d_2 continuation);
}
