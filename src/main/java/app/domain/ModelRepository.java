package app.domain;

import com.veldafen.ai.domain.model.ModelInfo;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.StateFlow;

import java.util.List;

import kotlin.coroutines.Continuation;

/**
 * Only getDownloadStates, downloadModel and getDownloadableModels take no continuation argument;
 * every other call takes one.
 */
public interface ModelRepository {
    StateFlow getDownloadStates();

    Object deleteModel(ModelInfo modelInfo, Continuation continuation);

    Flow downloadModel(ModelInfo modelInfo);

    Object getHuggingFaceGgufVariants(String repoId, Continuation continuation);

    List getDownloadableModels();

    Object getLocalModels(Continuation continuation);

    Object getModelMetadata(ModelInfo modelInfo, Continuation continuation);

    Object importLocalModel(String path, Continuation continuation);

    Object searchHuggingFaceModels(String query, String filter, Continuation continuation);
}
