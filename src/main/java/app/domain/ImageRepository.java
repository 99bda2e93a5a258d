package app.domain;

import android.graphics.Bitmap;

import kotlinx.coroutines.flow.Flow;

import kotlin.coroutines.Continuation;

public interface ImageRepository {
    Object deleteImage(String id, Continuation continuation);

    Object exportToGallery_gIAlu_s(String id, Continuation continuation);

    Flow getAllImages();

    /**
     * Stores the bitmap with all of its generation parameters; generationTimeMs is in
     * milliseconds.
     */
    Object saveGeneratedImage(Bitmap bitmap, String prompt, String negativePrompt, int width, int height, int steps, float guidanceScale, long seed, String modelName, String scheduler, long generationTimeMs, Continuation continuation);

    Object toggleFavorite(String id, boolean favorite, Continuation continuation);

    /**
     * The path and the dimensions are replaced together for the given id.
     */
    Object updateImagePath(String id, String path, int width, int height, Continuation continuation);
}
