package app.domain;

import android.graphics.Bitmap;

import gc.g_2;

import y8.d_2;

public interface ImageRepository {
    Object deleteImage(String id, d_2 continuation);

    Object exportToGallery_gIAlu_s(String id, d_2 continuation);

    g_2 getAllImages();

    /**
     * Stores the bitmap with all of its generation parameters; generationTimeMs is in
     * milliseconds.
     */
    Object saveGeneratedImage(Bitmap bitmap, String prompt, String negativePrompt, int width, int height, int steps, float guidanceScale, long seed, String modelName, String scheduler, long generationTimeMs, d_2 continuation);

    Object toggleFavorite(String id, boolean favorite, d_2 continuation);

    /**
     * The path and the dimensions are replaced together for the given id.
     */
    Object updateImagePath(String id, String path, int width, int height, d_2 continuation);
}
