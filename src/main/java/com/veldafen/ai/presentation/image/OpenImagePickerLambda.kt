package com.veldafen.ai.presentation.image

import app.ui.callbacks.k_2

private class OpenImagePickerLambda(
    private val pickImageLauncher: k_2,
) : () -> Unit {
    override fun invoke() {
        pickImageLauncher.a("image/*")
    }
}
