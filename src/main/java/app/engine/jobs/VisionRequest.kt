/*
 * Holds a projector path and encoded images grouped by message id.
 */
package app.engine.jobs

internal data class VisionRequest(
    val projectorPath: String,
    val encodedImagesByMessageId: Map<String, List<String>>,
)
