/*
 * Bundles many unrelated callbacks behind one holder whose single mutable field, data, is cast to
 * a different type in most methods: a Parcel for the write helpers, a PagerModel for the scroll
 * queries, a BufferedInputStream for the font metrics parser, an ArrayDeque of Longs for the scope
 * checks, and so on. Which methods can run therefore depends on what data holds, and a call made
 * against the wrong type fails with ClassCastException. The kind field picks the default data
 * object in one constructor and the transaction branch in accept. The parser methods share the
 * stream in data, so parseAfmFile, readToken, readLine, readFloat and readInt all advance one read
 * position in call order. A companion keeps one lazily created instance built around a sign-in
 * storage.
 */
package app.core

import android.content.Context
import android.os.Parcel
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.i0
import androidx.fragment.app.l_2
import androidx.lifecycle.f0_2
import androidx.lifecycle.w_2
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.room.x_2

import accounts.AccountRequest

import afm.CharMetric
import afm.FontMetrics

import annotations.AnnotationList

import arrays.ArrayCollector

import binder.BinderClient
import binder.BinderProxy
import binder.ParcelCodec
import binder.ServiceStub
import binder.StatusCallback

import callbacks.ResultBinder

import choices.ChoiceMapping
import choices.DownloadVariantReference
import choices.ValueConverter

import clients.ClientInfo

import closing.IoUtils

import com.google.android.gms.auth.api.signin.GoogleSignInOptions

import config.ClientConfig

import constants.ClassLiteral

import descriptors.FragmentLookup
import descriptors.FragmentProvider
import descriptors.FunctionModel
import descriptors.ImageModelController
import descriptors.ModalityKind
import descriptors.SequenceItem

import finder.ClassData
import finder.ClassFinder

import fonts.FontFile
import fonts.FontSource

import fontsource.FontLoader

import functions.FunctionImpl

import app.geometry.Bounds

import install.InstallCallback

import java.io.BufferedInputStream
import java.io.EOFException
import java.io.IOException
import java.net.Socket
import java.util.ArrayDeque
import java.util.StringTokenizer
import java.util.WeakHashMap
import java.util.concurrent.locks.ReentrantLock

import layout.RangeTracker
import layout.ScrollScope

import ligatures.Ligature

import locking.LockHandle

import menu.CascadingPopup
import menu.MenuEntry
import menu.MenuInfo
import menu.MenuModel

import names.ClassRef
import names.SimpleName

import options.OptionsParcel

import org.json.JSONException

import pager.PageInfo
import pager.PagerModel

import paging.PageChangeListener

import pool.ControllerCompanion
import pool.NotebookDetailUiState

import popup.MenuHoverListener
import popup.PopupListener

import receivers.ReceiverParameter

import remote.RemoteClient
import remote.RemoteServiceProxy

import requests.ParcelRequest

import activity.result.ActivityResultData
import result.ResultCallback

import scopes.DeserializedFragment

import settings.SettingsComposables

import signin.SignInClient
import signin.SignInService

import snapshots.ItemStore

import app.ai.tasks.ModeStore
import state.ModelStateAction

import taskrunner.TaskScheduler

import tasks.TaskCompletion

import text.BufferedOutput

import app.types.KotlinType

import units.ModelSearchPanel
import units.TextSize

import visibility.VisibilityKind

import visitors.ArgumentVisitor
import visitors.ComposeFactoryLambda

import writer.BufferSource
import writer.Output

import frames.FrameEntry
import frames.FrameSource

/**
 * Among the shown methods, kind is read only by accept; every other method depends on data alone,
 * so changing data at runtime switches which interface methods can run.
 */
