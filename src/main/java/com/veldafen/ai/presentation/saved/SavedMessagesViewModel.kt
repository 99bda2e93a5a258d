/*
 * Exposes the saved-message list as screen state and deletes entries by id in viewModelScope.
 */
package com.veldafen.ai.presentation.saved

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.veldafen.ai.data.local.SavedMessagesRepository

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SavedMessagesViewModel(
    private val repository: SavedMessagesRepository,
) : ViewModel() {

    /**
     * The list starts empty until the repository emits; collection stops 5000 ms after the last
     * subscriber leaves, so short gaps keep it running.
     */
    val messages = repository.getAll()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList(),
        )

    fun delete(id: String) {
        viewModelScope.launch {
            repository.delete(id)
        }
    }
}
