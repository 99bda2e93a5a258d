/*
 * Routes each call of a single Function1 to one of many small callbacks, chosen by the opcode
 * fixed at construction, with captured holding the one object that callback works on. Each branch
 * casts p0 and captured to the types it expects, so pairing an opcode with the wrong captured
 * object fails with ClassCastException at call time. The branches cover a settings update,
 * building serialization descriptors, cleanup when a job completes, pointer and layout callbacks,
 * border drawing and scroll offset arithmetic. Any opcode not matched by a branch falls into the
 * last one, which signals a channel only when a shared pending flag is false.
 */
package app.settings

import android.content.Context
import android.os.CancellationSignal
import android.view.Choreographer
import com.veldafen.ai.data.local.CloudSettings
import io.github.jan.supabase.gotrue.AuthConfig
import kotlin.jvm.internal.TypeReference
import kotlin.reflect.KTypeProjection
import kotlin.reflect.KVariance
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor

/**
 * The arity of 1 given to Lambda matches Function1, and both constructor values are immutable, so
 * one instance always runs the same branch against the same captured object.
 */
class LambdaDispatcher(
    val opcode: Int,
    val captured: Any?,
) : kotlin.jvm.internal.Lambda<Any?>(1), Function1<Any?, Any?> {
    @OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
    override fun invoke(p0: Any?): Any? {
        when (opcode) {
        0 -> {
            // Returns a new CloudSettings with captured's provider names added to
            // verifiedProviders; set union keeps names already present from being duplicated, and
            // the old instance is left as it was.
            val old = p0 as CloudSettings
            return old.copy(
                verifiedProviders = old.verifiedProviders + (captured as Set<String>)
            )
        }
        1 -> {
            val descriptor = p0 as KTypeProjection
            val kind = descriptor.variance
            // A null variance marks a star projection, rendered as *; otherwise the rendered type
            // gets its variance as a prefix, for example "out " for an OUT projection and no
            // prefix for INVARIANT.
            val name = if (kind == null) "*" else {
                val type = descriptor.type
                // TypeReference instances render through asString(true); any other type falls back
                // to toString().
                val ret = (type as? TypeReference)?.asString(true) ?: type.toString()
                when (kind) {
                    KVariance.INVARIANT -> ret
                    KVariance.IN -> "in $ret"
                    KVariance.OUT -> "out $ret"
                }
            }
            return name
        }
        2 -> {
            // Builds a two-element descriptor: a string "type" tag, followed by a contextual
            // "value" whose serial name embeds the base class simple name, e.g.
            // kotlinx.serialization.Polymorphic<Shape> for a base class named Shape.
            val surrogateSerializer = p0 as ClassSerialDescriptorBuilder
            surrogateSerializer.element("type", String.serializer().descriptor)
            surrogateSerializer.element(
                "value",
                buildSerialDescriptor(
                    "kotlinx.serialization.Polymorphic<" + (captured as PolymorphicSerializer<*>).baseClass.simpleName + ">",
                    SerialKind.CONTEXTUAL
                )
            )
            surrogateSerializer.annotations = emptyList()
            return Unit
        }
        3 -> {
            val cause = p0 as Throwable?
            val frameCallback = captured as Choreographer.FrameCallback
            runtime.ChoreographerFrameClock.choreographer.removeFrameCallback(frameCallback)
            return Unit
        }
        4 -> {
            val cause = p0 as Throwable?
            val exception = CancellationException("Recomposer effect job completed", cause)
            val this_ = captured as runtime.RecompositionRunner
            // Both paths change the runner's state under its lock, so runnerJob, stateFlow and
            // closeCause are updated together.
            synchronized(this_.lock) {
                val job = this_.runnerJob
                // With a live job the state moves to ShuttingDown, the job is cancelled, the
                // pending continuation is dropped and a completion handler holding the runner and
                // cause is registered; with no job the runner goes straight to ShutDown and keeps
                // the exception as closeCause.
                if (job != null) {
                    this_.stateFlow.value = runtime.RecompositionState.ShuttingDown
                    job.cancel(exception)
                    this_.workContinuation = null
                    job.invokeOnCompletion(support.PairCaptureLambda(this_, 27, cause))
                } else {
                    this_.closeCause = exception
                    this_.stateFlow.value = runtime.RecompositionState.ShutDown
                }
            }
            return Unit
        }
        5 -> {
            val this_ = captured as runtime.ObservedComposition
            this_.recordObservation(p0)
            return Unit
        }
        6 -> {
            val cancellation = p0 as Throwable?
            (captured as CancellationSignal).cancel()
            return Unit
        }
        7 -> {
            val cause = p0 as Throwable?
            (captured as sync.PermitHolder).release()
            return Unit
        }
        8 -> {
            val layoutNode = p0 as input.InputTargetNode
            // A marked node cancels the traversal and sets the captured flag to false; unmarked
            // nodes let it continue and leave the flag unchanged.
            return if (layoutNode.isMarked) {
                val this_ = captured as kotlin.jvm.internal.Ref.BooleanRef
                this_.element = false
                nodes.TraversalControl.CancelTraversal
            } else nodes.TraversalControl.ContinueTraversal
        }
        9 -> {
            val cause = p0 as Throwable?
            val this_ = captured as input.PointerAwaiter
            // The pending continuation is cancelled with the cause and then cleared, so a second
            // call finds null and does nothing.
            this_.continuation?.cancel(cause)
            this_.continuation = null
            return Unit
        }
        10 -> {
            val cause = p0 as Throwable?
            (captured as calls.CancellableCall).cancel()
            return Unit
        }
        11 -> {
            val duration = p0 as unit.ScreenDensity
            (captured as androidx.compose.ui.node.a_2).T(duration)
            return Unit
        }
        12 -> {
            val this_ = captured as transitions.SizeAnimationState
            // Looks up the state stored for key p0; a missing entry yields a PackedSize whose
            // packed value is 0L.
            val state = this_.sizeStates.get(p0) as runtime.ObservableState?
            val packed = if (state != null) (state.value as unit.PackedSize).packedValue else 0L
            return unit.PackedSize(packed)
        }
        13 -> {
            val overlay = p0 as animation.Vector4
            val other = captured as colorspace.ColorSpaceDefinition
            // Each component is clamped before the color is built: v1 and v2 to 0..1, v3 and v4 to
            // -0.5..0.5, so v3 = 0.8 becomes 0.5. The color is built in the Lab space and then
            // converted into the captured color space.
            val a = overlay.v2.coerceIn(0f, 1f)
            val b = overlay.v3.coerceIn(-0.5f, 0.5f)
            val c = overlay.v4.coerceIn(-0.5f, 0.5f)
            val a_param = overlay.v1.coerceIn(0f, 1f)
            val result = graphics.ShapeOutline.colorOf(
                a, b, c, a_param,
                colorspace.ColorSpaceCatalog.labSpace
            )
            val blended = graphics.PackedColor.convert(result, other)
            return graphics.PackedColor(blended)
        }
        14 -> {
            val entry = p0 as Map.Entry<*, *>
            val key = entry.key
            val value = entry.value as layout.CompositionNodes
            val this_ = captured as layout.ComposeLayoutParserUtil
            // Returns false, keeping the value, when the key sits in the first activeCount slots
            // of keyIndex; otherwise the value is disposed and true is returned. A key missing
            // from keyIndex gives -1, so its value is always disposed.
            val index = this_.keyIndex.indexOf(key)
            return if (index >= 0 && index < this_.activeCount) {
                false
            } else {
                value.dispose()
                true
            }
        }
        15 -> {
            val this_ = captured as events.OcrModule
            // Every registration receives p0 along with its own argument, in list order.
            for (listener in this_.registrations as ArrayList<events.Registration>) {
                listener.target.dispatch(p0, listener.argument)
            }
            return Unit
        }
        16 -> {
            val constraints = p0 as unit.PackedSize
            val this_ = captured as foundation.SelfDefinitionComputer
            // Width sits in the high 32 bits and height in the low 32, e.g. 0x0000006400000032
            // gives w = 100 and h = 50.
            val bits = constraints.packedValue
            val sameSize = geometry.SizeUtils.isSame(unit.ListUtils.toSize(bits), this_.containerSize)
            // containerSize is stored on every call, but the effects are resized and invalidated
            // only when the size differs from the previous one.
            this_.containerSize = unit.ListUtils.toSize(bits)
            if (!sameSize) {
                val w = (bits shr 32).toInt()
                val h = (bits and 0xFFFFFFFFL).toInt()
                this_.topEffect.setSize(w, h)
                this_.bottomEffect.setSize(w, h)
                // Left and right effects take width and height swapped, so a 100 by 50 container
                // sizes them 50 by 100.
                this_.leftEffect.setSize(h, w)
                this_.rightEffect.setSize(h, w)
                this_.topEffectAlt.setSize(w, h)
                this_.bottomEffectAlt.setSize(w, h)
                this_.leftEffectAlt.setSize(h, w)
                this_.rightEffectAlt.setSize(h, w)
                this_.invalidateEffects()
                this_.invalidateOverscroll()
            }
            return Unit
        }
        17 -> {
            val cacheDrawScope = p0 as draw.BorderCacheScope
            val this_ = captured as foundation.BorderDrawNode
            val densityFactor = this_.borderWidth

            // Drawing goes ahead only when the scaled border width is non-negative and the smaller
            // side of the draw area is positive; otherwise an empty drawing is returned.
            val canDraw = (cacheDrawScope.density() * densityFactor) >= 0f &&
                geometry.SizeUtils.minDimension(cacheDrawScope.drawEnvironment.size()) > 0f
            if (!canDraw) {
                return cacheDrawScope.drawWith(app.cache.bitmap.BitmapCache.empty)
            }
            // A zero border width becomes a 1-pixel stroke; any other width is density times width
            // rounded up, e.g. width 1.5 at density 2 gives 3.
            val cornerSize = if (unit.Dimension.isEqual(densityFactor, 0f)) 1f else Math.ceil((cacheDrawScope.density() * densityFactor).toDouble()).toFloat()
            // The stroke is capped at half the smaller side, rounded up, so a 5 by 3 area caps it
            // at 2. cornerRadius is half the stroke and places the centre line of the stroke.
            val halfMin = Math.min(cornerSize, Math.ceil((geometry.SizeUtils.minDimension(cacheDrawScope.drawEnvironment.size()) / 2f).toDouble()).toFloat())
            val cornerRadius = halfMin / 2f
            val cornerRadiusVec = math.FloatMath.pack(cornerRadius, cornerRadius)
            // The area shrunk by the stroke on each axis, so that a stroke centred cornerRadius in
            // from the edge stays inside the bounds.
            val offset = sizing.SizeFactory.of(
                geometry.SizeUtils.width(cacheDrawScope.drawEnvironment.size()) - halfMin,
                geometry.SizeUtils.height(cacheDrawScope.drawEnvironment.size()) - halfMin
            )
            // True when two strokes span more than the smaller side, e.g. stroke 2 on a side of 3.
            // In that case the rectangle branch fills the whole area and the rounded branch skips
            // the inner cut-out.
            val isDonut = (halfMin * 2f) > geometry.SizeUtils.minDimension(cacheDrawScope.drawEnvironment.size())

            val outline = this_.shape.createOutline(
                cacheDrawScope.drawEnvironment.size(),
                cacheDrawScope.drawEnvironment.getLayoutDirection(),
                cacheDrawScope
            )

            when (outline) {
                is graphics.RoundedOutline -> {
                    val borderWidth = this_.brush
                    val rrPath = outline.roundRect
                    // Round rects that pass isSimple are stroked directly; all others are drawn as
                    // a path built from the outline.
                    if (shapes.DragHitTester.isSimple(rrPath)) {
                        val topLeftRadius = rrPath.topLeftRadius
                        val stroke = drawing.StrokeStyle(0, halfMin, 0, 0.0f, 30)
                        return cacheDrawScope.drawWith(
                            foundation.RoundRectBorderDrawer(isDonut, borderWidth, topLeftRadius, cornerRadius, halfMin, cornerRadiusVec, offset, stroke)
                        )
                    } else {
                        // The holder and its path are created lazily, once, and then reused; the
                        // path is reset before each rebuild, so earlier contours don't build up.
                        if (this_.pathCache == null) {
                            val newHolder = foundation.BorderPathCache()
                            newHolder.path = null
                            this_.pathCache = newHolder
                        }
                        val pathHolder = this_.pathCache!!
                        var path = pathHolder.path
                        if (path == null) {
                            path = graphics.ShapeOutline.newPath()
                            pathHolder.path = path
                        }
                        path.internalPath.reset()
                        path.addRoundRect(rrPath)
                        // When the stroke leaves room inside, an inner round rect is made, inset
                        // by the stroke with each corner radius reduced by it, and combined with
                        // the outer path through op mode 0.
                        if (!isDonut) {
                            val innerPath = graphics.ShapeOutline.newPath()
                            val insetWidth = rrPath.width() - halfMin
                            val insetHeight = rrPath.height() - halfMin
                            val topLeft = unit.CornerMath.inset(halfMin, rrPath.topLeftRadius)
                            val topRight = unit.CornerMath.inset(halfMin, rrPath.topRightRadius)
                            val bottomLeft = unit.CornerMath.inset(halfMin, rrPath.bottomLeftRadius)
                            val bottomRight = unit.CornerMath.inset(halfMin, rrPath.bottomRightRadius)
                            innerPath.addRoundRect(
                                geometry.RoundedRect(halfMin, halfMin, insetWidth, insetHeight, topLeft, topRight, bottomRight, bottomLeft)
                            )
                            path.op(path, innerPath, 0)
                        }
                        return cacheDrawScope.drawWith(paths.CapturingDrawLambda(path, 10, borderWidth))
                    }
                }
                is graphics.RectangleOutline -> {
                    val borderWidth = this_.brush
                    // When the border fills the area, the draw starts at the origin and covers the
                    // full size; otherwise a stroke starts cornerRadius in and spans offset.
                    var topLeft = cornerRadiusVec
                    if (isDonut) {
                        topLeft = geometry.PackedOffset.ZERO
                    }
                    val size = if (isDonut) cacheDrawScope.drawEnvironment.size() else offset
                    val style = if (isDonut) drawing.DrawStyles.fill else drawing.StrokeStyle(0, halfMin, 0, 0.0f, 30)
                    return cacheDrawScope.drawWith(borders.RectBorderDrawLambda(borderWidth, topLeft, size, style, 2))
                }
                else -> throw NoWhenBranchMatchedException()
            }
        }
        18 -> {
            val position = (p0 as geometry.PackedOffset).packedValue
            val this_ = captured as foundation.ClickHandlerNode
            // onClick runs only while the node is enabled.
            if (this_.enabled) {
                this_.onClick.invoke()
            }
            return Unit
        }
        19 -> {
            val value = p0 as layout.Coordinates
            val this_ = captured as foundation.PositionObserverNode
            if (this_.isAttached) {
                this_.onPositioned.invoke(value)
                var function: Function1<Any?, Any?>? = null
                // isAttached is read again after onPositioned, so the listener is read from the
                // local only while the node is still attached.
                if (this_.isAttached) {
                    function = this_.readLocal(foundation.PositionObserverKey.instance) as Function1<Any?, Any?>?
                }
                function?.invoke(value)
            }
            return Unit
        }
        20 -> {
            val delta = (p0 as Number).toFloat()
            val this_ = captured as foundation.ScrollOffsetState
            // Applies delta plus the fractional remainder carried from the last call, clamped to
            // 0..max. Only the whole-pixel part moves offsetState, and the fraction is kept.
            // Example: offset 10, remainder 0.3, delta 2.4 and max 100 give 12.7, so the offset
            // becomes 13, the remainder -0.3, and 2.4 is returned. With offset 98, delta 5 and max
            // 100, the value is clamped and 2 is returned.
            val currentValue = this_.offsetState.getFloat() + delta + this_.accumulatedRemainder
            val newValue = currentValue.coerceIn(0f, this_.maxOffsetState.getFloat())
            val isUnchanged = currentValue == newValue
            val modDelta = newValue - this_.offsetState.getFloat()
            val roundedDelta = math.FloatMath.roundToInt(modDelta)
            this_.offsetState.setFloat(this_.offsetState.getFloat() + roundedDelta)
            val newGestureScroll = modDelta - roundedDelta
            this_.accumulatedRemainder = newGestureScroll
            return if (isUnchanged) delta else modDelta
        }
        21 -> {
            val scope = p0 as nodes.AlignmentOwner
            val this_ = captured as nodes.AlignmentCollector
            // Unplaced nodes add no lines; a dirty alignment state is refreshed by laying out
            // children before its lines are read.
            if (!scope.isPlaced()) return Unit
            if (scope.alignmentState().dirty) {
                scope.layoutChildren()
            }
            for (entry in scope.alignmentState().lines.entries) {
                nodes.AlignmentCollector.addLine(this_, entry.key as layout.AlignmentKey, (entry.value as Number).toInt(), scope.innerCoordinator())
            }
            // Walks outward through the wrapping coordinators up to, but not including, the
            // owner's inner coordinator, adding each layer's lines at their positions in that
            // layer. The !! means the chain must reach the owner.
            var layerBlock = scope.innerCoordinator().wrappedBy!!
            while (layerBlock != (this_.owner as nodes.AlignmentOwner).innerCoordinator()) {
                val keys = this_.linesFor(layerBlock).keys
                for (key in keys) {
                    nodes.AlignmentCollector.addLine(this_, key as layout.AlignmentKey, this_.positionOf(layerBlock, key), layerBlock)
                }
                layerBlock = layerBlock.wrappedBy!!
            }
            return Unit
        }
        22 -> {
            val state = p0 as items.ItemEntry
            val this_ = captured as collectors.EntryCollector
            this_.add(state)
            // Always reports true after adding the entry.
            return true
        }
        23 -> {
            val node = p0 as graphics.DrawCanvas
            val this_ = captured as nodes.Coordinator
            val layoutNode = this_.layoutNode
            // When D() is true, the canvas is handed to a CapturedLambda that runs under
            // observeReads with the layer-invalidation observer, and drawSkipped is cleared;
            // otherwise only drawSkipped is set.
            if (layoutNode.D()) {
                val owner = nodes.NodeOwnership.requireOwner(layoutNode) as platform.ComposeViewOwner
                owner.snapshotObserver.observeReads(this_, nodes.CoordinatorObservers.layerInvalidation, CapturedLambda(this_, 15, node))
                this_.drawSkipped = false
            } else {
                this_.drawSkipped = true
            }
            return Unit
        }
        24 -> {
            val defaults = p0 as AuthConfig
            val context = captured as Context
            // The session manager and the code verifier cache are both built from the captured
            // Context.
            defaults.sessionManager = input.AndroidSessionManager(context)
            defaults.codeVerifierCache = auth.AndroidCodeVerifierCache(context)
            return Unit
        }
        25 -> {
            val entry = p0 as Pair<*, *>
            // Compares the pair's second value, as a String, with captured; under compareValues a
            // null captured counts as smaller.
            return compareValues(entry.second as String, captured as Comparable<*>)
        }
        26 -> {
            val endOfStream = p0 as input.PointerChange
            val this_ = captured as callbacks.DragCallback
            // The position change is read before consume(), so the callback receives it; the
            // change is then consumed.
            val z = input.PointerChanges.positionChange(endOfStream, false)
            this_.invoke(endOfStream, geometry.PackedOffset(z))
            endOfStream.consume()
            return Unit
        }
        27 -> {
            val state = p0 as layout.Coordinates
            val this_ = captured as gestures.GestureNode
            this_.bringIntoView.coordinates = state
            return Unit
        }
        28 -> {
            val scope = p0 as runtime.DisposableScope
            val this_ = captured as platform.ViewRegistration
            return support.SingleCaptureLambda(8, this_)
        }
        else -> {
            val _unit = Unit
            // Only the caller whose compareAndSet turns pending from false to true sends, so
            // concurrent calls queue a single signal while pending stays set; trySend does not
            // suspend.
            if (platform.GlobalSnapshotSync.pending.compareAndSet(false, true)) {
                val this_ = captured as signals.SignalChannel
                this_.trySend(_unit)
            }
            return _unit
        }
        }
    }
}