class DispatchHolder(@JvmField val kind: Int, @JvmField var data: Any?) :
    f0_2,
    ResultCallback,
    ScrollScope,
    PageChangeListener,
    BufferSource,
    InstallCallback,
    MenuHoverListener,
    PopupListener,
    ClassFinder,
    SettingsComposables,
    ImageModelController,
    FontLoader,
    ArgumentVisitor,
    LockHandle,
    FrameSource {

    /**
     * The client argument is not stored; config becomes data, and kind is kept as given.
     */
    constructor(client: ClientInfo, config: ClientConfig, kind: Int) : this(kind, config)

    /**
     * Here data is the storage returned by SignInStorage.getInstance(context), and the body
     * immediately casts it back to that type.
     */
    constructor(context: Context) : this(0, SignInStorage.getInstance(context)) {
        val storage = data as SignInStorage
        storage.readDefaultAccount()
        // The account id is read under a fixed key; the options lookup below runs only when the id
        // is neither null nor empty.
        val accountId = storage.readValue("defaultGoogleSignInAccount")
        if (!TextUtils.isEmpty(accountId)) {
            // The options key is built from a fixed prefix and the account id by keyFor, so each
            // account has its own stored options entry.
            val optionsJson = storage.readValue(SignInStorage.keyFor("googleSignInOptions", accountId))
            if (optionsJson != null) {
                try {
                    // The return value of b is not kept, and any JSONException it throws is
                    // swallowed, so the constructor still completes and data stays the storage.
                    GoogleSignInOptions.b(optionsJson)
                } catch (e: JSONException) {
                }
            }
        }
    }

    /**
     * Data comes from createData; for example kind 11 gets an empty ArrayDeque with capacity 16,
     * and any kind not listed there gets a new NotebookDetailUiState.
     */
    constructor(kind: Int) : this(kind, createData(kind))

    /**
     * This setter and the other ImageModelController setters and keep methods below ignore their
     * argument and return this, so a chain of them records no state; build() then simply returns
     * data.
     */
    override fun keepSignature(): ImageModelController {
        return this
    }
    /**
     * Removes only the runnables posted with this menu as their token, which is the token
     * onItemHoverEnter uses, so leaving an item cancels that menu's pending delayed action.
     */
    override fun onItemHoverExit(menu: MenuModel, item: MenuItem) {
        (data as CascadingPopup).handler.removeCallbacksAndMessages(menu)
    }
    /**
     * Only an argument whose text is exactly "b" yields an ArrayCollector bound to this holder;
     * every other name returns null. A null name throws NullPointerException because of the
     * non-null assertion.
     */
    override fun visitArray(name: SimpleName?): ComposeFactoryLambda? {
        return if ("b" == name!!.asText()) {
            ArrayCollector(this, 2)
        } else {
            null
        }
    }
    override fun onPageScrollStateChanged(state: Int) {
    }
    override fun keepHidden(): ImageModelController {
        return this
    }
    override fun visitValue(name: SimpleName?, value: Any?) {
    }
    override fun setVisibility(visibility: VisibilityKind): ImageModelController {
        return this
    }
    override fun keepSource(): ImageModelController {
        return this
    }
    /**
     * Distance is the page difference times the page size plus spacing. For example, index 5,
     * current page 2, page size 100 and spacing 8 give (5 - 2) * 108 = 324; pages before the
     * current one give negative values. The trailing + 0 changes nothing.
     */
    override fun calculateDistanceTo(index: Int): Float {
        return (index - ((data as PagerModel).scrollPosition.currentPage as ModeStore).getIntValue()).toFloat() * getAverageItemSize() + 0
    }
    override fun onPageSelected(position: Int) {
    }
    override fun setOwner(owner: SequenceItem): ImageModelController {
        return this
    }
    override fun setType(type: KotlinType): ImageModelController {
        return this
    }
    override fun onPageScrolled(position: Int, positionOffset: Float) {
    }
    /**
     * The value must be a String, or the cast throws ClassCastException. Its position in choices,
     * shifted by the reference offset, goes to the converter, and a returned Int is shifted back
     * to pick a choice. For example, choices ["a", "b", "c"], offset 1 and value "b" pass 2; if
     * the converter returns 3, the result is list[2] = "c". A value not in the list passes -1 +
     * offset.
     */
    override fun convert(owner: Any?, value: Any?): Any? {
        val newValue = value as String
        val mapping = data as ChoiceMapping
        val reference: DownloadVariantReference = mapping.reference
        val converter: ValueConverter = reference.converter
        val list = mapping.choices
        val number = converter.convert(owner, list.indexOf(newValue) + reference.offset) as Int?
        if (number != null) {
            return list[number - reference.offset] as String
        }
        return null
    }
    override fun setName(name: SimpleName): ImageModelController {
        return this
    }
    /**
     * Throws only when the owner is non-null and the g0_3 flag of the dialog fragment in data is
     * set; a null owner never throws.
     */
    override fun O(o: Any?) {
        val owner = o as w_2?
        val dialogFragment = data as l_2
        if (owner != null && dialogFragment.g0_3) {
            throw IllegalStateException("Fragment " + dialogFragment + " did not return a View from onCreateView() or this was called before onCreateView().")
        }
    }
    /**
     * Appends to the Parcel held in data, so the order of calls is the order of the written
     * fields.
     */
    fun writeFloat(value: Float) {
        val dest = data as Parcel
        dest.writeFloat(value)
    }
    fun writeByte2(x: Byte) {
        val dest = data as Parcel
        dest.writeByte(x)
    }

    /** Writes the unit type as a flag byte (0, 1 or 2), followed by the value unless the type is unspecified. */
    fun writeFlaggedLong(value: Long) {
        // The type decides the flag: a zero type writes 0, a type equal to the first constant
        // writes 1, and a type equal to the second writes 2. For example, a value whose type
        // equals 8589934592L writes byte 2 and then its float.
        val state = TextSize.typeOf(value)
        var count = 0
        if (!ModelSearchPanel.isSame(state, 0L)) {
            if (ModelSearchPanel.isSame(state, 4294967296L)) {
                count = 1
            } else if (ModelSearchPanel.isSame(state, 8589934592L)) {
                count = 2
            }
        }
        writeByte2(count.toByte())
        // The float is written only for a nonzero type, so a zero type produces exactly one byte.
        val state2 = TextSize.typeOf(value)
        if (!ModelSearchPanel.isSame(state2, 0L)) {
            writeFloat(TextSize.valueOf(value))
        }
    }

    /** Closes and removes every pooled connection that carries no calls. */
    fun evictIdleConnections() {
        // Each connection is checked under its own monitor. Only a connection with no calls is
        // removed from the pool, marked noNewExchanges, and has its socket taken. The socket is
        // closed after the synchronized block, so the monitor is not held while the socket is
        // closed.
        val pool = data as NotebookDetailUiState
        val iterator = pool.connections.iterator()
        while (iterator.hasNext()) {
            val connection = iterator.next() as ControllerCompanion
            val socket: Socket? = synchronized(connection) {
                if (connection.calls.isEmpty()) {
                    iterator.remove()
                    connection.noNewExchanges = true
                    // Throws NullPointerException if an idle connection has a null socket, and
                    // that exception stops the eviction loop.
                    connection.socket!!
                } else {
                    null
                }
            }
            if (socket != null) {
                IoUtils.closeQuietly(socket)
            }
        }
        // When no connections remain, every queued cleanup task is cancelled.
        if (pool.connections.isEmpty()) {
            pool.cleanupQueue.cancelAll()
        }
    }
    override fun getFirstVisibleItemIndex(): Int {
        val sectionArrayOffset = data as PagerModel
        return sectionArrayOffset.firstVisiblePage()
    }
    /**
     * Returns the FunctionImpl held in data as the built model; any other data type throws
     * ClassCastException.
     */
    override fun build(): FunctionModel {
        val recipient = data as FunctionImpl
        return recipient
    }
    override fun getItemCount(): Int {
        val sectionArrayOffset = data as PagerModel
        return sectionArrayOffset.pageCount
    }
    override fun setParameters(parameters: List<*>?): ImageModelController {
        return this
    }
    override fun setAdditionalAnnotations(additionalAnnotations: AnnotationList): ImageModelController {
        return this
    }
    /**
     * Each result takes one entry from the front of C, so results pair with entries in first-in,
     * first-out order. If C is empty, or no fragment matches resultTargetWho, a warning is logged
     * and the result is dropped; otherwise s on that fragment receives the request code, result
     * code and intent data.
     */
    override fun onResult(callback: Any?) {
        val result = callback as ActivityResultData
        val fragmentManager = data as i0
        val pollFirst2 = fragmentManager.C.pollFirst() as androidx.fragment.app.f0_2?
        if (pollFirst2 == null) {
            Log.w("FragmentManager", "No IntentSenders were started for $this")
            return
        }
        val resultTargetWho = pollFirst2.b
        val requestCode = pollFirst2.c
        val fragment = fragmentManager.c.j(resultTargetWho)
        if (fragment == null) {
            Log.w("FragmentManager", "Intent Sender result delivered for unknown Fragment $resultTargetWho")
            return
        }
        fragment.s(requestCode, result.resultCode, result.data)
    }
    /**
     * Holds both this object's monitor and the storage's own lock while clearing, so other code
     * that uses the same lock cannot run at the same time. Because the clear uses apply, the
     * in-memory preferences are emptied at once and written to disk in the background.
     */
    @Synchronized
    fun clearPrefs() {
        val sharedPreferencesCache = data as SignInStorage
        val lock = sharedPreferencesCache.lock
        lock.lock()
        try {
            sharedPreferencesCache.prefs.edit().clear().apply()
        } finally {
            lock.unlock()
        }
    }
    /**
     * Page size plus spacing is the step used by calculateDistanceTo; for example, 100 plus 8
     * gives 108 per page.
     */
    override fun getAverageItemSize(): Int {
        val sectionArrayOffset = data as PagerModel
        return sectionArrayOffset.pageSize() + sectionArrayOffset.pageSpacing()
    }
    /**
     * listIndex is ignored: every call returns the same FrameEntry held in data.
     */
    override fun get(listIndex: Int): FrameEntry {
        val list = data as FrameEntry
        return list
    }
    override fun setKind(kind: Int): ImageModelController {
        return this
    }
    /**
     * Passing a null token clears every pending callback on the handler. The loop then finds the
     * hovered menu in showingMenus and leaves next at -1 when it is absent, so nothing is posted.
     */
    override fun onItemHoverEnter(menu: MenuModel, item: MenuEntry) {
        val boundRadioButton = data as CascadingPopup
        val handler = boundRadioButton.handler
        handler.removeCallbacksAndMessages(null)
        val mBoundRadioButtons = boundRadioButton.showingMenus
        val size = mBoundRadioButtons.size
        var next = 0
        while (true) {
            if (next >= size) {
                next = -1
                break
            }
            if (menu === (mBoundRadioButtons[next] as MenuInfo).menu) {
                break
            }
            next += 1
        }
        if (next == -1) {
            return
        }
        // The entry after the hovered menu is passed on, or null if it is last. For example, with
        // showing menus [A, B, C], hovering in B passes C and hovering in C passes null.
        val pow = next + 1
        val adapterPosition = if (pow < mBoundRadioButtons.size) {
            mBoundRadioButtons[pow] as MenuInfo
        } else {
            null
        }
        // The runnable is posted with menu as its token and runs 200 ms after the current uptime,
        // unless onItemHoverExit removes it first.
        handler.postAtTime(x_2(this, adapterPosition, item, menu), menu, SystemClock.uptimeMillis() + 200L)
    }
    /**
     * Uses the index of the last page in the visible list; an empty visible list makes last()
     * throw NoSuchElementException.
     */
    override fun getLastVisibleItemIndex(): Int {
        val sectionArrayOffset = data as PagerModel
        return ((sectionArrayOffset.layoutInfo().visiblePages as List<*>).last() as PageInfo).index
    }
    override fun visitEnd() {
    }
    override fun visitEnum(name: SimpleName?, enumClass: ClassRef?, entryName: SimpleName?) {
    }
    override fun keepOriginal(): ImageModelController {
        return this
    }
    override fun onProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }
    /**
     * Each known code maps to a label, and any other code, such as 9, gives an empty string. Codes
     * 6, 7 and 8 are logged as errors, with result cast to Throwable, so a non-Throwable result
     * throws ClassCastException. All other codes are logged at debug level.
     */
    override fun onResultReceived(resultCode: Int, result: Any?) {
        val msg = when (resultCode) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        when (resultCode) {
            6, 7, 8 -> Log.e("ProfileInstaller", msg, result as Throwable?)
            else -> Log.d("ProfileInstaller", msg)
        }
        (data as ProfileInstallReceiver).setResultCode(resultCode)
    }
    /**
     * A linear search over the visible pages only. A page that is not visible returns 0, which
     * cannot be told apart from a visible page whose offset is 0.
     */
    override fun getOffsetOfItem(index: Int): Int {
        val pages = (data as PagerModel).layoutInfo().visiblePages as List<*>
        val size = pages.size
        var position = 0
        var element: Any?
        while (true) {
            if (position >= size) {
                element = null
                break
            }
            element = pages[position]
            if ((element as PageInfo).index == index) {
                break
            }
            position++
        }
        val parameterRange = element as PageInfo?
        if (parameterRange != null) {
            return parameterRange.offset
        }
        return 0
    }
    override fun visitClassLiteral(name: SimpleName?, value: ClassLiteral?) {
    }
    /**
     * fontName is ignored: the font at position 0 of the FontSource in data is always opened.
     */
    @Throws(EOFException::class)
    override fun loadFont(fontName: String?): FontFile {
        return (data as FontSource).open(0)
    }
    /**
     * Returns null, so nested annotation arguments are not visited.
     */
    override fun visitAnnotation(classRef: ClassRef?, name: SimpleName?): ArgumentVisitor? {
        return null
    }
    override fun keepResolution(): ImageModelController {
        return this
    }
    override fun keepOverrides(): ImageModelController {
        return this
    }
    /**
     * Searches only the fragments returned for the class's package, checks only
     * DeserializedFragment entries, and returns the first non-null match. If the lookup returns
     * anything other than an ArrayList, the cast throws.
     */
    override fun findClass(classId: ClassRef): ClassData? {
        val it = (FragmentLookup.find(data as FragmentProvider, classId.packageName) as ArrayList<*>).iterator()
        while (it.hasNext()) {
            val next = it.next()
            if (next is DeserializedFragment) {
                val markerManagedByView = next.classFinder.findClass(classId)
                if (markerManagedByView != null) {
                    return markerManagedByView
                }
            }
        }
        return null
    }
    /**
     * Moves the pager straight to index. It sets the current page, updates the nearest range from
     * that index, resets the page offset fraction, clears pendingKey, and then calls j on the
     * remeasurement value when one is present.
     */
    override fun snapToItem(index: Int) {
        val sectionArrayOffset = data as PagerModel
        val offset = 0.toFloat() / sectionArrayOffset.pageSizeWithSpacing()
        val position = sectionArrayOffset.scrollPosition
        (position.currentPage as ModeStore).setIntValue(index)
        (position.nearestRange as RangeTracker).update(index)
        val fraction = if (Math.abs(offset) == 0.0f) 0.0f else offset
        (position.pageOffset as ModelStateAction).setFloatValue(fraction)
        position.pendingKey = null
        val internalComponent = sectionArrayOffset.remeasurementState.value as androidx.compose.ui.node.a_2?
        if (internalComponent != null) {
            internalComponent.j()
        }
    }
    override fun setModality(modality: ModalityKind?): ImageModelController {
        return this
    }
    override fun setReceiver(receiver: ReceiverParameter?): ImageModelController {
        return this
    }
    override fun keepSubstitution(): ImageModelController {
        return this
    }
    /**
     * The lock is reentrant: each lock() call needs a matching unlock() on the same thread, and
     * unlock from a thread that does not hold it throws IllegalMonitorStateException.
     */
    override fun lock() {
        val lock = data as ReentrantLock
        lock.lock()
    }
    override fun unlock() {
        val lock = data as ReentrantLock
        lock.unlock()
    }
    /**
     * Data must be the scope stack: any entry still on it means an item is unfinished, and the
     * message reports the stack size and the top scope.
     */
    @Throws(IOException::class)
    fun checkNoPendingData() {
        val arrayDeque = data as ArrayDeque<*>
        if (!arrayDeque.isEmpty()) {
            throw IOException("data item not completed, stackSize: " + arrayDeque.size + " scope: " + peekScope())
        }
    }
    /**
     * Returns when the top scope matches, and throws only when the top is -1 or -2. Any other
     * mismatch returns silently: for example, expected 3 with top 5 returns, while expected 3 with
     * top -1 throws. An empty stack reads as 0.
     */
    @Throws(IOException::class)
    fun checkScope(expectedScope: Long) {
        if (peekScope() == expectedScope) {
            return
        }
        val peekScope = peekScope()
        if (peekScope == -1L || peekScope == -2L) {
            val peekScope2 = peekScope()
            throw IOException("expected non-string scope or scope " + expectedScope + " but found " + peekScope2)
        }
    }
    /**
     * Returns a builder only when data is a BufferedOutput whose builder holds text; an empty
     * builder or any other Output gives null.
     */
    fun getBufferedText(): StringBuilder? {
        val sInterface = data as Output
        if (sInterface is BufferedOutput) {
            val sb = sInterface.writer.builder
            if (sb.length != 0) {
                return sb
            }
        }
        return null
    }
    /**
     * A null view does nothing. A view that is in edit mode, or that reports itself as a text
     * editor, requests focus itself; any other view defers to whatever already has focus in its
     * root.
     */
    fun requestFocusSafely() {
        val focusable = data as View?
        if (focusable != null) {
            var view: View?
            if (!focusable.isInEditMode && !focusable.onCheckIsTextEditor()) {
                view = focusable.rootView.findFocus()
            } else {
                focusable.requestFocus()
                view = focusable
            }
            // Falls back to the root's content view when nothing has focus; the post happens only
            // if the chosen view has window focus.
            if (view == null) {
                view = focusable.rootView.findViewById(android.R.id.content)
            }
            if (view != null && view.hasWindowFocus()) {
                view.post(androidx.activity.e_2(6, view))
            }
        }
    }
    /**
     * A null view does nothing; otherwise the window token of the view in data is passed with
     * flags 0 to hide the soft keyboard.
     */
    fun hideKeyboard() {
        val softInputManager = data as View?
        if (softInputManager != null) {
            val systemService = softInputManager.context.getSystemService("input_method") as InputMethodManager
            val binder = softInputManager.windowToken
            systemService.hideSoftInputFromWindow(binder, 0)
        }
    }
    /**
     * An empty stack reads as 0; otherwise the head of the deque is returned without removing it.
     */
    fun peekScope(): Long {
        val arrayDeque = data as ArrayDeque<Long>
        if (arrayDeque.isEmpty()) {
            return 0L
        }
        return arrayDeque.peek()
    }

    /**
     * Reads AFM font metrics from the stream. Parsing stops at EndFontMetrics, or at the first
     * unknown key once the character metrics have been read.
     */
    @Throws(IOException::class)
    fun parseAfmFile(): FontMetrics {
        val metrics = FontMetrics()
        // The first token must be StartFontMetrics; the version number that follows is read and
        // discarded at the next step.
        val ck = readToken()
        if ("StartFontMetrics" != ck) {
            throw IOException("Error: The AFM file should start with StartFontMetrics and not '$ck'")
        }
        readFloat()
        var charMetricsParsed = false
        var key: String
        // Every known key consumes its value, even when the value is not stored, so the stream
        // stays aligned on the next key.
        while (true) {
            key = readToken()
            if ("EndFontMetrics" == key) {
                return metrics
            } else if ("FontName" == key) {
                // Text values such as FontName take the rest of the line, so values with spaces
                // are kept whole.
                metrics.fontName = readLine()
            } else if ("FullName" == key) {
                readLine()
            } else if ("FamilyName" == key) {
                metrics.familyName = readLine()
            } else if ("Weight" == key) {
                readLine()
            } else if ("FontBBox" == key) {
                val float64Rect = Bounds()
                float64Rect.left = readFloat()
                float64Rect.top = readFloat()
                float64Rect.right = readFloat()
                float64Rect.bottom = readFloat()
                metrics.fontBBox = float64Rect
            } else if ("Version" == key) {
                readLine()
            } else if ("Notice" == key) {
                readLine()
            } else if ("EncodingScheme" == key) {
                metrics.encodingScheme = readLine()
            } else if ("MappingScheme" == key) {
                readInt()
            } else if ("EscChar" == key) {
                readInt()
            } else if ("CharacterSet" == key) {
                metrics.characterSet = readLine()
            } else if ("Characters" == key) {
                readInt()
            } else if ("IsBaseFont" == key) {
                readToken().toBoolean()
            } else if ("VVector" == key) {
                floatArrayOf(readFloat(), readFloat())
            } else if ("IsFixedV" == key) {
                readToken().toBoolean()
            } else if ("CapHeight" == key) {
                metrics.capHeight = readFloat()
            } else if ("XHeight" == key) {
                metrics.xHeight = readFloat()
            } else if ("Ascender" == key) {
                metrics.ascent = readFloat()
            } else if ("Descender" == key) {
                val descr = readFloat()
                metrics.descent = descr
            } else if ("StdHW" == key) {
                readFloat()
            } else if ("StdVW" == key) {
                readFloat()
            } else if ("Comment" == key) {
                val comment = readLine()
                metrics.comments.add(comment)
            } else if ("UnderlinePosition" == key) {
                readFloat()
            } else if ("UnderlineThickness" == key) {
                readFloat()
            } else if ("ItalicAngle" == key) {
                metrics.italicAngle = readFloat()
            } else if ("CharWidth" == key) {
                floatArrayOf(readFloat(), readFloat())
            } else if ("IsFixedPitch" == key) {
                readToken().toBoolean()
            } else if ("StartCharMetrics" == key) {
                // The count line says how many lines follow; each of those lines is split on
                // whitespace, so every semicolon must stand as its own token. For example, "C 65 ;
                // WX 500 ; N A ;" parses, but "C 65;" makes toInt fail on "65;", which becomes an
                // IOException.
                val charCount = readInt()
                val chars = ArrayList<CharMetric>(charCount)
                var i = 0
                while (i < charCount) {
                    val character = CharMetric()
                    character.ligatures = ArrayList()
                    val line = readLine()
                    val tokenizer = StringTokenizer(line)
                    try {
                        while (tokenizer.hasMoreTokens()) {
                            val command = tokenizer.nextToken()
                            if ("C" == command) {
                                character.code = tokenizer.nextToken().toInt()
                                expectSemicolon(tokenizer)
                            } else if ("CH" == command) {
                                // CH reads its code in base 16, for example "41" gives 65.
                                character.code = tokenizer.nextToken().toInt(16)
                                expectSemicolon(tokenizer)
                            } else if ("WX" == command) {
                                character.wx = tokenizer.nextToken().toFloat()
                                expectSemicolon(tokenizer)
                            } else if ("W0X" == command) {
                                tokenizer.nextToken().toFloat()
                                expectSemicolon(tokenizer)
                            } else if ("W1X" == command) {
                                tokenizer.nextToken().toFloat()
                                expectSemicolon(tokenizer)
                            } else if ("WY" == command) {
                                character.wy = tokenizer.nextToken().toFloat()
                                expectSemicolon(tokenizer)
                            } else if ("W0Y" == command) {
                                tokenizer.nextToken().toFloat()
                                expectSemicolon(tokenizer)
                            } else if ("W1Y" == command) {
                                tokenizer.nextToken().toFloat()
                                expectSemicolon(tokenizer)
                            } else if ("W" == command) {
                                tokenizer.nextToken().toFloat()
                                tokenizer.nextToken().toFloat()
                                expectSemicolon(tokenizer)
                            } else if ("W0" == command) {
                                tokenizer.nextToken().toFloat()
                                tokenizer.nextToken().toFloat()
                                expectSemicolon(tokenizer)
                            } else if ("W1" == command) {
                                tokenizer.nextToken().toFloat()
                                tokenizer.nextToken().toFloat()
                                expectSemicolon(tokenizer)
                            } else if ("VV" == command) {
                                tokenizer.nextToken().toFloat()
                                tokenizer.nextToken().toFloat()
                                expectSemicolon(tokenizer)
                            } else if ("N" == command) {
                                character.name = tokenizer.nextToken()
                                expectSemicolon(tokenizer)
                            } else if ("B" == command) {
                                val float64Rect = Bounds()
                                float64Rect.left = tokenizer.nextToken().toFloat()
                                float64Rect.top = tokenizer.nextToken().toFloat()
                                float64Rect.right = tokenizer.nextToken().toFloat()
                                float64Rect.bottom = tokenizer.nextToken().toFloat()
                                character.boundingBox = float64Rect
                                expectSemicolon(tokenizer)
                            } else if ("L" == command) {
                                val ligKey = Ligature()
                                tokenizer.nextToken()
                                tokenizer.nextToken()
                                character.ligatures.add(ligKey)
                                expectSemicolon(tokenizer)
                            } else {
                                // Any command that is not listed stops the whole parse with an
                                // IOException, not just this line.
                                throw IOException("Unknown CharMetrics command '$command'")
                            }
                        }
                    } catch (e: NumberFormatException) {
                        throw IOException("Error: Corrupt AFM document:$e")
                    }
                    chars.add(character)
                    ++i
                }
                // After exactly charCount lines, the next token must close the section.
                val endCharMetrics = readToken()
                if ("EndCharMetrics" != endCharMetrics) {
                    throw IOException("Error: Expected 'EndCharMetrics' actual '$endCharMetrics'")
                }
                metrics.charMetrics = chars
                // Characters are keyed by name, so a later duplicate name replaces the earlier
                // entry in the map, while the list keeps both.
                metrics.charMetricMap = HashMap<String, CharMetric>(metrics.charMetrics.size)
                for (metric in chars) {
                    metrics.charMetricMap.put(metric.name, metric)
                }
                charMetricsParsed = true
            } else {
                // Any unknown key ends the loop. After the character metrics, this returns early
                // with the remaining input unread; for example, a StartKernData section that
                // follows is left in the stream.
                break
            }
        }
        // Before the character metrics, an unknown key is an error.
        if (!charMetricsParsed) {
            throw IOException("Unknown AFM key '$key'")
        }
        return metrics
    }

    /**
     * Skips leading whitespace and then reads up to the next whitespace or end of stream; the
     * delimiter that ends the token is consumed.
     */
    @Throws(IOException::class)
    fun readToken(): String {
        val `is` = data as BufferedInputStream
        val buf = StringBuilder(24)
        var ch: Int = `is`.read()
        while (isWhitespace(ch)) {
            ch = `is`.read()
        }
        buf.append(ch.toChar())
        ch = `is`.read()
        while (ch != -1 && !isWhitespace(ch)) {
            buf.append(ch.toChar())
            ch = `is`.read()
        }
        return buf.toString()
    }

    /**
     * Unlike readInt, a bad number here surfaces as NumberFormatException, not IOException, except
     * inside the character metrics block, which does not call this method.
     */
    @Throws(IOException::class)
    fun readFloat(): Float {
        val ft = readToken()
        return ft.toFloat()
    }

    @Throws(IOException::class)
    fun readInt(): Int {
        val intStr = readToken()
        try {
            return intStr.toInt()
        } catch (e: NumberFormatException) {
            throw IOException("Error parsing AFM document:$e")
        }
    }

    /**
     * Leading whitespace, including line breaks, is skipped, so blank lines are passed over. The
     * text then runs to CR or LF; with CRLF, the LF is left in the stream and is skipped as
     * whitespace on the next read. Trailing spaces are kept.
     */
    @Throws(IOException::class)
    fun readLine(): String {
        val `is` = data as BufferedInputStream
        val buf = StringBuilder(60)
        var ch: Int = `is`.read()
        while (isWhitespace(ch)) {
            ch = `is`.read()
        }
        buf.append(ch.toChar())
        ch = `is`.read()
        while (ch != -1 && ch != '\r'.code && ch != '\n'.code) {
            buf.append(ch.toChar())
            ch = `is`.read()
        }
        return buf.toString()
    }
    /**
     * kind picks the transaction: 5 sends a request with a callback binder and waits, 7 goes
     * through the ServiceStub helper, and any other kind sends a one-way call.
     */
    override fun accept(t: Any?, u: Any?) {
        when (kind) {
            5 -> {
                val client = t as RemoteClient
                val callback = u as TaskCompletion
                val callbackStub = ResultBinder(callback)
                val service = client.q() as RemoteServiceProxy
                val intent = data as ParcelRequest
                val _data = Parcel.obtain()
                _data.writeInterfaceToken(service.descriptor)
                _data.writeStrongBinder(callbackStub)
                // The 1 written before the request marks it as present, matching the null check in
                // the default branch that writes 0 instead.
                _data.writeInt(1)
                intent.writeToParcel(_data, 0)
                val _reply = Parcel.obtain()
                try {
                    // Code 1 with flags 0 waits for the reply, and readException rethrows a remote
                    // failure. Both parcels are recycled in the finally block, even on failure.
                    service.remote.transact(1, _data, _reply, 0)
                    _reply.readException()
                } finally {
                    _data.recycle()
                    _reply.recycle()
                }
            }
            7 -> {
                val client = t as BinderClient
                val callback = u as TaskCompletion
                val retriever = StatusCallback(callback, 1)
                val extension: BinderProxy = client.q() as ServiceStub
                val intent = data as AccountRequest
                val _data = extension.obtainParcel()
                _data.writeStrongBinder(retriever)
                ParcelCodec.writeParcelable(_data, intent)
                extension.sendRequest(_data, 1)
            }
            else -> {
                val client = t as SignInClient
                val callback = u as TaskCompletion
                val service: BinderProxy = client.q() as SignInService
                val intent = data as OptionsParcel?
                val _data = Parcel.obtain()
                _data.writeInterfaceToken(service.descriptor)
                if (intent == null) {
                    _data.writeInt(0)
                } else {
                    _data.writeInt(1)
                    intent.writeToParcel(_data, 0)
                }
                try {
                    // Flag 1 makes the call one-way, so no reply parcel is used and the call
                    // returns without waiting for the remote side.
                    service.remote.transact(1, _data, null, 1)
                } finally {
                    _data.recycle()
                }
                // The task completes with null right after dispatch, not when the remote side
                // finishes; it is skipped only if transact throws.
                callback.setResult(null)
            }
        }
    }
    override fun getFirstVisibleItemScrollOffset(): Int {
        val sectionArrayOffset = data as PagerModel
        return sectionArrayOffset.firstVisiblePageOffset
    }

    companion object {
        /**
         * Holds the shared instance that getInstance creates on first use and returns on every
         * later call.
         */
        @JvmField
        var instance: DispatchHolder? = null

        @JvmStatic
        fun isWhitespace(ch: Int): Boolean {
            // Only space, tab, CR and LF count as whitespace; other control characters, such as
            // form feed, become part of a token.
            return ch == ' '.code || ch == '\t'.code || ch == '\r'.code || ch == '\n'.code
        }

        @JvmStatic
        @Throws(IOException::class)
        fun expectSemicolon(tokenizer: StringTokenizer) {
            if (!tokenizer.hasMoreTokens()) {
                throw IOException("CharMetrics is missing a semicolon after a command")
            }
            val nextToken = tokenizer.nextToken()
            if (";" != nextToken) {
                throw IOException("Error: Expected semicolon in stream actual='$nextToken'")
            }
        }
        @Synchronized
        @JvmStatic
        fun getInstance(applicationContext: Context): DispatchHolder {
            val context = applicationContext.applicationContext

            return synchronized(DispatchHolder::class.java) {
                val existing = instance ?: DispatchHolder(context).also { instance = it }
                existing
            }
        }
        /**
         * Any kind not listed gets a new NotebookDetailUiState built on TaskScheduler.instance,
         * while kind 29 leaves data null.
         */
        private fun createData(kind: Int): Any? {
            return when (kind) {
                11 -> ArrayDeque<Any>(16)
                14 -> WeakHashMap<Any, Any>()
                18 -> ArrayList<Any?>()
                19 -> ItemStore()
                29 -> null
                else -> NotebookDetailUiState(TaskScheduler.instance)
            }
        }
    }
}
