/*
 * Packs several unrelated roles into one class: an integer kind plus two untyped slots, first and
 * second, whose contents depend on the constructor used. Each method casts the slots to the types
 * one particular constructor stored, so calling a method meant for another kind fails with a
 * ClassCastException, or with a NullPointerException where !! is used. The billing constructor
 * pairs billing info in first with a Q.h in second, and the three log methods feed that Q.h. The
 * token constructor pairs a G0.j_2 with a lock object that the lookup methods synchronize on. The
 * action mode methods forward to first and tidy up the z_2 in second.
 */
package app.core

import P0.b_2
import P0.c_2
import P0.v_2
import S.D0_2
import S.I_2
import S.W_2
import S.w_2
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.work.impl.WorkDatabase_Impl
import com.evvaro.meteogram.HashMapProvider
import com.evvaro.meteogram.ItemListProvider
import com.evvaro.meteogram.PreferenceMatcher
import com.evvaro.meteogram.ResultCallback
import com.evvaro.meteogram.SettingsSection
import com.evvaro.meteogram.TokenItem
import com.evvaro.meteogram.TokenSystemItem
import com.google.android.gms.internal.ads.ln
import com.google.android.gms.internal.play_billing.N1_2
import com.google.android.gms.internal.play_billing.P1_2
import com.google.android.gms.internal.play_billing.X1_2
import com.google.android.gms.internal.play_billing.f2
import com.google.android.gms.internal.play_billing.i2_2
import com.google.android.gms.internal.play_billing.n0_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import g.k_2
import g.r_2
import g.z_2
import java.util.WeakHashMap
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import k.a_2
import k.b_2
import l.l_2
import app.signals.w0_2

class DualSlot : w_2, o2.d_2, U0.w_2, Z2.n_2, HashMapProvider, a_2 {
    /**
     * Selects the role; only toString and onComplete branch on it, and the other methods rely on
     * the caller having built the matching kind.
     */
    @JvmField
    var kind: Int = 0
    @JvmField
    var first: Any? = null
    @JvmField
    var second: Any? = null

    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Takes second before first, the order fromChar uses.
     */
    constructor(second: Any?, first: Any?, kind: Int, flag: Boolean) {
        this.kind = kind
        this.second = second
        this.first = first
    }

    /**
     * Kind 6: first keeps the billing info, and second keeps a Q.h whose o receives a transport
     * built only if the factory supports the "proto" encoding.
     */
    constructor(context: Context, billingInfo: X1_2) {
        kind = 6
        val holder = Q.h(1)
        try {
            Z0.n_2.b(context)
            val factory: v_2 = Z0.n_2.a().c(X0.a_2.e)
            val encoding = W0.c_2("proto")
            val transformer = N2.f_2(13)
            val supported = factory.n as Set<*>
            if (!supported.contains(encoding)) {
                throw IllegalArgumentException(String.format("%s is not supported byt this factory. Supported encodings are: %s.",
                        encoding, supported))
            }
            holder.o = r1.o_2(factory.o as Z0.i, "PLAY_BILLING_LIBRARY", encoding, transformer, factory.p as Z0.n_2, 4)
        } catch (e: Throwable) {
            holder.n = true
        }
        second = holder
        first = billingInfo
    }

    /**
     * Kind 4: second is the object whose simple class name heads toString, and first collects the
     * entries that addPair appends.
     */
    constructor(target: Any?) {
        kind = 4
        second = target
        first = ArrayList<Any?>()
    }

    constructor(database: WorkDatabase_Impl) {
        kind = 0
        first = database
        second = b_2(database, 3)
    }

    /**
     * Kind 15 gets a bare object in first, the monitor setCallback locks. Any other kind gets a
     * main-looper Handler in first and, in second, a cached thread pool, which creates threads on
     * demand and reuses idle ones.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            15 -> first = Any()
            else -> {
                first = Handler(Looper.getMainLooper())
                second = Executors.newCachedThreadPool()
            }
        }
    }

    /**
     * first stays null until it is set through the public field; toString then skips the row
     * values.
     */
    constructor(target: w.d_2) {
        kind = 18
        second = target
    }

    /**
     * Kind 1: the fresh object in second is the monitor that containsId, get, getWorkSpecsFor and
     * remove lock before touching the G0.j_2 in first.
     */
    constructor(tokens: G0.j_2) {
        kind = 1
        first = tokens
        second = Any()
    }

    constructor(tables: Array<String>, callback: W3.e_2) {
        kind = 17
        second = callback
        kind = 17
        first = tables
    }

    override fun a(mode: b_2, item: MenuItem): Boolean {
        return (first as a_2).a(mode, item)
    }

