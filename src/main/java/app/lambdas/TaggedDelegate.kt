/*
 * Bundles many unrelated callback, builder and animation interfaces into one class whose behaviour
 * comes from two fields: an integer tag set by every constructor and an untyped target object.
 * Each constructor picks a tag and builds or stores the target, and each method casts target to
 * the one type it needs. A method called on an instance built for another purpose therefore fails
 * at that cast, except the few bodies that ignore target. Only accept and the tag-only constructor
 * branch on tag. The preference, pointer-snapshot and queue methods read and mutate whatever
 * target holds, so that object carries state between calls.
 */
package app.lambdas

import android.content.ClipData
import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcel
import android.util.Log
import android.util.SparseArray
import android.view.ContentInfo
import android.view.View
import android.widget.TextView

import androidx.fragment.app.c0_2
import androidx.fragment.app.f0_2
import androidx.fragment.app.i0
import androidx.fragment.app.q0_2
import androidx.lifecycle.Observer
import animation.AnimSpec
import animation.AnimVector
import animation.VectorizedSpec
import binary.ArgumentVisitor
import binary.ArrayVisitor
import biometric.FingerprintDialog
import biometric.IconAnimator
import calls.CallTarget
import collection.LongSparseMap
import collection.SparseMarkers
import com.google.android.gms.common.internal.a_2
import com.veldafen.ai.R
import compat.Drawables
import constants.ClassLiteral
import credentials.CredentialCallback
import credentials.CredentialResult
import descriptors.ClassModel
import descriptors.ClassifierModel
import errors.CredentialError
import events.PointerSnapshot
import fragments.JavaPackage
import kotlinx.coroutines.CancellableContinuation
import layout.PositionCalculator
import legacy.ControllerBase
import location.LookupSource
import lookup.EntryLookup
import menu.MenuModel
import menu.PresenterCallback
import menu.SubMenuModel
import motion.DecayCalculator
import motion.MotionConstants
import names.ClassKey
import names.QualifiedName
import names.SymbolName
import packages.PackageProvider
import platform.ContentInfoHelper
import pointer.PointerBatch
import pointer.PointerChange
import pointer.PointerData
import pointer.PointerState
import readers.ArrayReader
import readers.FloatSpring
import readers.HeaderReader
import records.RecordSource
import reflection.JavaClassModel
import registry.RegistryOwner
import remote.BinderCall
import requests.PrimaryRequest
import requests.SecondaryRequest
import result.ResultCallback
import scopes.ClassScope
import scroll.ScrollSpec
import scroll.ScrollSpecDefaults
import search.ArraySearch
import service.BinderProxy
import service.Parcels
import service.PrimaryClient
import service.PrimaryService
import service.ResultBinder
import service.SecondaryClient
import service.SecondaryService
import springs.VectorSpring
import support.Entry
import support.EntryReader
import support.PlatformContent
import tasks.TaskSource
import util.Source
import view.ContentBuilder
import view.ContentPayload
import view.ControllerApi30
import widget.ActionCallback
import widget.ActionPresenter
import widget.StateProvider

import java.io.EOFException
import java.util.ArrayList
import java.util.Objects
import kotlin.math.abs

/**
 * Shared implementation of several callbacks; [tag] selects the behaviour and [target] holds the wrapped object.
 */
