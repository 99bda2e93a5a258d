/*
 * Click action that runs onClick if it is set, then always reports "Using" plus the item's preset
 * name through onMessage.
 */
package app.ui.models

internal class ModelUseAction(
    private val onClick: (() -> Unit)?,
    private val onMessage: (String) -> Unit,
    private val itemState: ImageModelItemState
) : Function0 <Unit> {
  override fun invoke() {
    this.onClick?.invoke()
    this.onMessage.invoke("Using ${this.itemState.preset.name}")
  }
}
