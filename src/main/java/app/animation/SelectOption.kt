package app.animation

import com.veldafen.ai.domain.model.SubscriptionTier

/**
 * Modèle d'une option de sélection.
 *
 * @param value Valeur technique de l'option (non affichée à l'utilisateur)
 * @param label Libellé affiché à l'utilisateur
 * @param requiredTier Tier d'abonnement requis pour sélectionner cette option (null = FREE)
 */
class SelectOption(
    val value: String,
    val label: String,
    val requiredTier: SubscriptionTier?,
) {
    override fun toString(): String = "OrusSelectOption(value=${value}, label=${label}, requiredTier=${requiredTier})"

    /**
     * This uses the same three fields as equals, so equal options always hash alike. A null
     * requiredTier contributes 0.
     */
    override fun hashCode(): Int {
        var result = value.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + (requiredTier?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectOption) return false
        if (value != other.value) return false
        if (label != other.label) return false
        // A null requiredTier and FREE compare unequal here.
        if (requiredTier != other.requiredTier) return false
        return true
    }
}