class TaggedDelegate : ResultCallback, BinderCall, StateProvider, ContentBuilder, PresenterCallback, ActionCallback,
    Observer<Any?>, CredentialCallback, EntryLookup, CallTarget, ArgumentVisitor, VectorizedSpec, ScrollSpec {

    /**
     * Fixed at construction; in the shown code only accept and the tag-only constructor read it.
     */
    val tag: Int
    /**
     * Holds the wrapped object whose runtime type each method assumes through its cast; enqueue is
     * the only reader that tolerates null.
     */
    var target: Any? = null

    /**
     * Stores the given object as is, leaving the caller to pass a target matching the methods it
     * will call.
     */
    constructor(tag: Int, target: Any?) {
        this.tag = tag
        this.target = target
    }
    /**
     * Derives the target from the tag: 22 gives a SparseArray with capacity 10, 23 an empty
     * LongSparseMap, 29 the default scroll spec. Any other tag gets c0_2 built with 15 on API 28
     * and above, or with 16 below; for example tag 5 on API 27 yields c0_2(16).
     */
    constructor(tag: Int) {
        this.tag = tag
        this.target = when (tag) {
            22 -> SparseArray<Any?>(10)
            23 -> LongSparseMap(null)
            29 -> ScrollSpecDefaults.DEFAULT
            else -> if (Build.VERSION.SDK_INT >= 28) {
                c0_2(15)
            } else {
                c0_2(16)
            }
        }
    }
    /**
     * Target stays null and flag is not kept, so of the methods that read target only enqueue
     * accepts such an instance.
     */
    constructor(tag: Int, flag: Boolean) {
        this.tag = tag
    }
    /**
     * The owner argument is not stored; only the record source becomes the target.
     */
    constructor(owner: RegistryOwner?, source: RecordSource?, tag: Int) {
        this.tag = tag
        this.target = source
    }
    /**
     * Uses tag 25 and wraps the source in a DecayCalculator with the default motion constants,
     * which getSource returns by cast.
     */
    constructor(source: Source?) {
        this.tag = 25
        this.target = DecayCalculator(MotionConstants.DEFAULT, source)
    }
    /**
     * Uses tag 13; on API 30 and above the controller also gets the view assigned to its view
     * property after construction, while older levels use ControllerBase.
     */
    constructor(view: View?) {
        this.tag = 13
        this.target = if (Build.VERSION.SDK_INT >= 30) {
            val controller = ControllerApi30(10, view)
            controller.view = view
            controller
        } else {
            ControllerBase(10, view)
        }
    }
    /**
     * Uses tag 12; the builder made here is the object that build and the setClipUri, setClipFlags
     * and setExtras setters cast target to.
     */
    constructor(data: ClipData?, source: Int) {
        this.tag = 12
        this.target = ContentInfoHelper.newBuilder(data, source)
    }
    /**
     * Uses tag 28 and picks a vector spring when a threshold vector is given, otherwise a float
     * spring. The q0_2 wrapper is what the duration, transition and isReady methods cast target
     * to.
     */
    constructor(dampingRatio: Float, stiffness: Float, threshold: AnimVector?) {
        this.tag = 28
        val spec: Any = if (threshold != null) {
            VectorSpring(dampingRatio, stiffness, threshold)
        } else {
            FloatSpring(dampingRatio, stiffness)
        }
        this.target = q0_2(10, spec)
    }

    /**
     * With a null queue nothing is stored and the shared empty entry comes back. Otherwise the new
     * timed entry is returned so the caller holds the same object that sits in the queue.
     */
    fun enqueue(value: Int, time: Long): PendingEntry {
        val queue: EntryQueue? = target as EntryQueue?
        if (queue == null) {
            return EmptyEntry.INSTANCE
        }
        val entry = TimedEntry(value, time)
        queue.entries.add(entry)
        // The queue posts itself once until it has drained.
        if (!queue.posted) {
            queue.posted = true
            queue.handler.post(queue)
        }
        return entry
    }
    /**
     * Attribute names map to reader modes: "data" and "filePartClassNames" give mode 0, "strings"
     * gives mode 1, and any other name, including a null text, gives null.
     */
    override fun findReader(name: SymbolName): ArrayVisitor? {
        val attribute: String? = name.text()
        return if ("data".equals(attribute) || "filePartClassNames".equals(attribute)) {
            ArrayReader(this, 0)
        } else if ("strings".equals(attribute)) {
            ArrayReader(this, 1)
        } else {
            null
        }
    }
    /**
     * A version value is stored only when it is an IntArray and is otherwise ignored. For
     * multifileClassName, a value that is not a String writes null over any earlier name.
     */
    override fun setAttribute(name: SymbolName, value: Any?) {
        val header: HeaderReader = target as HeaderReader
        val attribute: String? = name.text()
        if ("version".equals(attribute)) {
            if (value is IntArray) {
                header.version = value
            }
        } else if ("multifileClassName".equals(attribute)) {
            header.multifileClassName = value as? String
        }
    }

    /**
     * Cancels the pending reset before touching the icon and re-arms it at the end, so each state
     * change restarts the 2000 ms countdown. The values cast from value and from dialogState are
     * compared as transitions from the previous state to the new one.
     */
    override fun onChanged(value: Any?) {
        val state = value as Int
        val dialog: FingerprintDialog = target as FingerprintDialog
        val handler: Handler = dialog.handler
        val resetRunnable = dialog.resetRunnable
        handler.removeCallbacks(resetRunnable)
        if (dialog.fingerprintIcon != null) {
            val previousState: Int = dialog.viewModel.dialogState
            val context: Context? = dialog.i()
            var drawable: Drawable? = null
            if (context == null) {
                Log.w("FingerprintFragment", "Unable to get asset. Context is null.")
            } else {
                // Transition table: 0 to 1 shows the fingerprint icon, 1 to 2 the error icon, and
                // 2 to 1 or 1 to 3 the fingerprint icon. Any other pair, for example 3 to 2, loads
                // nothing and leaves the icon unchanged.
                var iconRes = R.drawable.fingerprint_dialog_fp_icon
                if (previousState != 0 || state != 1) {
                    if (previousState == 1 && state == 2) {
                        iconRes = R.drawable.fingerprint_dialog_error
                        drawable = Drawables.load(context, iconRes)
                    } else if (previousState == 2 && state == 1 || previousState == 1 && state == 3) {
                        drawable = Drawables.load(context, iconRes)
                    }
                } else {
                    drawable = Drawables.load(context, iconRes)
                }
            }
            // dialogState is recorded only when a drawable was loaded. After an unlisted
            // transition or a null context the old previous state stays for the next comparison.
            if (drawable != null) {
                dialog.fingerprintIcon.setImageDrawable(drawable)
                // Only the switches between the normal and the error icon are animated.
                if ((previousState != 0 || state != 1) &&
                    (previousState == 1 && state == 2 || previousState == 2 && state == 1)
                ) {
                    IconAnimator.start(drawable)
                }
                dialog.viewModel.dialogState = state
            }
        }
        // State 2 colours the help text with the error colour; every other state uses the normal
        // colour.
        val helpView: TextView? = dialog.helpMessageView
        if (helpView != null) {
            helpView.setTextColor(if (state == 2) dialog.errorTextColor else dialog.normalTextColor)
        }
        // Because the same runnable was removed at the start, only one reset is ever pending per
        // dialog.
        handler.postDelayed(resetRunnable, 2000L)
    }
    /**
     * The cast throws for a target that is not a q0_2; for one that is, the answer is false.
     */
    override fun isReady(): Boolean {
        target as q0_2
        return false
    }

    /**
     * Tag 6 sends a PrimaryRequest with a mode-0 result binder as transaction code 2. Every other
     * tag sends a SecondaryRequest with a mode-2 binder as code 3. Both branches write the
     * callback binder before the typed request.
     */
    override fun accept(first: Any?, second: Any?) {
        when (tag) {
            6 -> {
                val client: a_2 = first as PrimaryClient
                val source: TaskSource = second as TaskSource
                val callback = ResultBinder(source, 0)
                val service: BinderProxy = client.q() as PrimaryService
                val request: PrimaryRequest = target as PrimaryRequest
                val parcel: Parcel = service.obtainParcel()
                parcel.writeStrongBinder(callback)
                Parcels.writeTyped(parcel, request)
                service.transact(parcel, 2)
            }
            else -> {
                val client: a_2 = first as SecondaryClient
                val source: TaskSource = second as TaskSource
                val callback = ResultBinder(source, 2)
                val service: BinderProxy = client.q() as SecondaryService
                val request: SecondaryRequest = target as SecondaryRequest
                val parcel: Parcel = service.obtainParcel()
                parcel.writeStrongBinder(callback)
                Parcels.writeTyped(parcel, request)
                service.transact(parcel, 3)
            }
        }
    }

    /**
     * Forwards to the wrapped q0_2 built by the spring constructor; the tag-only constructor
     * stores c0_2 instead, which this cast rejects.
     */
    override fun computeDuration(
        start: AnimVector?,
        end: AnimVector?,
        velocity: AnimVector?
    ): Long {
        return (target as q0_2).b(start, end, velocity)
    }

    /**
     * Each call builds a fresh ContentInfo from the current builder state, so setter calls must
     * come before it.
     */
    override fun build(): ContentPayload {
        return ContentPayload(PlatformContent((target as ContentInfo.Builder).build()))
    }

    /**
     * A submenu first closes its parent's root menu with false. The change is then forwarded to
     * the presenter's callback, or dropped when the presenter has none.
     */
    override fun notifyMenuChanged(menu: MenuModel?, closeAll: Boolean) {
        if (menu is SubMenuModel) {
            menu.parentMenu.rootMenu().close(false)
        }
        (target as ActionPresenter).callback?.notifyMenuChanged(menu, closeAll)
    }


    /**
     * Returns zero when the item fits inside the container or overhangs both ends, otherwise the
     * smaller correction. For example, offset -10, size 50 and container 100 give trailing edge
     * 40, and 10 < 60 returns -10. Offset 70 with the same sizes gives trailing edge 120, and 70
     * is not below 20, so 20 is returned.
     */
    override fun computeScrollDelta(
        offset: Float,
        size: Float,
        containerSize: Float
    ): Float {
        val trailingEdge: Float = offset + size
        return if (offset >= 0.0f && trailingEdge <= containerSize) {
            0.0f
        } else if (offset < 0.0f && trailingEdge > containerSize) {
            0.0f
        } else if (abs(offset) < abs(trailingEdge - containerSize)) {
            offset
        } else {
            trailingEdge - containerSize
        }
    }
    /**
     * Delegates to the wrapped q0_2 with the play time and the three vectors unchanged.
     */
    override fun computeTransitionStart(
        playTime: Long,
        start: AnimVector?,
        end: AnimVector?,
        velocity: AnimVector?
    ): AnimVector? {
        return (target as q0_2).e(playTime, start, end, velocity)
    }
    /**
     * Values must be Booleans or the cast throws. They are turned into 0 for granted and -1 for
     * denied, the Android PackageManager grant codes.
     */
    override fun onPermissionsResult(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        val results = value as Map<String, Any?>
        val manager: i0 = this.target as i0
        // Keys and values are read from the same map, so index i in both refers to the same
        // permission.
        val permissions: Array<String> = results.keys.toTypedArray()
        val grants: ArrayList<Any?> = ArrayList(results.values)
        val grantResults = IntArray(grants.size)
        for (i in grants.indices) {
            val granted: Boolean = grants[i] as Boolean
            grantResults[i] = if (granted) 0 else -1
        }
        // Each result consumes the oldest pending request; an empty deque yields null and only a
        // warning.
        val launched = manager.C.pollFirst() as f0_2?
        if (launched == null) {
            Log.w("FragmentManager", "No permissions were requested for $this")
            return
        }
        // A request whose fragment id no longer resolves is still consumed from the deque and only
        // logged.
        val who = launched.b
        if (manager.c.j(who) == null) {
            Log.w(
                "FragmentManager", "Permission request result delivered for unknown Fragment " + who
            )
        }

    }

    /**
     * Changes the builder held in target, so it affects only payloads built afterwards.
     */
    override fun setClipUri(uri: Uri?) = ContentInfoHelper.setLinkUri(target as ContentInfo.Builder, uri)

    /**
     * Like setClipUri, the flags apply to later calls to build.
     */
    override fun setClipFlags(flags: Int) = ContentInfoHelper.setFlags(target as ContentInfo.Builder, flags)


    /**
     * Same delegation as computeTransitionStart, through method i of the wrapped q0_2.
     */
    override fun computeTransitionEnd(playTime: Long, start: AnimVector?, end: AnimVector?, velocity: AnimVector?): AnimVector? {
        return (target as q0_2).i(playTime, start, end, velocity)
    }

    /**
     * Enum entries reported to this visitor are not recorded.
     */
    override fun onNodeVisited(
        name: SymbolName?,
        enumClass: ClassKey?,
        entryName: SymbolName?
    ) {
    }

    /**
     * The presenter's own root menu yields false. Any other menu must be a SubMenuModel with a
     * non-null menu item, or the cast or requireNonNull throws. A missing callback also yields
     * false.
     */
    override fun selectMenuItem(menu: MenuModel?): Boolean {
        val presenter: ActionPresenter = target as ActionPresenter
        if (menu === presenter.menu) return false
        Objects.requireNonNull((menu as SubMenuModel).menuItem)
        return presenter.callback?.selectMenuItem(menu) ?: false
    }

    /**
     * Needs no play time; the three vectors go straight to method p of the wrapped q0_2.
     */
    override fun computeTransitionMid(start: AnimVector?, end: AnimVector?, velocity: AnimVector?): AnimVector? {
        return  (target as q0_2).p(start, end, velocity)
    }

    /**
     * Class-literal values are not recorded by this visitor.
     */
    override fun onDataChanged(
        name: SymbolName?,
        value: ClassLiteral?
    ) {
    }

    /**
     * An EOFException from the reader propagates to the caller unchanged.
     */
    @Throws(EOFException::class)
    override fun lookupEntry(key: String?): Entry {
        return (target as EntryReader).read(key)
    }

    /**
     * Returns the target itself, which the DecayCalculator constructor sets, instead of a copy.
     */
    override fun getSource(): AnimSpec {
        return target as AnimSpec
    }
    /**
     * Returns null for every class key and name, so no nested visitor is handed out.
     */
    override fun resolveSuper(
        classKey: ClassKey?,
        name: SymbolName?
    ): ArgumentVisitor? {
        return null
    }

    /**
     * Extras are written into the same builder and appear only in payloads built afterwards.
     */
    override fun setExtras(extras: Bundle?) = ContentInfoHelper.setExtras(target as ContentInfo.Builder, extras)

    /**
     * Has nothing to reset, since no state is kept for this callback.
     */
    override fun onReset() {
    }

    /**
     * The contains check lets a missing key return null instead of the empty default. A key stored
     * with a non-String value makes getString throw ClassCastException.
     */
    fun getPreference(key: String): String? {
        val sharedPreferences: SharedPreferences = target as SharedPreferences
        return if (sharedPreferences.contains(key)) {
            sharedPreferences.getString(key, "")
        } else {
            null
        }
    }
    /**
     * Resumes only while the continuation is active, so a cancelled or already resumed
     * continuation is left alone instead of being resumed twice.
     */
    fun failWith(value: Any?) {
        val error = value as CredentialError
        @Suppress("UNCHECKED_CAST")
        val continuation = target as CancellableContinuation<Any?>
        if (continuation.isActive) {
            continuation.resumeWith(Result.failure(error))
        }
    }
    /**
     * Same active check as failWith, but resumes with a successful result.
     */
    fun completeWith(value: Any?) {
        val response = value as CredentialResult
        @Suppress("UNCHECKED_CAST")
        val continuation = target as CancellableContinuation<Any?>
        if (continuation.isActive) {
            continuation.resumeWith(Result.success(response))
        }
    }
    /**
     * Pairs each incoming pointer with the state remembered from the previous batch and returns a
     * new map of changes keyed by pointer id. It also updates the remembered map in target. For
     * example, pointer 7 pressed at uptime 100 is stored; when it is released at 116, its change
     * carries previous uptime 100 and previousDown true, and its slot is marked deleted.
     */
    fun buildSnapshot(batch: PointerBatch, calculator: PositionCalculator): PointerSnapshot {
        val deleted: Any? = SparseMarkers.DELETED
        val previous: LongSparseMap = target as LongSparseMap
        val changes = batch.changes as List<*>
        val current = LongSparseMap(changes.size)
        val size = changes.size
        for (i in 0 until size) {
            val data = changes[i] as PointerData
            val id: Long = data.id
            // A negative index means the id is absent; a slot holding the DELETED marker counts as
            // absent too.
            val index = ArraySearch.binarySearch(previous.keys, previous.size, id)
            var stored: Any? = null
            if (index >= 0) {
                val candidate: Any? = previous.values[index]
                if (candidate !== deleted) {
                    stored = candidate
                }
            }
            // A pointer with no remembered state reports its own current time and position as
            // previous, with previousDown false.
            val last = stored as PointerState?
            val previousUptime: Long
            val previousPosition: Long
            val previousDown: Boolean
            if (last == null) {
                previousUptime = data.uptime
                previousPosition = data.position
                previousDown = false
            } else {
                previousUptime = last.uptime
                previousDown = last.down
                // Remembered positions are kept in screen coordinates and converted back through
                // the calculator, so previous and current positions share the local space.
                previousPosition = calculator.screenToLocal(last.positionOnScreen)
            }
            current.put(
                data.id,
                PointerChange(
                    data.id, data.uptime, data.position, data.down, data.pressure, previousUptime, previousPosition,
                    previousDown, data.type, data.historical, data.scrollDelta, data.originalPosition
                )
            )
            // Pressed pointers are remembered for the next batch, released ones are marked deleted.
            val down = data.down
            if (down) {
                previous.put(id, PointerState(data.uptime, data.positionOnScreen, down))
            } else {
                // Setting garbage only when a live slot is newly marked avoids flagging ids that
                // are already deleted or were never stored.
                val removeIndex = ArraySearch.binarySearch(previous.keys, previous.size, id)
                if (removeIndex >= 0) {
                    val values = previous.values
                    if (values[removeIndex] !== deleted) {
                        values[removeIndex] = deleted
                        previous.garbage = true
                    }
                }
            }
        }
        return PointerSnapshot(current, batch)
    }
    /**
     * apply updates the in-memory preferences at once and writes to disk asynchronously, so
     * getPreference sees the value immediately.
     */
    fun putPreference(key: String, value: String) {
        (target as SharedPreferences).edit().putString(key, value).apply()
    }
      /**
       * After removal getPreference returns null for the key, because contains is false.
       */
      fun removePreference(key: String) {
        (target as SharedPreferences).edit().remove(key).apply()
    }
    /**
     * Nested classes are resolved by recursing to the outermost class, then looking up each short
     * name in the enclosing descriptor's inner scope. Top-level classes go through the package
     * fragment of the parent name and its class resolver. A nested class that cannot be found
     * returns null without trying the package path.
     */
    fun findClassDescriptor(javaClass: JavaClassModel): ClassModel? {
        val qualifiedName: QualifiedName? = javaClass.qualifiedName()
        val declaringClass: Class<*>? = javaClass.type.declaringClass
        val outerClass: JavaClassModel? = if (declaringClass != null) JavaClassModel(declaringClass) else null
        if (outerClass != null) {
            val outerDescriptor: ClassModel? = findClassDescriptor(outerClass)
            val scope: ClassScope? = outerDescriptor?.innerScope()
            val classifier: ClassifierModel? = scope?.findClassifier(javaClass.shortName(), LookupSource.FROM_JAVA_LOADER)
            if (classifier is ClassModel) {
                return classifier
            }
        } else if (qualifiedName != null) {
            // Wrapping in listOfNotNull and taking firstOrNull turns a missing fragment into null
            // instead of an exception.
            val fragment: JavaPackage? =
                listOfNotNull(
                    (this.target as PackageProvider).fragmentFor(qualifiedName.parent())
                ).firstOrNull() as JavaPackage?
            if (fragment != null) {
                return fragment.context.classResolver.resolveClass(javaClass.shortName(), javaClass)
            }
        }
        return null
    }


}
