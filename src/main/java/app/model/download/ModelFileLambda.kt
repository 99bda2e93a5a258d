/*
 * Dispatches each invoke call on caseIndex to one of many unrelated bodies, and each branch casts
 * the argument, receiver and payload to the types it expects, so a mismatched combination fails
 * with ClassCastException. Cases 0 and 1 screen and convert GGUF files in a models directory using
 * the repository and the predefined catalog. The other cases add or remove listeners and
 * callbacks, update shared state or compute a value. Several of them end by returning m1_2 built
 * from the same receiver, a further index and the payload.
 */
package app.model.download

import app.lambdas.m1_2
import app.ai.tasks.f0_2
import t1.k0_2
import u.e2_2
import u.q1_2
import u1.p3_2
import u1.q3_2
import x.i1_2
import kotlin.jvm.internal.Lambda
import android.content.Context
import android.util.Log
import android.view.Choreographer
import android.view.View
import com.veldafen.ai.data.repository.AIModelRepositoryImpl
import com.veldafen.ai.domain.model.PredefinedModelCatalog
import java.io.File

/**
 * receiver and payload carry untyped captured values whose meaning depends on caseIndex; Lambda(1)
 * declares an arity of one to match Function1.
 */
class ModelFileLambda(
    @JvmField val receiver: Any?,
    @JvmField val caseIndex: Int,
    @JvmField val payload: Any?,
) : Function1<Any?, Any?>, Lambda<Any?>(1) {
    /**
     * Builds the case-1 converter, with the given File acting as the models directory that decides
     * which files count as top-level.
     */
    constructor(repository: AIModelRepositoryImpl, file: File) : this(repository, 1, file)

    override fun invoke(input: Any?): Any? {
        return when (caseIndex) {
            // Accepts standalone GGUF files that are not known paths, not being downloaded,
            // not projector files and not parts of a sharded model.
            0 -> {
                val file = input as File
                // Both the canonical and the absolute path are looked up, so a path stored in
                // either form excludes the file; the cast to HashSet<String> is unchecked.
                val protectedFiles = payload as HashSet<String>
                val repository = receiver as AIModelRepositoryImpl
                // The && chain short-circuits, so canonicalPath and the artifact check run only
                // for files passing isGgufFile; a name matching SHARDED_GGUF_PATTERN is dropped
                // even when it is the first shard.
                repository.isGgufFile(file)
                    && file.canonicalPath in protectedFiles == false
                    && file.absolutePath in protectedFiles == false
                    && repository.hasActiveDownloadArtifacts(file) == false
                    && file.name.contains("mmproj", ignoreCase = true) == false
                    && AIModelRepositoryImpl.SHARDED_GGUF_PATTERN.matchEntire(file.name) == null
            }

            // Turns a loose model file into a ModelInfo, skipping incomplete predefined models,
            // predefined models without their projector and subfolders with partial downloads.
            1 -> {
                val file = input as File
                val modelsDir = payload as File
                val repository = receiver as AIModelRepositoryImpl
                val parent = file.parentFile
                // Canonical paths make different spellings of the same directory compare equal; a
                // file with no parent gives null, which never equals a path, so it is treated as
                // nested.
                val isTopLevelFile = parent?.canonicalPath == modelsDir.canonicalPath
                val predefinedModel = if (isTopLevelFile) {
                    // Only top-level files are matched to the catalog, by exact name ignoring case
                    // or by containing a model id; the first matching entry wins, so catalog order
                    // decides between overlapping ids.
                    PredefinedModelCatalog.models.firstOrNull { model ->
                        model.filename.equals(file.name, ignoreCase = true) || file.name.contains(model.id, ignoreCase = true)
                    }
                } else {
                    null
                }
                if (predefinedModel != null) {
                    // For a catalog size of 1,000,000,000 bytes the threshold is 900,000,000: a
                    // file of 899,999,999 bytes is rejected and one of 900,000,000 passes; a size
                    // of zero or less skips the check.
                    val completeThreshold = (predefinedModel.fileSizeBytes * 0.9).toLong()
                    if (predefinedModel.fileSizeBytes > 0 && file.length() < completeThreshold) {
                        Log.w("AIModelRepository", "Loose model ${file.name} is incomplete (${file.length()} < ${predefinedModel.fileSizeBytes})")
                        return null
                    }

                    if (predefinedModel.mmprojFilename != null) {
                        // The projector is looked up beside the model file and must be a regular
                        // file that passes isGgufFile and has no active download artifacts.
                        val projectorFile = File(file.parentFile, predefinedModel.mmprojFilename)
                        if (projectorFile.isFile == false || repository.isGgufFile(projectorFile) == false || repository.hasActiveDownloadArtifacts(projectorFile)) {
                            Log.w("AIModelRepository", "Loose model ${file.name} missing projector ${predefinedModel.mmprojFilename}")
                            return null
                        }
                    }
                } else if (isTopLevelFile == false &&
                    parent?.listFiles()?.any { artifact ->
                        artifact.name.endsWith(".tmp", true) || artifact.name.endsWith(".resume.json", true)
                    } == true
                ) {
                    // Reached for a nested file with no catalog match when any sibling ends in
                    // .tmp or .resume.json, ignoring case; if listFiles returns null the
                    // comparison with true fails and the file goes on to conversion.
                    Log.w("AIModelRepository", "Ignoring partial subfolder model ${file.absolutePath}")
                    return null
                }
                // Every accepted file, catalog-matched or not, gets its result from
                // modelInfoForLocalFile; the rejecting paths above return null instead.
                repository.modelInfoForLocalFile(file, modelsDir)
            }

            2 -> {
                val modifier = input as y0.m_2
                val node = receiver as androidx.compose.ui.node.a_2
                val composedNode = payload as y0.m_2
                node.W(modifier.j(composedNode))
                Unit
            }

            3 -> {
                val itemRenderer = input as r1.s0_2
                val drawScope = receiver as r1.t0_2
                val itemWidthPx = (payload as r.v_2).c.h()
                r1.s0_2.c(drawScope, 0, 0, itemWidthPx)
                Unit
            }

            4 -> {
                val chatUiState = input as s.a1_2
                val carousel = receiver as r.o_2
                // A missing entry in carousel.d gives a distance of 0L; if payload.b.value is null
                // or its callback returns null, s.e_2.r(0F, 0F, null, 7) is returned instead.
                val currentDistance = (carousel.d[chatUiState.b()] as m0.x2_2?)?.let { (it.value as n2.u_2).a } ?: 0L
                val nextDistance = (carousel.d[chatUiState.c()] as m0.x2_2?)?.let { (it.value as n2.u_2).a } ?: 0L
                ((payload as r.n_2).b.value as r.t0_2?)?.let { loading ->
                    loading.a.invoke(n2.u_2(currentDistance), n2.u_2(nextDistance)) as s.a0_2?
                } ?: s.e_2.r(0F, 0F, null, 7)
            }

            5 -> {
                val scope = input as f0_2
                val shadowNode = receiver as r2.v_2
                val callbacks = payload as r2.y_2
                shadowNode.setPositionProvider(callbacks)
                shadowNode.l()
                r2.h()
            }

            6 -> {
                val scope = input as f0_2
                val dismissal = receiver as s.h0_2
                val request = payload as s.f0_2
                dismissal.a.b(request)
                dismissal.b.setValue(java.lang.Boolean.TRUE)
                m1_2(dismissal, 4, request)
            }

            7 -> {
                val scope = input as f0_2
                val predicate = receiver as s.e1_2
                val matcher = payload as s.e1_2
                predicate.i.add(matcher)
                m1_2(predicate, 5, matcher)
            }

            8 -> {
                val scope = input as f0_2
                val model = receiver as s.e1_2
                val message = payload as s.z0_2
                m1_2(model, 6, message)
            }

            9 -> {
                val scope = input as f0_2
                val state = receiver as s.e1_2
                val visitor = payload as s.c1_2
                state.h.add(visitor)
                m1_2(state, 7, visitor)
            }

            10 -> {
                val drawScope = input as k0_2
                val animatable = receiver as e1.i_2
                val graphicsLayer = payload as e1.r_2
                drawScope.b()
                g1.f_2.i0(drawScope, animatable, graphicsLayer, 0F, null, 60)
                Unit
            }

            11 -> {
                // The Throwable argument is not read, so the reservation goes to group.a.l
                // whatever value arrives.
                val throwable = input as Throwable?
                val group = receiver as a0.x_2
                val reservation = payload as u.j_2
                group.a.l(reservation)
                Unit
            }

            12 -> {
                val animatable = input as d1.e_2
                val state = receiver as q1_2
                val value = payload as u.a1_2
                // When state.d is set, d1.e_2.h(-1F, …) is applied to the input before state.a and
                // again to its result; otherwise both pass through unchanged.
                val animatedValue = if (state.d) {
                    d1.e_2.h(-1F, animatable.a)
                } else {
                    animatable.a
                }
                val targetValue = state.a(value, animatedValue, 2)
                val boxValue = if (state.d) {
                    d1.e_2.h(-1F, targetValue)
                } else {
                    targetValue
                }
                d1.e_2(boxValue)
            }

            13 -> {
                (input as Number).toLong()
                val animatable = receiver as e2_2
                val target = animatable.e
                // The pending value is read and reset to 0 before the callback runs, so it is
                // handed over once; the numeric argument is converted but not used.
                animatable.e = 0.0f
                (payload as Function1<Float, Unit>).invoke(target)
                Unit
            }

            14 -> {
                val scope = input as f0_2
                val context = receiver as Context
                val helper = payload as u1.y0_2
                // Registration goes to the application context rather than the given context.
                context.getApplicationContext().registerComponentCallbacks(helper)
                m1_2(context, 8, helper)
            }

            15 -> {
                // The listener is removed while holding manager.d, so the removal does not
                // interleave with other code synchronizing on that object.
                val throwable = input as Throwable?
                val manager = receiver as u1.c1_2
                val listener = payload as m0.y_2
                synchronized(manager.d) {
                    manager.i.remove(listener)
                }
                Unit
            }

            16 -> {
                // The Throwable argument is ignored; only the frame callback is removed from the
                // Choreographer held in pool.c.
                val throwable = input as Throwable?
                val pool = receiver as m0.p1_2
                (pool.c as Choreographer).removeFrameCallback(payload as m0.y_2)
                Unit
            }

            17 -> {
                val owner = input as u1.v_2
                val content = payload as i9.m_2
                val state = receiver as q3_2
                if (state.d == false) {
                    val lifecycle = owner.a.getLifecycle()
                    state.i = content
                    // state.i always takes the new content; the first call stores the lifecycle in
                    // state.h and passes state to lifecycle.a, while later calls post content only
                    // when lifecycle.b() is at least CREATED; nothing happens once state.d is
                    // true.
                    if (state.h == null) {
                        state.h = lifecycle
                        lifecycle.a(state)
                    } else if (lifecycle.b().compareTo(androidx.lifecycle.o_2.CREATED) >= 0) {
                        state.c.j(u0.a_2(true, -2000640158, p3_2(state, content, 1)))
                    }
                    Unit
                } else {
                    Unit
                }
            }

            18 -> {
                val scope = input as f0_2
                val uiState = receiver as i1_2
                val context = payload as View
                val baseLayoutListener = uiState.t
                // uiState.s counts calls: listeners and inset setup are installed only when it is
                // 0, so repeated calls install them once, and requestApplyInsets is skipped for a
                // detached view.
                if (uiState.s == 0) {
                    h3.i0.u(context, baseLayoutListener)
                    if (context.isAttachedToWindow) {
                        context.requestApplyInsets()
                    }
                    context.addOnAttachStateChangeListener(baseLayoutListener)
                    h3.s0_2.j(context, baseLayoutListener)
                }
                uiState.s++
                m1_2(uiState, 9, context)
            }

            else -> {
                // Any caseIndex other than 0 to 18, including negatives, lands here.
                val rowIndex = (input as Number).toInt()
                val headerSpec = (receiver as gd.h).c(rowIndex)
                var itemIndex = headerSpec.b
                val spans = headerSpec.c as List<*>
                val rows = ArrayList<Pair<Int, n2.b_2>>(spans.size)
                val tabWidths = payload as p1.b_2
                val size = spans.size
                var offset = 0
                for (i in 0 until size) {
                    val span = (spans[i] as z.b_2).a.toInt()
                    // Item indices count up from headerSpec.b while offset sums the spans: spans
                    // 1, 2, 1 starting at index 5 give (5, c(0, 1)), (6, c(1, 2)), (7, c(3, 1)).
                    rows.add(Pair(itemIndex, n2.b_2(tabWidths.c(offset, span))))
                    itemIndex++
                    offset += span
                }
                rows
            }
        }
    }
}
