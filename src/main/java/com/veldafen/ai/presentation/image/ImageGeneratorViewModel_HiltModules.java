/*
 * Holds two declarations for ImageGeneratorViewModel: an abstract binds method that types it as a
 * ViewModel, and a key method that returns its fully qualified class name.
 */
package com.veldafen.ai.presentation.image;

import androidx.lifecycle.ViewModel;

public final class ImageGeneratorViewModel_HiltModules {

    public static abstract class BindsModule {
        /**
         * Private constructors keep these holders from being instantiated.
         */
        private BindsModule() {
        }

        public abstract ViewModel binds(ImageGeneratorViewModel vm);
    }

    public static final class KeyModule {
        private KeyModule() {
        }

        public static String provide() {
            return "com.veldafen.ai.presentation.image.ImageGeneratorViewModel";
        }
    }

    private ImageGeneratorViewModel_HiltModules() {
    }
}
