/*
 * Packs many interface implementations into one class. kind is a number fixed at construction, and
 * target is the object that kind works on. Most methods cast target to the type they need, so a
 * call that does not fit the instance's target throws ClassCastException. The secondary
 * constructors choose the pairing, for example SharedPreferences for the code-verifier cache, a
 * thread pool, a ContentInfo, or a map or set picked by the number. Other methods serve menu
 * callbacks, fragment activity results, a multi-value map over p.r_2, lookups in a HashMap of
 * r7.o_2, and canvas steps on r7.b0_2.
 */
package app.util

import android.content.ClipData
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.Window

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar

import app.lambdas.w0_2

import io.github.jan.supabase.gotrue.CodeVerifierCache

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import app.ai.tasks.n1_2
import app.ai.tasks.u0_2
import app.ai.tasks.x2_2

import y9.o0_2

class DelegatingAdapter(val kind:Int, var target:Any?)
    : d.b_2, c5.l_2, q5.i_2, j.x_2, h3.e_2, j.k_2, androidx.lifecycle.f0_2, o0_2,
    CodeVerifierCache {

    constructor(kind:Int, flag:Boolean) : this(kind, null)

    /**
     * The three code-verifier methods below read and write the key code_verifier in this private
     * preferences file.
     */
    constructor(context: Context) : this(29, context.getSharedPreferences("supabase_auth_session_store", Context.MODE_PRIVATE)) {
    }

    /**
     * With zero core threads, no upper limit and a SynchronousQueue, each task goes straight to an
     * idle or new thread, and idle threads end after 60 seconds.
     */
    constructor(threadFactory: cd.a_2):this(8, ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue<Runnable>(), threadFactory))

    override suspend fun loadCodeVerifier(): String? {
        val prefs = target as SharedPreferences
        return prefs.getString("code_verifier", null)
    }

    override suspend fun saveCodeVerifier(codeVerifier: String) {
        val prefs = target as SharedPreferences
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following loadCodeVerifier already sees the new value.
        prefs.edit().putString("code_verifier", codeVerifier).apply()
    }

    override suspend fun deleteCodeVerifier() {
        val prefs = target as SharedPreferences
        prefs.edit().remove("code_verifier").apply()
    }



    constructor(info: ContentInfo) : this(13, info)

    /**
     * The number both sets kind and picks target: 6 gives e1.d_2, 26 gives the p.r_2 that the
     * scope-map methods cast to, 9 gives a LinkedHashSet, and anything else, such as 0, gives the
     * HashMap that getEntry and the kind-0 toString expect.
     */
    constructor(cat:Int) : this(cat, when(cat)  {
        6-> e1.d_2()
        26-> p.r_2()
        9-> LinkedHashSet<Any?>()
        else -> HashMap<Any?, Any?>()
    })


    /**
     * Removing q0 before posting it again makes each call restart the 2000 ms delay instead of
     * queuing another run.
     */
    override fun O(value: Any?) {
        val charSequence = value as CharSequence?
        val tippingDelegate = this.target as n.b0_2
        tippingDelegate.p0.removeCallbacks(tippingDelegate.q0)

        tippingDelegate.v0?.setText(charSequence)

        tippingDelegate.p0.postDelayed(tippingDelegate.q0, 2000)
    }

    override fun a(menu: j.m_2) {
        if (this.kind == 17) {
            val tripleVerticalDotsOption = (this.target as ActionMenuView).B

            tripleVerticalDotsOption?.a(menu)

        } else {

            val toolbar = this.target as Toolbar
            val presenter = toolbar.b.A
            if (presenter == null || !presenter.j()) {
                // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added or removed
                // during the loop cause no ConcurrentModificationException.
                for (listener in toolbar.N.b as CopyOnWriteArrayList<*>) {
                    (listener as androidx.fragment.app.a0_2).a.s()
                }
            }
        }
    }

    override fun accept(t: Any?, u: Any?) {
        val api = (this.target as e6.d_2)
        val client = (t as e6.f_2)
        val callback = e6.e_2(u as l6.d_2)
        val service = client.q() as e6.o_2
        val key = api.k
        // The callback binder is written before the key string, and the receiving side must read
        // them in this order.
        val parcel = service.a()
        parcel.writeStrongBinder(callback)
        parcel.writeString(key)
        service.e(parcel, 2)
    }




    /**
     * Returns true only for kind 17 when G is set and its Toolbar's N.a() returns true; every
     * other path returns false.
     */
    override fun b(menu: j.m_2, menuItem: MenuItem): Boolean {
        if (this.kind == 17) {
            val triggeredMenuItem = (this.target as ActionMenuView).G
            if (triggeredMenuItem != null &&
                ((triggeredMenuItem as w0_2).c as Toolbar).N.a()
            ) {
                return true
            }
        }
        else {
            this.target as Toolbar
        }
        return false
    }

    override fun c(menu: j.m_2, allMenusAreClosing: Boolean) {
        (this.target as g.u_2).i(menu)
    }

    override fun d(): Int = (target as ContentInfo).source

    override fun e(): ClipData = (target as ContentInfo).clip

    override fun f(activityResult: Any?) {
        val result = activityResult as d.a_2
        val fm = target as androidx.fragment.app.i0


        // pollFirst takes the oldest pending request, so results are matched to requests first in,
        // first out. With nothing pending, the result is dropped after a warning.
        val request = fm.C.pollFirst() as androidx.fragment.app.f0_2?
        if (request == null) {
            Log.w("FragmentManager", "No Activities were started for result for " + this)
        } else {
            val requestWho = request.b
            val requestCode = request.c
            val requestingFragment = fm.c.j(requestWho)
            if (requestingFragment == null) {
                Log.w("FragmentManager", "Activity result delivered for unknown Fragment " + requestWho)
            } else {
                requestingFragment.s(requestCode, result.b, result.c)
            }
        }
    }

    /**
     * Keeps a single value per key until a second one arrives. With the key absent, outTT is
     * stored alone. With A stored, adding B replaces A with a new p.s_2 holding A and B, and
     * adding A again leaves A unchanged. An existing p.s_2 just gains outTT.
     */
    fun addToScopeMap(inboundRelation: Any?, outTT:Any?) {
        val stdLibMap = this.target as p.r_2
        val objectStartIndex = stdLibMap.d(inboundRelation)

        val multiObject =
            if  (objectStartIndex < 0) null else stdLibMap.c[objectStartIndex]

        val objectOfInterest = if (multiObject != null) {
            if (multiObject !is p.s_2) {
                // This is an identity check, so an equal but distinct object still creates a
                // p.s_2.
                if (multiObject === outTT) {
                    multiObject
                } else {
                    val multiObjectForKey = p.s_2()
                    multiObjectForKey.a(multiObject)
                    multiObjectForKey.a(outTT)
                    multiObjectForKey
                }
            } else {
                multiObject.a(outTT)
                multiObject
            }
        } else {
            outTT
        }
        if (objectStartIndex < 0) {
            // A negative result from d counts as absent and is inverted to get the slot; for
            // example, -4 gives slot 3, where key and value are written together.
            val targetIndex = objectStartIndex.inv()
            stdLibMap.b[targetIndex] = inboundRelation
            stdLibMap.c[targetIndex] = objectOfInterest

        } else {
            stdLibMap.c[objectStartIndex] = objectOfInterest
        }
    }

    override fun i(): Int = (target as ContentInfo).flags

    override fun j(): ContentInfo = (target as ContentInfo)

    fun findKotlinClass(classId: xa.d_2, jvmMetadataVersion: wa.g_2): w0_2? {
        // Dots in the relative name become '$', so package a.b with relative name Outer.Inner
        // loads a.b.Outer$Inner. When packageName.d() is true, the relative name is used without a
        // package.
        val relativeName = classId.b.b().replace('.', '$')
        val packageName = classId.a
        val className = if (!packageName.d()) "$packageName.$relativeName" else relativeName
        val loadedClass = p9.h0_2.Z(target as ClassLoader, className)
        if (loadedClass != null) {
            val kotlinClass = x5.a_2.r(loadedClass)
            if (kotlinClass != null) {
                return w0_2(24, kotlinClass)
            }
        }
        return null
    }

    /**
     * An entry with an empty list counts as absent, so the fallback is returned.
     */
    fun getValues(key: String, fallback: List<*>?): List<*>? {
        val entry = getEntry(key)
        if (entry != null) {
            val values = entry.a
            if (!values.isEmpty()) {
                return values
            }
        }
        return fallback
    }

    fun getBoolean(key: String): Boolean? {
        val entry = getEntry(key)
        var result = false
        if (entry != null) {
            val values = entry.a
            if (!values.isEmpty()) {
                var value = false
                // The first element must be a Number or the cast throws. A Long 1 or a Double 1.0
                // is not an Int, so it gives false.
                val number = values[0] as Number
                // Only the integers 0 and 1 are valid booleans; anything else falls back to false
                if (number is Int && number == 0) {
                } else if (number is Int && number == 1) {
                    value = true
                } else {
                    Log.w("PdfBox-Android", "Expected boolean, got $number, returning default $value")
                }
                result = value
            }
        }
        return result
    }

    override fun n(menu: j.m_2): Boolean {
        val callback: Window.Callback? = (target as g.u_2).m.callback
        callback?.onMenuOpened(108, menu)
        return true
    }

    override fun n0(key: c5.b_2, bitmap: Bitmap, extras: Map<*, *>) {
        (target as c5.k_2).b(key, bitmap, extras, m1.f_2.t(bitmap))
    }

    // Turns the stored differences into running totals
    fun getCumulativeValues(key: String): List<Any?>? {
        val entry = getEntry(key)
        if (entry != null) {
            val values = entry.a
            if (!values.isEmpty()) {
                val list = ArrayList<Any?>(values)
                // Each slot adds the running total already stored in the slot before it: values 5,
                // 2, 3 become 5, 7, 10. toInt truncates, so 2.7 adds 2, and the first element
                // keeps its stored type.
                for (index in 1 until list.size) {
                    val previous = list[index - 1] as Number
                    val current = list[index] as Number
                    val previousValue = previous.toInt()
                    list[index] = current.toInt() + previousValue
                }
                return list
            }
        }
        return null
    }

    fun getEntry(key: String): r7.o_2? {
        // Returns null for a missing key, and throws ClassCastException when target is not a
        // HashMap or the stored value is not an r7.o_2.
        return (target as HashMap<*, *>)[key] as r7.o_2?
    }

    // Already loaded: a constant true state; otherwise a state that the load callback flips
    fun readyState(): x2_2 {
        val loader = u3.j_2.a()
        if (loader.b() == 1) {
            return j2.j_2(true)
        }
        val state: n1_2 = m0.q_2.H(false, u0_2.i)
        loader.g(j2.f_2(state, this))
        return state
    }

    fun getNumber(fallback: Number?, key: String): Number? {
        val entry = getEntry(key)
        return if (entry != null && !entry.a.isEmpty()) entry.a(0) else fallback
    }

    override fun r0(level: Int) {
    }

    fun inset(left: Float, top: Float, right: Float, bottom: Float) {
        val drawContext = target as r7.b0_2
        val canvas = drawContext.V0()
        // Each axis loses both of its insets: 100 by 80 with left 10, right 20, top 5 and bottom 5
        // gives 70 by 70.
        val newSize = p9.h0_2.d(
            d1.k_2.d(drawContext.W0()) - (right + left),
            d1.k_2.b(drawContext.W0()) - (bottom + top)
        )
        // Written as !(x >= 0) so that a NaN size is rejected too, and the check runs before
        // either the size or the canvas changes.
        if (!(d1.k_2.d(newSize) >= 0.0f) || !(d1.k_2.b(newSize) >= 0.0f)) {
            throw IllegalArgumentException("Width and height must be greater than or equal to zero")
        }
        drawContext.p1(newSize)
        canvas.o(left, top)
    }

    fun reset() {

    }

    /**
     * Only kinds 0, 13 and 28 get their own text; every other kind keeps Object's default.
     */
    override fun toString(): String {
        var text =  super.toString()
        when (kind) {
            0 -> {
                val builder = StringBuilder()
                builder.append(DelegatingAdapter::class.java.name).append("[entries=")
                text = builder.append(target as HashMap<*, *>).append("]").toString()
            }
            13 -> {
                text = "ContentInfoCompat{${target as ContentInfo}}"
            }
            28 -> {
                val delegate = (target as la.s_2)
                val entries = n2.c_2.J(delegate.p, la.s_2.t[0]) as Map<*, *>
                text = "$delegate: ${entries.keys}"
            }
        }
        return text
    }

    /**
     * Returns true only when something was removed. A p.s_2 loses scope through h, and the key
     * goes once g() returns true. A single stored value is compared with ==, unlike the identity
     * check in addToScopeMap.
     */
    fun removeFromScopeMap(key: Any?, scope: Any?): Boolean {
        val map = target as p.r_2
        val value = map.e(key) ?: return false
        if (value is p.s_2) {
            val removed = value.h(scope)
            if (removed && value.g()) {
                map.g(key)
            }
            return removed
        }
        if (value == scope) {
            map.g(key)
            return true
        }
        return false
    }

    // Walks the hash table group by group; a control byte below 0x80 marks a used slot
    fun removeScope(scope: Any?) {
        val map = target as p.r_2
        val metadata = map.a
        // lastGroup is the array size minus 2, so a one-word metadata array gives -1 and nothing
        // is scanned.
        val lastGroup = metadata.size - 2
        if (lastGroup >= 0) {
            var group = 0
            while (true) {
                var word = metadata[group]
                if (((word.inv() shl 7) and word and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                    // Every group before the last gets 8 slots. For the last group, group -
                    // lastGroup is 0, its inv() is -1 and ushr 31 gives 1, so only 7 slots are
                    // read.
                    val slots = 8 - ((group - lastGroup).inv() ushr 31)
                    for (slot in 0 until slots) {
                        // Each pass reads the lowest byte, and the shift by 8 at the end of the
                        // loop brings the next slot's byte down.
                        if ((word and 0xffL) < 128L) {
                            val index = (group shl 3) + slot
                            val value = map.c[index]
                            val emptied: Boolean
                            // Inside a p.s_2, every element identical to scope is dropped through
                            // i, using the same group walk, and the key's slot is then cleared
                            // with h when g() is true. A single stored value is cleared only when
                            // it is scope itself.
                            if (value is p.s_2) {
                                val elements = value.b
                                val setMetadata = value.a
                                val lastSetGroup = setMetadata.size - 2
                                if (lastSetGroup >= 0) {
                                    var setGroup = 0
                                    while (true) {
                                        var setWord = setMetadata[setGroup]
                                        if (((setWord.inv() shl 7) and setWord and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                            val setSlots = 8 - ((setGroup - lastSetGroup).inv() ushr 31)
                                            for (setSlot in 0 until setSlots) {
                                                if ((setWord and 0xffL) < 128L) {
                                                    val setIndex = (setGroup shl 3) + setSlot
                                                    if (elements[setIndex] === scope) {
                                                        value.i(setIndex)
                                                    }
                                                }
                                                setWord = setWord shr 8
                                            }
                                            if (setSlots != 8) {
                                                break
                                            }
                                        }
                                        if (setGroup == lastSetGroup) {
                                            break
                                        }
                                        setGroup++
                                    }
                                }
                                emptied = value.g()
                            } else {
                                emptied = value === scope
                            }
                            if (emptied) {
                                map.h(index)
                            }
                        }
                        word = word shr 8
                    }
                    // Fewer than 8 slots means the last group was just read, so the scan ends.
                    if (slots != 8) {
                        return
                    }
                }
                if (group == lastGroup) {
                    return
                }
                group++
            }
        }
    }

    fun rotate(degrees: Float, pivot: Long) {
        val canvas = (target as r7.b0_2).V0()
        // The pivot's coordinates go to o before the b call and their negatives go to o after it.
        // Keeping this order around the degrees step is what ties the result to the pivot.
        canvas.o(d1.e_2.d(pivot), d1.e_2.e(pivot))
        canvas.b(degrees)
        canvas.o(-d1.e_2.d(pivot), -d1.e_2.e(pivot))
    }

    fun scale(scaleX: Float, scaleY: Float, pivot: Long) {
        val canvas = (target as r7.b0_2).V0()
        // The same bracketing as rotate, with a taking the two scale factors.
        canvas.o(d1.e_2.d(pivot), d1.e_2.e(pivot))
        canvas.a(scaleX, scaleY)
        canvas.o(-d1.e_2.d(pivot), -d1.e_2.e(pivot))
    }

    fun loadPhenotypeContext(): Any? {
        if (h6.b_2.c == null) {
            h6.b_2.c = h6.a_2()
        }
        synchronized(h6.b_2.b) {}
        throw IllegalStateException("Must call PhenotypeContext.setContext() first")
    }

    override fun M(key: c5.b_2): c5.c_2? {
      return null
    }
}
