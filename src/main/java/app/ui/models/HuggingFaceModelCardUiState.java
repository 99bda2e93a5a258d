/*
 * Immutable view state for one model card: whether it is expanded, whether variants are still
 * loading, the list of variants, and download states keyed by string. The map is a LinkedHashMap,
 * so it iterates in insertion order. Equality and hashing cover all four parts by value. Map
 * equality ignores entry order.
 */
package app.ui.models;

import com.veldafen.ai.domain.model.DownloadState;
import com.veldafen.ai.domain.model.HuggingFaceGgufVariant;
import java.util.LinkedHashMap;
import java.util.List;

public final class HuggingFaceModelCardUiState {
    public final LinkedHashMap<String, DownloadState> downloadStates;
    public final boolean expanded;
    public final boolean loadingVariants;
    public final List<HuggingFaceGgufVariant> variants;

    public HuggingFaceModelCardUiState(boolean expanded, boolean loadingVariants, List<HuggingFaceGgufVariant> variants, LinkedHashMap<String, DownloadState> downloadStates) {
        this.expanded = expanded;
        this.loadingVariants = loadingVariants;
        this.variants = variants;
        this.downloadStates = downloadStates;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof HuggingFaceModelCardUiState) {
            HuggingFaceModelCardUiState huggingFaceModelCardUiState = (HuggingFaceModelCardUiState) obj;
            // variants and downloadStates must not be null, because equals and hashCode call
            // methods on both of them.
            return this.expanded == huggingFaceModelCardUiState.expanded && this.loadingVariants == huggingFaceModelCardUiState.loadingVariants && this.variants.equals(huggingFaceModelCardUiState.variants) && this.downloadStates.equals(huggingFaceModelCardUiState.downloadStates);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds the parts with multiplier 31. With expanded=true (hash 1231),
        // loadingVariants=false (1237), an empty list (1) and an empty map (0), the result is
        // ((1231*31+1237)*31+1)*31+0 = 37861509.
        return this.downloadStates.hashCode() + ((this.variants.hashCode() + ((Boolean.hashCode(this.loadingVariants) + (Boolean.hashCode(this.expanded) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "HuggingFaceModelCardUiState(expanded=" + this.expanded + ", loadingVariants=" + this.loadingVariants + ", variants=" + this.variants + ", downloadStates=" + this.downloadStates + ")";
    }
}