    /**
     * Calls b() on first, then on second, and combines the two results into an X2.c_2.
     */
    override fun b(): Any {
        val left = (first as Z2.m_2).b()
        val right = (second as Z2.m_2).b()
        return X2.c_2(left as X2.i, right as X2.m_2)
    }

    /**
     * I_2.c runs on the M group before forwarding, whatever the forwarded call returns.
     */
    override fun c(mode: b_2, menu: l_2): Boolean {
        val group = (second as z_2).M
        val views: WeakHashMap<*, *> = W_2.a
        I_2.c(group)
        return (first as a_2).c(mode, menu)
    }

    /**
     * Only valid for kind 4. A null value contributes the text "null", because Kotlin's
     * Any?.toString returns that.
     */
    fun addPair(value: Any?, key: String?) {
        val entry = ln.h(key, "=", value.toString())
        (first as ArrayList<Any?>).add(entry)
    }

    override fun e(mode: b_2, menu: l_2): Boolean {
        return (first as a_2).e(mode, menu)
    }

    // Applies system bar and IME insets to the padding and margins the behavior asks for.
    override fun f(view: View, insets: D0_2): D0_2 {
        // Supplies the base padding: a serves as start, b as end, and c is added under the bottom
        // inset.
        val padding = second as H2.s_2
        val start = padding.a
        // The o of this Q.h is the behavior being updated, and its n flag enables the value
        // fetched with mask 32.
        val state = first as Q.h
        val insetsImpl = insets.a
        val systemBars = insetsImpl.f(7)
        val ime = insetsImpl.f(32)
        val top = systemBars.b
        val behavior = state.o as BottomSheetBehavior<*>
        behavior.w = top
        // Layout direction 1 is RTL; it decides whether start or end padding goes on the left.
        val isRtl = view.layoutDirection == 1
        var paddingBottom = view.paddingBottom
        var paddingLeft = view.paddingLeft
        var paddingRight = view.paddingRight
        val padBottom = behavior.o
        // With behavior.o set, bottom padding becomes insets.a() plus padding.c; for example, 48
        // and 16 give 64. Otherwise the current bottom padding is kept.
        if (padBottom) {
            behavior.v = insets.a()
            paddingBottom = behavior.v + padding.c
        }
        val end = padding.b
        val padLeft = behavior.p
        val left = systemBars.a
        // Uses start padding in LTR or end padding in RTL, plus the left inset. With start 8, end
        // 12 and inset 24, this gives 32 in LTR and 36 in RTL; the right side mirrors it.
        if (padLeft) {
            paddingLeft = (if (isRtl) end else start) + left
        }
        val padRight = behavior.q
        val right = systemBars.c
        if (padRight) {
            paddingRight = (if (!isRtl) end else start) + right
        }
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        var changed = false
        // A margin changes only when its flag is on and its value differs.
        if (behavior.s && layoutParams.leftMargin != left) {
            layoutParams.leftMargin = left
            changed = true
        }
        if (behavior.t && layoutParams.rightMargin != right) {
            layoutParams.rightMargin = right
            changed = true
        }
        if (behavior.u) {
            val topMargin = layoutParams.topMargin
            val insetTop = systemBars.b
            if (topMargin != insetTop) {
                layoutParams.topMargin = insetTop
                changed = true
            }
        }
        // Reassigning layoutParams requests a new layout, so it happens only when a margin
        // actually changed.
        if (changed) {
            view.layoutParams = layoutParams
        }
        // Padding is always reapplied, and the current top padding is kept.
        view.setPadding(paddingLeft, view.paddingTop, paddingRight, paddingBottom)
        val imeFlag = state.n
        if (imeFlag) {
            behavior.m = ime.d
        }
        if (padBottom || imeFlag) {
            behavior.r()
        }
        // Returns the insets as received.
        return insets
    }

    override fun g(mode: b_2) {
        (first as a_2).g(mode)
        val delegate = second as z_2
        if (delegate.I != null) {
            delegate.x.decorView.removeCallbacks(delegate.J)
        }
        // Any running animator in K is stopped with b(). A new one on H is then set toward 0 and
        // stored in K, so a later call can stop it in turn.
        if (delegate.H != null) {
            val running = delegate.K
            running?.b()
            val animator = W_2.a(delegate.H)
            animator.a(0.0f)
            delegate.K = animator
            animator.d(r_2(this, 2))
        }
        (delegate.z as k_2).onSupportActionModeFinished(delegate.G)
        delegate.G = null
        val group = delegate.M
        val views: WeakHashMap<*, *> = W_2.a
        I_2.c(group)
        delegate.M()
    }

