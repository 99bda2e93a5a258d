/*
 * Exposes the view model's key string through the Factory interface, using a single shared
 * instance that the InstanceHolder idiom creates when InstanceHolder is first used.
 */
package com.veldafen.ai.presentation.image;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public final class ImageGeneratorViewModel_HiltModules_KeyModule_ProvideFactory implements Factory {

    public static final class InstanceHolder {
        private static final ImageGeneratorViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE;

        static {
            // Runs during InstanceHolder's class initialization, which Java performs once on first
            // access, so every create call returns this same object.
            INSTANCE = new ImageGeneratorViewModel_HiltModules_KeyModule_ProvideFactory();
        }

        private InstanceHolder() {
        }

        public static ImageGeneratorViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
            return INSTANCE;
        }
    }

    public static ImageGeneratorViewModel_HiltModules_KeyModule_ProvideFactory create() {
        return ImageGeneratorViewModel_HiltModules_KeyModule_ProvideFactory.InstanceHolder.getInstance();
    }

    public static String provide() {
        String string = ImageGeneratorViewModel_HiltModules.KeyModule.provide();
        // The key method returns a string literal, so this null check always passes here.
        Preconditions.checkNotNullFromProvides(string);
        return string;
    }

    @Override
    public String get() {
        // get delegates to the static provide, so both paths return the same key.
        return ImageGeneratorViewModel_HiltModules_KeyModule_ProvideFactory.provide();
    }
}
