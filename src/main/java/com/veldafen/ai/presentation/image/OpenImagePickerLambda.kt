package com.veldafen.ai.presentation.image

import androidx.activity.result.ActivityResultLauncher

private class OpenImagePickerLambda(
    private val pickImageLauncher: ActivityResultLauncher<String>,
) : () -> Unit {
    override fun invoke() {
        pickImageLauncher.launch("image/*")
    }
}