    /**
     * Locks second, so second!! throws unless a lock object is there. Lookups match on both fields
     * of WorkGenerationalId.
     */
    fun containsId(id: WorkGenerationalId): Boolean {
        return synchronized(second!!) {
            (first as G0.j_2).a.containsKey(id)
        }
    }

    fun get(id: WorkGenerationalId): H0.k_2? {
        return synchronized(second!!) {
            (first as G0.j_2).c(id)
        }
    }

    fun getWorkSpecsFor(workSpecId: String): List<*> {
        return synchronized(second!!) {
            (first as G0.j_2).d(workSpecId)
        }
    }

    /**
     * Removal happens inside the same lock, so it cannot interleave with the other lookups.
     */
    fun remove(id: WorkGenerationalId): H0.k_2? {
        return synchronized(second!!) {
            (first as G0.j_2).e(id)
        }
    }

    /**
     * Kind 3 removes first from the map in second's o. Any other kind removes second from source.e
     * while holding source.f.
     */
    override fun onComplete(task: o2.j_2) {
        when (kind) {
            3 -> {
                ((second as c_2).o as MutableMap<Any?, Any?>).remove(first as o2.k_2?)
                return
            }
            else -> {
                val source = first as Z2.b_2
                val listener = second as o2.k_2?
                synchronized(source.f) {
                    source.e.remove(listener)
                    return
                }
            }
        }
    }

    fun logEvent(event: N1_2?) {
        if (event == null) {
            return
        }
        // Builds an f2 carrying the billing info from first, attaches the event through f2.n and
        // hands the result to the Q.h in second. Any throwable is swallowed, so the caller never
        // sees a logging failure.
        try {
            val builder = f2.t()
            builder.e(first as X1_2?)
            builder.d()
            f2.n(builder.n as f2?, event)
            (second as Q.h).e(builder.b() as f2?)
            return
        } catch (e: Throwable) {
            val ignored = n0_2.a
            return
        }
    }

    /**
     * Replaces second while holding the monitor in first, which the kind 15 constructor creates.
     */
    fun setCallback(callback: w0_2?) {
        synchronized(first!!) {
            second = callback
            return
        }
    }

    /**
     * Follows the same steps as logEvent, attaching the usage through f2.o.
     */
    fun logUsage(usage: P1_2?) {
        if (usage == null) {
            return
        }
        try {
            val builder = f2.t()
            builder.e(first as X1_2?)
            builder.d()
            f2.o(builder.n as f2?, usage)
            (second as Q.h).e(builder.b() as f2?)
            return
        } catch (e: Throwable) {
            val ignored = n0_2.a
            return
        }
    }

    /**
     * Follows the same steps with f2.r, but has no null check, so a null status is passed on to
     * f2.r.
     */
    fun logStatus(status: i2_2?) {
        try {
            val logger = second as Q.h
            val builder = f2.t()
            builder.e(first as X1_2?)
            builder.d()
            f2.r(builder.n as f2?, status)
            logger.e(builder.b() as f2?)
            return
        } catch (e: Throwable) {
            val ignored = n0_2.a
            return
        }
    }

    override fun toString(): String {
        when (kind) {
            // Prints the target's simple class name, then the entries in braces separated by
            // commas: class Foo with entries "x" and "y" gives Foo{x, y}, and an empty list gives
            // Foo{}.
            4 -> {
                val builder = StringBuilder(100)
                builder.append(second!!.javaClass.simpleName)
                builder.append('{')
                val entries = first as ArrayList<*>
                val size = entries.size
                for (index in 0 until size) {
                    builder.append(entries[index] as String?)
                    if (index < size - 1) {
                        builder.append(", ")
                    }
                }
                return builder.append('}').toString()
            }
            5 -> return "Bounds{lower=" + (first as I.c_2?) + " upper=" + (second as I.c_2?) + "}"
            // Lists the first nine values of first.t after "[ ", then appends first itself; when
            // first is null the loop is skipped.
            18 -> {
                val row = first as w.f_2?
                var text = "[ "
                if (row != null) {
                    for (index in 0 until 9) {
                        text = w.e_2.a(text).append((first as w.f_2).t[index]).append(" ").toString()
                    }
                }
                return w.e_2.b(text, "] ").append(first as w.f_2?).toString()
            }
            else -> return super.toString()
        }
    }

    companion object {

        @JvmStatic
        fun fromChar(c: Char): DualSlot {
            val source = a3.a_2(c)
            return DualSlot(F0.l_2(source, 18), a3.c_2.v, 9, false)
        }
    }
}
