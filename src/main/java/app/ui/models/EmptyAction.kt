/*
 * Reusable zero-argument callback whose invocation does nothing and returns Unit.
 */
package app.ui.models

internal class EmptyAction : Function0 <Unit> {
  override fun invoke() {
    // No-op
  }
}
