/*
 * Bundles many unrelated zero-argument actions into one Function0: kind picks the branch, and
 * target and argument carry that branch's inputs, cast to whatever the branch expects. Some
 * branches act on settings state, such as resending a verification email, sending a reset,
 * resetting device settings, deleting a plugin, removing the avatar, or picking a tier or voice
 * pack. Others build serialization descriptors, walk node chains, detach views or decode images.
 * Branches 9, 16, 19, 20, 21, 22 and the default return the value they build, and the rest return
 * Unit. A wrong target or argument type fails its cast only when invoke runs.
 */
package app.settings

import android.content.Context
import android.graphics.ImageDecoder
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import com.veldafen.ai.data.voice.VoicePackDefinition
import com.veldafen.ai.domain.model.Plugin
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.presentation.settings.AccountViewModel
import com.veldafen.ai.presentation.settings.DeviceSettingsViewModel
import com.veldafen.ai.presentation.settings.PluginManagerViewModel
import java.io.File
import java.util.ArrayList
import java.util.LinkedHashMap

class SettingsAction(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
    @JvmField val argument: Any?
) : Function0<Any?> {

    /**
     * Stores serializer in target and serialName in argument with kind 9, the slots branch 9 reads
     * them back from.
     */
    constructor(
        serialName: String,
        serializer: kotlinx.serialization.g_2
    ) : this(serializer, 9, serialName)

    override fun invoke(): Any? =
        when (this.kind) {
            0 -> {
                // The email is passed exactly as held, with no trimming or empty check.
                val vm = this.target as AccountViewModel
                val email = this.argument as String
                vm.resendVerificationEmail(email)
                Unit 
            }

            1 -> {
                val state = this.target as c1.l_2
                val controller = this.argument as u1.o2_2?
                state.a()
                // state.a() always runs first; a null controller only skips the second call.
                if (controller != null) {
                    (controller as u1.o1_2).b()
                }
                Unit
            }

            2 -> {
                val onSendReset = this.target as Function1<String, Unit>
                val emailInput = this.argument as m0.a1_2<Any?>
                val email = ac.o_2.o1(emailInput.getValue() as String).toString()
                // When the processed text is empty, nothing is sent and the input is left
                // unchanged, so an empty field does nothing.
                if (email.length > 0) {
                    onSendReset.invoke(email) 
                    // The input is cleared only after onSendReset returns, so if that call throws,
                    // the typed text stays.
                    emailInput.setValue("")
                }
                Unit
            }

            3 -> {
                // Here target holds the value itself, which is stored as given, null included.
                val value = this.target  
                val state = this.argument as m0.a1_2<Any?> 
                state.setValue(value)
                Unit
            }

            4 -> {
                val deviceVm = this.target as DeviceSettingsViewModel
                val onShowStatus = this.argument as Function1<String, Unit>
                deviceVm.resetToDefaults()
                // The status text appears only after resetToDefaults returns; an exception there
                // skips it.
                onShowStatus.invoke("Settings reset")
                Unit
            }

            5 -> {
                val editingPlugin = this.target as m0.a1_2<Any?>
                // A held plugin is deleted first, and the slot is cleared whether or not one was
                // held, so a second call finds null and deletes nothing.
                val plugin = editingPlugin.getValue() as Plugin?
                if (plugin != null) {
                    (this.argument as PluginManagerViewModel).deletePlugin(plugin)
                }
                editingPlugin.setValue(null)
                Unit
            }

            6 -> {
                val appContext = this.target as Context
                try {
                    // File.delete returns false rather than throwing when the file is absent; only
                    // a thrown exception reaches n2.a0_2.m, and the avatar slot is cleared in
                    // every case.
                    val customProfileAvatarPath = File(appContext.getFilesDir(), "custom_profile_avatar.png")
                    customProfileAvatarPath.delete()
                } catch (e: Throwable) {
                    n2.a0_2.m(e)
                }
                val customProfileAvatarUri = this.argument as m0.a1_2<Any?>
                customProfileAvatarUri.setValue(null)
                Unit
            }

            7 -> {
                val tier = this.argument as SubscriptionTier
                (this.target as Function1<SubscriptionTier, Unit>).invoke(tier) 
                Unit
            }

            8 -> {
                val pack = this.target as VoicePackDefinition
                val selectedVoicePackId = this.argument as m0.a1_2<Any?>
                // Only the pack's id is stored, not the pack.
                selectedVoicePackId.setValue(pack.id)
                Unit
            }

            9 -> {
                val serialName = this.argument as String
                val serializer = this.target as kotlinx.serialization.g_2
                n2.v_2.L(serialName, vc.c_2.c, arrayOf<vc.g_2>(), kotlinx.serialization.f_2(serializer, 1))
            }

            10 -> {
                val set = this.target as o0.b_2
                val scope = this.argument as m0.u_2
                // Only the first b entries of c are visited, so entries past b are ignored and a b
                // of 0 visits nothing; a null entry makes the cast to Any throw.
                val values = set.c
                val size = set.b

                for (i in 0 until size) {
                    val item = values[i] as Any
                    scope.x(item)
                }
                Unit
            }

            11 -> {
                val owner = this.target as fc.k_2
                val content = this.argument
                owner.j(content) 
                Unit
            }

            12 -> {
                val value = this.argument as t.g0_2 
                val resultRef = this.target as kotlin.jvm.internal.h0_2
                // The result is written into the b field of the holder rather than returned.
                resultRef.b = t1.f_2.p(value, r1.r0_2.a)
                Unit
            }

            13 -> {
                val chain = (this.target as androidx.compose.ui.node.a_2).D
                val configRef = this.argument as kotlin.jvm.internal.h0_2

                // The whole chain is skipped unless bit 8 is set in chain.e.h_2. Nodes are then
                // walked from chain.d along i, and only those whose d has bit 8 are visited.
                if ((chain.e.h_2 and 8) != 0) {
                    var node: y0.l_2? = chain.d
                    while (node != null) {
                        if ((node.d and 8) != 0) {
                            var current: y0.l_2? = node
                            var stack: o0.f_2<y0.l_2>? = null
                            // Visit the node and, for delegating nodes, every matching delegate.
                            while (current != null) {
                                if (current is t1.r1_2) {
                                    // When G() is true, a fresh config with d set replaces the one
                                    // in configRef. Otherwise the config already in configRef.b is
                                    // reused, so later nodes write into it, and c0 receives
                                    // whichever config is current.
                                    if (current.G()) {
                                        val config = z1.k_2()
                                        configRef.b = config
                                        config.d = true
                                    }
                                    if (current.r0()) {
                                        (configRef.b as z1.k_2).c = true
                                    }
                                    current.c0(configRef.b as z1.k_2)
                                } else if ((current.d and 8) != 0 && current is t1.m_2) {
                                    // Delegates are scanned along m. The first one with bit 8
                                    // becomes current directly. From the second match on, current
                                    // (if still held) is pushed and cleared, and each further
                                    // match is pushed onto a stack created with room for 16.
                                    var delegate: y0.l_2? = current.v
                                    var count = 0
                                    while (delegate != null) {
                                        if ((delegate.d and 8) != 0) {
                                            if (++count == 1) {
                                                current = delegate
                                            } else {
                                                if (stack == null) {
                                                    stack = o0.f_2(arrayOfNulls<y0.l_2>(16))
                                                }
                                                if (current != null) {
                                                    stack.b(current)
                                                    current = null
                                                }
                                                stack.b(delegate)
                                            }
                                        }
                                        delegate = delegate.m
                                    }
                                    // With exactly one match, the loop continues on that delegate
                                    // without using the stack. With none or several, the next node
                                    // comes from t1.f_2.f(stack). E.g. with matches A, B and C, A
                                    // is held, then A and B are pushed when B is found, then C is
                                    // pushed, so three count toward the stack.
                                    if (count == 1) {
                                        continue
                                    }
                                }
                                current = t1.f_2.f(stack)
                            }
                        }
                        node = node.i
                    }
                }

                Unit
            }

            14 -> {
                val lookaheadDelegate = this.target as t1.p0_2
                val coordinator = lookaheadDelegate.a().r
                val placementScope = coordinator?.o
                    ?: (t1.f_2.z(lookaheadDelegate.a) as u1.c0_2).getPlacementScope()
                val placeNode = this.argument as t1.n0_2
                val block = placeNode.G

                // With no G block, the call takes only H and I; otherwise G is passed as an extra
                // argument.
                if (block == null) {
                    r1.s0_2.e(lookaheadDelegate.a(), placeNode.H, placeNode.I)
                } else {
                    r1.s0_2.k(lookaheadDelegate.a(), placeNode.H, placeNode.I, block)
                }

                Unit
            }

            15 -> {
                (this.target as t1.c1_2).D0(this.argument as e1.t_2)
                Unit
            }

            // Returns the message text instead of throwing. E.g. with b = 3 the text begins "Only
            // found 3 digits in a row, but need to parse " followed by the argument's b().
            16 -> "Only found " + (this.target as kotlin.jvm.internal.f0_2).b +
                " digits in a row, but need to parse " + (this.argument as tc.i_2).b()

            17 -> {
                val owner = this.target as u1.c0_2
                val handler: ViewGroup = owner.`getAndroidViewsHandler$ui_release`()
                val view: View = this.argument as q2.o_2
                // The view leaves the handler first. Then its entry in holderToLayoutNode is
                // removed, and the layout node it mapped to is removed from layoutNodeToHolder, so
                // neither map keeps a link to the detached view.
                handler.removeViewInLayout(view)
                val layoutNodeToHolder = owner.`getAndroidViewsHandler$ui_release`().layoutNodeToHolder
                val layoutNode = owner.`getAndroidViewsHandler$ui_release`().holderToLayoutNode.remove(view)
                layoutNodeToHolder.remove(layoutNode)
                // 0 is View.IMPORTANT_FOR_ACCESSIBILITY_AUTO, the platform default.
                view.setImportantForAccessibility(0)
                Unit
            }

            18 -> {
                val delegate = this.argument as u1.p0_2
                val scrollScope = this.target as u1.m2_2
                val horizontalRange = scrollScope.i
                val verticalRange = scrollScope.m
                val oldHorizontal = scrollScope.d
                val oldVertical = scrollScope.h
                // Each delta is the range's current value minus the last value kept in scrollScope
                // (d horizontally, h vertically). A missing range or missing old value counts as
                // no movement; e.g. an old 10f that now reads 25f gives a deltaX of 15f.
                val deltaX = if (horizontalRange != null && oldHorizontal != null)
                    ((horizontalRange.a as Function0<*>).invoke() as Number).toFloat() - oldHorizontal else 0.0f
                val deltaY = if (verticalRange != null && oldVertical != null)
                    ((verticalRange.a as Function0<*>).invoke() as Number).toFloat() - oldVertical else 0.0f

                // Only real movement refreshes the focused node's screen bounds, invalidates h_2,
                // and records the ranges under virtualId for the scrolled node that has a layout
                // node.
                if (deltaX != 0.0f || deltaY != 0.0f) {
                    val virtualId = delegate.B(scrollScope.b)
                    val focusedNode = delegate.o().get(delegate.t) as u1.n2_2?
                    if (focusedNode != null) {
                        // An IllegalStateException while setting bounds is swallowed, so the
                        // invalidate and the range recording still run.
                        try {
                            val nodeInfo: AccessibilityNodeInfo? = delegate.u
                            if (nodeInfo != null) {
                                nodeInfo.setBoundsInScreen(delegate.g(focusedNode))
                            }
                        } catch (e: IllegalStateException) {
                        }
                    }
                    delegate.h_2.invalidate()
                    val scrolledNode = delegate.o().get(virtualId) as u1.n2_2?
                    if (scrolledNode != null) {
                        val semanticsNode = scrolledNode.a
                        if (semanticsNode != null) {
                            val layoutNode = semanticsNode.c
                            if (layoutNode != null) {
                                if (horizontalRange != null) {
                                    delegate.w.put(virtualId, horizontalRange)
                                }
                                if (verticalRange != null) {
                                    delegate.x.put(virtualId, verticalRange)
                                }
                                delegate.x(layoutNode)
                            }
                        }
                    }
                }
                // The kept old values are refreshed on every call, even with no movement, so the
                // next delta is measured from the current value.
                if (horizontalRange != null) {
                    scrollScope.d = (horizontalRange.a as Function0<*>).invoke() as Float
                }
                if (verticalRange != null) {
                    scrollScope.h = (verticalRange.a as Function0<*>).invoke() as Float
                }
                Unit
            }

            19 -> {
                val decoderRef = kotlin.jvm.internal.h0_2(0)
                val decoder = this.target as v4.c0_2
                var source: v4.d0 = decoder.a
                val bufferedSource = source.g0()
                // The start of the source is compared with two byte patterns held in v4.u_2. On a
                // match, the data is rewrapped through v4.t_2 and buffered with a cache directory
                // from ContextAction(context, 5) before decoding.
                if (bufferedSource.d(0L, v4.u_2.b) || bufferedSource.d(0L, v4.u_2.a)) {
                    val buffered = pd.b_2.c(v4.t_2(source.g0()))
                    val context = decoder.b.a
                    val cacheDirectory = ContextAction(context, 5)
                    source = v4.f0_2(buffered, cacheDirectory, null)
                }
                // decoderRef is handed to v4.a0_2 and read back afterwards. The finally block
                // closes any ImageDecoder found there and always closes the source, whether
                // decoding returned or threw; the decoded Drawable is the branch's result.
                try {
                    val imageSource = v4.c0_2.b(decoder, source)
                    val isSampled = this.argument as kotlin.jvm.internal.c0_2
                    ImageDecoder.decodeDrawable(imageSource, v4.a0_2(decoderRef, decoder, isSampled))
                } finally {
                    val imageDecoder = decoderRef.b as ImageDecoder?
                    if (imageDecoder != null) {
                        imageDecoder.close()
                    }
                    source.close()
                }
            }

            20 -> {
                // The function in a is called with the argument, and its serializer is wrapped by
                // xc.k_2, which becomes the result.
                val factory = (this.target as xc.q_2).a as Function1<Any?, Any?>
                val serializer = factory.invoke(this.argument as p9.d_2) as kotlinx.serialization.b_2
                xc.k_2(serializer)
            }

            21 -> {
                val enumSerializer = this.target as xc.c0_2
                val serialName = this.argument as String
                val values: Array<Enum<*>> = enumSerializer.a
                // The descriptor is sized to the number of values, and each value's name is added
                // in the order of a with false as the second argument; e.g. three values give
                // three entries.
                val descriptor: xc.g1_2 = xc.b0_2(serialName, values.size)
                for (value in values) {
                    descriptor.b(value.name, false)
                }
                descriptor
            }

            22 -> {
                val itemProvider = (this.target as m0.c0_2<*>).getValue() as z.j_2
                val parentScopeProxy = this.argument as z.c0_2 
                val key = parentScopeProxy.a.f.getValue() as o9.l_2 
                val map = a0.s1_2(key, itemProvider)

                z.o_2(parentScopeProxy, itemProvider, map) 
            }

            else -> {
                val descriptor = this.target as vc.g_2
                val json = this.argument as yc.d_2
                val namesMap = LinkedHashMap<String, Int>()
                // zc.s_2.p is called with the descriptor and json before any names are collected.
                zc.s_2.p(descriptor, json)
                val elementCount = descriptor.g()
                for (index in 0 until elementCount) {
                    // Every yc.t_2 annotation on element index is gathered, and v8.t_2.q1 picks
                    // one from that list. A null result, or null names, means the element adds no
                    // names.
                    val annotations: Iterable<*> = descriptor.i(index)
                    val jsonNamesList = ArrayList<Any?>()
                    for (annotation in annotations) {
                        if (annotation is yc.t_2) {
                            jsonNamesList.add(annotation)
                        }
                    }
                    val jsonNames = v8.t_2.q1(jsonNamesList) as yc.t_2?
                    val names = jsonNames?.names
                    if (names != null) {
                        for (name in names) {
                            // entity is "enum value" when descriptor.c() equals vc.j_2.b,
                            // otherwise "property"; it only shapes the error text.
                            val entity = if (descriptor.c() == vc.j_2.b) "enum value" else "property"
                            // A name already mapped to any element throws, even when the same
                            // element lists it twice. E.g. element 0 naming "a" and element 2 also
                            // naming "a" fails, and the message gives both element names.
                            if (namesMap.containsKey(name)) {
                                val message = "The suggested name '" + name + "' for " + entity + " " +
                                    descriptor.h(index) + " is already one of the names for " + entity + " " +
                                    descriptor.h((v8.h0_2.C0(name, namesMap) as Number).toInt()) + " in " + descriptor
                                throw kotlinx.serialization.q_2(message)
                            }
                            namesMap.put(name, index)
                        }
                    }
                }
                // An empty map is replaced by v8.c0_2.b, so callers never get the empty
                // LinkedHashMap.
                if (namesMap.isEmpty()) v8.c0_2.b else namesMap
            }
        }
}
