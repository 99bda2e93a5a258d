/*
 * Supplies the content for one of three custom-provider text fields, picked by variant: 0 for the
 * name, 1 for the base URL and any other value for the API key. Each branch runs the same steps
 * against the composer: it settles the change flags, then either calls P() or builds a full-width
 * container holding a secondary-coloured placeholder and the given inner text field. The
 * placeholder appears only while the matching provider string is empty. The branches differ only
 * in the property checked, the string resource, the text sizes and one group key.
 */
package app.settings

import app.theme.AppUiColors
import com.veldafen.ai.R
import com.veldafen.ai.data.local.CustomCloudProvider

/** Decoration box content: shows a placeholder while the field is empty, then the inner text field. */
class CloudProviderFieldContent(
    private val provider: CustomCloudProvider,
    private val colors: AppUiColors,
    private val variant: Int,
) : Function3<Function2<m0.l_2, Int, Unit>, m0.l_2, Int, Unit> {
    /**
     * The composer is cast to m0.p_2 on every path, so a composer of another type throws
     * ClassCastException.
     */
    override fun invoke(innerTextField: Function2<m0.l_2, Int, Unit>, composer: m0.l_2, changed: Int) {
        when (variant) {
            0 -> {
                var flags = changed
                // The caller's bits under mask 6 are kept when any of them is set; only when both
                // are zero does h(innerTextField) decide between adding 4 or 2.
                if ((flags and 6) == 0) {
                    flags = flags or if ((composer as m0.p_2).h(innerTextField)) 4 else 2
                }
                // P() is called in place of the content only when flags masked by 0x13 equal 18
                // and D() returns true. For example, changed 0 with h false gives flags 2, which
                // masks to 2, so the content is built.
                if ((flags and 0x13) == 18 && (composer as m0.p_2).D()) {
                    (composer as m0.p_2).P()
                } else {
                    val modifier = androidx.compose.foundation.layout.d_2.e(y0.m_2.Companion, 1.0f)
                    val composerImpl = composer as m0.p_2
                    composerImpl.V(733328855)
                    val measurePolicy = x.m_2.c(y0.a_2.e, false, composerImpl)
                    composerImpl.V(-1323940314)
                    val keyHash = composerImpl.P
                    val localMap = composerImpl.n()
                    val nodeFactory = t1.i_2.b
                    val content = r1.z0_2.h(modifier)
                    composerImpl.Y()
                    // When O is set, m(nodeFactory) is called; otherwise k0() is called and the
                    // factory goes unused.
                    if (composerImpl.O) {
                        composerImpl.m(nodeFactory)
                    } else {
                        composerImpl.k0()
                    }
                    m0.q_2.R(t1.i_2.e, measurePolicy, composerImpl)
                    m0.q_2.R(t1.i_2.d, localMap, composerImpl)
                    val setKeyHash = t1.i_2.f
                    // s runs whenever O is set, or when L() differs from the keyHash read from P
                    // above; on a pass without O and with a matching value it is skipped.
                    if (composerImpl.O || composerImpl.L() != keyHash) {
                        p8.a_2.s(keyHash, composerImpl, keyHash, setKeyHash)
                    }
                    p8.a_2.t(0, content, m0.f2_2(composerImpl), composerImpl, 2058660585)
                    composerImpl.V(111009348)
                    // The name length is read at invoke time: an empty name shows the
                    // default-provider string, while even one character hides it. The inner field
                    // below is emitted either way.
                    if (provider.name.length == 0) {
                        val placeholder = n2.q_2.t0(composerImpl, R.string.cloud_providers_custom_provider_default)
                        val placeholderColor = colors.secondaryText
                        // Only this branch sizes its text with C(16) and C(22); the base URL and
                        // API key branches use B(13.5) and C(18) instead.
                        val fontSize = n2.a0_2.C(16)
                        val lineHeight = n2.a0_2.C(22)
                        k0.v2_2.b(placeholder, null, placeholderColor, fontSize, g2.d0.q, null, 0L, null, lineHeight, 0, false, 0, 0, null, composerImpl, 199680, 6,
                                130002)
                    }
                    // This r(false) follows the V(111009348) call whether or not the placeholder
                    // was emitted, so both paths make the same sequence of calls.
                    composerImpl.r(false)
                    // Only the bits of flags under mask 0xe are forwarded with innerTextField, so
                    // any caller bits outside that mask are dropped.
                    g0.e_2.t(flags and 0xe, innerTextField, composerImpl, false, true)
                    composerImpl.r(false)
                    composerImpl.r(false)
                }
            }
            // Base URL branch: the steps match branch 0 except for the group key 1975920114, the
            // base URL placeholder resource and the smaller text sizes.
            1 -> {
                var flags = changed
                if ((flags and 6) == 0) {
                    flags = flags or if ((composer as m0.p_2).h(innerTextField)) 4 else 2
                }
                if ((flags and 0x13) == 18 && (composer as m0.p_2).D()) {
                    (composer as m0.p_2).P()
                } else {
                    val modifier = androidx.compose.foundation.layout.d_2.e(y0.m_2.Companion, 1.0f)
                    val composerImpl = composer as m0.p_2
                    composerImpl.V(733328855)
                    val measurePolicy = x.m_2.c(y0.a_2.e, false, composerImpl)
                    composerImpl.V(-1323940314)
                    val keyHash = composerImpl.P
                    val localMap = composerImpl.n()
                    val nodeFactory = t1.i_2.b
                    val content = r1.z0_2.h(modifier)
                    composerImpl.Y()
                    if (composerImpl.O) {
                        composerImpl.m(nodeFactory)
                    } else {
                        composerImpl.k0()
                    }
                    m0.q_2.R(t1.i_2.e, measurePolicy, composerImpl)
                    m0.q_2.R(t1.i_2.d, localMap, composerImpl)
                    val setKeyHash = t1.i_2.f
                    if (composerImpl.O || composerImpl.L() != keyHash) {
                        p8.a_2.s(keyHash, composerImpl, keyHash, setKeyHash)
                    }
                    p8.a_2.t(0, content, m0.f2_2(composerImpl), composerImpl, 2058660585)
                    composerImpl.V(1975920114)
                    // The base URL placeholder appears only while baseUrl is empty. Its Text call
                    // passes null where branch 0 passes g2.d0.q, and it passes 3072 where branch 0
                    // passes 199680.
                    if (provider.baseUrl.length == 0) {
                        k0.v2_2.b(n2.q_2.t0(composerImpl, R.string.cloud_providers_base_url_placeholder), null, colors.secondaryText,
                                n2.a0_2.B(13.5), null, null, 0L, null, n2.a0_2.C(18), 0, false, 0, 0, null, composerImpl,
                                3072, 6, 130034)
                    }
                    composerImpl.r(false)
                    g0.e_2.t(flags and 0xe, innerTextField, composerImpl, false, true)
                    composerImpl.r(false)
                    composerImpl.r(false)
                }
            }
            else -> {
                // Reached for every variant other than 0 and 1, so any unexpected variant runs the
                // API key field's placeholder logic.
                var flags = changed
                if ((flags and 6) == 0) {
                    flags = flags or if ((composer as m0.p_2).h(innerTextField)) 4 else 2
                }
                if ((flags and 0x13) == 18 && (composer as m0.p_2).D()) {
                    (composer as m0.p_2).P()
                } else {
                    val modifier = androidx.compose.foundation.layout.d_2.e(y0.m_2.Companion, 1.0f)
                    val composerImpl = composer as m0.p_2
                    composerImpl.V(733328855)
                    val measurePolicy = x.m_2.c(y0.a_2.e, false, composerImpl)
                    composerImpl.V(-1323940314)
                    val keyHash = composerImpl.P
                    val localMap = composerImpl.n()
                    val nodeFactory = t1.i_2.b
                    val content = r1.z0_2.h(modifier)
                    composerImpl.Y()
                    if (composerImpl.O) {
                        composerImpl.m(nodeFactory)
                    } else {
                        composerImpl.k0()
                    }
                    m0.q_2.R(t1.i_2.e, measurePolicy, composerImpl)
                    m0.q_2.R(t1.i_2.d, localMap, composerImpl)
                    val setKeyHash = t1.i_2.f
                    if (composerImpl.O || composerImpl.L() != keyHash) {
                        p8.a_2.s(keyHash, composerImpl, keyHash, setKeyHash)
                    }
                    p8.a_2.t(0, content, m0.f2_2(composerImpl), composerImpl, 2058660585)
                    composerImpl.V(111017436)
                    // An empty apiKey shows the optional-key placeholder; any non-empty key, even
                    // a single space, hides it.
                    if (provider.apiKey.length == 0) {
                        k0.v2_2.b(n2.q_2.t0(composerImpl, R.string.cloud_providers_api_key_optional), null, colors.secondaryText,
                                n2.a0_2.B(13.5), null, null, 0L, null, n2.a0_2.C(18), 0, false, 0, 0, null, composerImpl,
                                3072, 6, 130034)
                    }
                    composerImpl.r(false)
                    g0.e_2.t(flags and 0xe, innerTextField, composerImpl, false, true)
                    composerImpl.r(false)
                    composerImpl.r(false)
                }
            }
        }
    }
}
