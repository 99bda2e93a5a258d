package app.picker

import com.veldafen.ai.domain.model.SubscriptionTier

/** An option of a picker: the value it selects, and the tier it needs, if any. */
class PickerOption(val value: Any?, val requiredTier: SubscriptionTier?)
