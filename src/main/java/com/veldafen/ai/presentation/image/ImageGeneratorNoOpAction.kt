package com.veldafen.ai.presentation.image

/** Action vide nommée. */
private object ImageGeneratorNoOpAction : () -> Unit {
    /**
     * Does nothing; stands in where an action is required but none applies.
     */
    override fun invoke() {}
}
