/*
 * Property reference that reads showTrimExcessModelsSheet from a ChatUiState.
 */
package app.chat.ui

import kotlin.reflect.KProperty1

val showTrimSheet: KProperty1<ChatUiState, Boolean> = ChatUiState::showTrimExcessModelsSheet
