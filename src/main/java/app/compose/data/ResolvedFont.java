/*
 * A font result that can be read through State and also reports whether loading has finished.
 */
package app.compose.data;

import app.ai.tasks.State;

public interface ResolvedFont extends State {
    boolean isLoaded();
}
