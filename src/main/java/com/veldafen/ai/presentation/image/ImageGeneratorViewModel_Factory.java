/*
 * Dagger factory that assembles an ImageGeneratorViewModel from seven dependencies: context, image
 * engine, image repository, diffusion model repository, local upscaler, image storage and
 * subscription manager. Each get call pulls one value from every provider and passes them
 * positionally to the view model's constructor, so each call yields a new view model.
 */
package com.veldafen.ai.presentation.image;

import android.content.Context;

import com.veldafen.ai.data.diffusion.repository.DiffusionModelRepository;
import com.veldafen.ai.data.diffusion.upscaler.LocalUpscalerManager;
import com.veldafen.ai.data.local.ImageStorageManager;

import dagger.internal.Factory;

import app.domain.ImageRepository;
import app.domain.SubscriptionManager;

import engine.ImageEngine;

import javax.inject.Provider;

public final class ImageGeneratorViewModel_Factory implements Factory {
    private final Provider contextProvider;
    private final Provider engineProvider;
    private final Provider imageStorageManagerProvider;
    private final Provider localUpscalerManagerProvider;
    private final Provider modelRepositoryProvider;
    private final Provider repositoryProvider;
    private final Provider subscriptionRepositoryProvider;

    /**
     * Argument order is fixed: Context, ImageEngine, ImageRepository, DiffusionModelRepository,
     * LocalUpscalerManager, ImageStorageManager, then the SubscriptionManager held in
     * subscriptionRepositoryProvider; get casts in that order, so a misordered list fails at the
     * first mismatched cast.
     */
    public ImageGeneratorViewModel_Factory(Provider provider, Provider provider2, Provider provider3, Provider provider4, Provider provider5, Provider provider6, Provider provider7) {
        this.contextProvider = provider;
        this.engineProvider = provider2;
        this.repositoryProvider = provider3;
        this.modelRepositoryProvider = provider4;
        this.localUpscalerManagerProvider = provider5;
        this.imageStorageManagerProvider = provider6;
        this.subscriptionRepositoryProvider = provider7;
    }

    public static ImageGeneratorViewModel_Factory create(Provider provider, Provider provider2, Provider provider3, Provider provider4, Provider provider5, Provider provider6, Provider provider7) {
        return new ImageGeneratorViewModel_Factory(provider, provider2, provider3, provider4, provider5, provider6, provider7);
    }

    /**
     * Static so code already holding the dependencies can build the view model without providers;
     * get goes through it.
     */
    public static ImageGeneratorViewModel newInstance(Context context, ImageEngine imageEngine, ImageRepository imageRepository, DiffusionModelRepository diffusionModelRepository, LocalUpscalerManager localUpscalerManager, ImageStorageManager imageStorageManager, SubscriptionManager subscriptionManager) {
        return new ImageGeneratorViewModel(context, imageEngine, imageRepository, diffusionModelRepository, localUpscalerManager, imageStorageManager, subscriptionManager);
    }

    @Override
    public ImageGeneratorViewModel get() {
        // Nothing is cached here, so each call asks every provider again and any sharing of
        // instances depends on the providers themselves.
        return newInstance((Context) this.contextProvider.get(), (ImageEngine) this.engineProvider.get(), (ImageRepository) this.repositoryProvider.get(), (DiffusionModelRepository) this.modelRepositoryProvider.get(), (LocalUpscalerManager) this.localUpscalerManagerProvider.get(), (ImageStorageManager) this.imageStorageManagerProvider.get(), (SubscriptionManager) this.subscriptionRepositoryProvider.get());
    }
}
