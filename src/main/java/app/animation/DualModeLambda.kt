package app.animation

import app.select.SelectField
import com.veldafen.ai.domain.model.SubscriptionTier
import kotlin.jvm.internal.Lambda

/** Restart lambda shared by two composables; [caseIndex] picks which one is re-invoked. */
class DualModeLambda : Lambda<Any?>, i9.m_2 {

    /**
     * Set to 0 by the SelectField constructor and 1 by the animated-block constructor. It decides
     * which fields are non-null.
     */
    private val caseIndex: Int
    private val label: String
    private val modifier: y0.m_2
    private val enabled: Boolean
    private val changedFlags: Int
    private val defaultFlags: Int

    /** Arguments for [SelectField]. */
    constructor(
        label: String,
        items: List<SelectOption>,
        onSelect: Function1<String, Unit>,
        modifier: y0.m_2,
        enabled: Boolean,
        tier: SubscriptionTier?,
        onDismiss: Function1<Any?, Unit>,
        changedFlags: Int,
        defaultFlags: Int,
    ) : super(2) {
        this.caseIndex = 0
        this.label = label
        this.items = items
        this.onSelect = onSelect
        this.modifier = modifier
        this.enabled = enabled
        this.tier = tier
        this.onDismiss = onDismiss
        this.changedFlags = changedFlags
        this.defaultFlags = defaultFlags
    }

    /** Arguments for an animated-visibility block inside a column scope. */
    constructor(
        scope: x.s_2,
        enabled: Boolean,
        modifier: y0.m_2,
        enterTransition: r.e0_2,
        exitTransition: r.h0_2,
        label: String,
        content: u0.a_2,
        changedFlags: Int,
        defaultFlags: Int,
    ) : super(2) {
        this.caseIndex = 1
        this.stateHolder = scope
        this.enabled = enabled
        this.modifier = modifier
        this.enterTransition = enterTransition
        this.exitTransition = exitTransition
        this.label = label
        this.content = content
        this.changedFlags = changedFlags
        this.defaultFlags = defaultFlags
    }

    /**
     * These stay null when caseIndex is 1. Only the case 0 branch reads them, through non-null
     * casts.
     */
    private var items: List<SelectOption>? = null
    private var onSelect: Function1<String, Unit>? = null
    private var tier: SubscriptionTier? = null
    private var onDismiss: Function1<Any?, Unit>? = null

    /** Column scope the animated block is placed in. */
    private var stateHolder: x.s_2? = null
    private var enterTransition: r.e0_2? = null
    private var exitTransition: r.h0_2? = null
    private var content: u0.a_2? = null

    override fun invoke(o1: Any?, o2: Any?): Any? {
        // Every value other than 0 goes to the animated block. The constructors only set 0 or 1.
        return when (caseIndex) {
            0 -> {
                val composer = o1 as m0.l_2
                (o2 as Number).toInt()
                // Bit 0 is forced on; for example, changedFlags 6 gives 7. defaultFlags passes
                // through unchanged.
                val changed0 = m0.q_2.S(changedFlags or 1)
                val changed1 = defaultFlags
                // These casts throw if the case 0 fields are null, which the first constructor
                // prevents by assigning them all.
                SelectField(
                    label,
                    items as List<SelectOption>,
                    onSelect as Function1<String, Unit>,
                    modifier,
                    enabled,
                    tier,
                    onDismiss as Function1<Any?, Unit>,
                    composer,
                    changed0,
                    changed1
                )
                Unit
            }

            else -> {
                val composer = o1 as m0.l_2
                (o2 as Number).toInt()
                val changed0 = m0.q_2.S(changedFlags or 1)
                val changed1 = defaultFlags
                // The nullable fields are passed as they are; the second constructor assigns all
                // of them.
                n2.f0_2.d(stateHolder, enabled, modifier, enterTransition, exitTransition, label, content, composer, changed0, changed1)
                Unit
            }
        }
    }
}
