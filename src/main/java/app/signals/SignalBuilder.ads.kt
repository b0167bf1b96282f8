/*
 * Packs unrelated behaviours into one class with five untyped slots, first to fifth. Each
 * constructor fixes kind and fills the slots for one behaviour, and the methods cast the slots to
 * that behaviour's types, so calling a method on another kind fails with a cast or null error. The
 * callbacks k and zzb branch on kind and pass a failure or a result to the holder in first, the
 * loader in fifth, and either the collector in second or the loader's tracker. Kind 16 fills its
 * queue from v, kind 9 throttles refreshJsFlags, kind 17 comes from newInstance, kind 7 serves
 * times and content, and kind 19 collects entries.
 */
package app.signals

import android.content.Context
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.DeadObjectException
import android.os.HandlerThread
import android.os.IBinder
import android.os.RemoteException
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.Base64
import android.util.Pair
import android.view.View
import com.evvaro.meteogram.AffectsDependency
import com.evvaro.meteogram.ConditionalDependency
import com.evvaro.meteogram.DependencyMapSource
import com.evvaro.meteogram.FontGroupCallback
import com.evvaro.meteogram.ListDependency
import com.evvaro.meteogram.PrefCallback
import com.evvaro.meteogram.PrefDependencies
import com.evvaro.meteogram.PrefEqualsCondition
import com.evvaro.meteogram.SwitchCondition
import com.evvaro.meteogram.SwitchDependency
import com.google.android.gms.internal.ads.A5
import com.google.android.gms.internal.ads.Ad
import com.google.android.gms.internal.ads.Ai
import com.google.android.gms.internal.ads.Ao
import com.google.android.gms.internal.ads.Ay
import com.google.android.gms.internal.ads.Bq
import com.google.android.gms.internal.ads.C5
import com.google.android.gms.internal.ads.C7
import com.google.android.gms.internal.ads.Cf
import com.google.android.gms.internal.ads.Co
import com.google.android.gms.internal.ads.Cq
import com.google.android.gms.internal.ads.D8
import com.google.android.gms.internal.ads.Dq
import com.google.android.gms.internal.ads.E8
import com.google.android.gms.internal.ads.Eq
import com.google.android.gms.internal.ads.Ew
import com.google.android.gms.internal.ads.F8
import com.google.android.gms.internal.ads.GB
import com.google.android.gms.internal.ads.Gf
import com.google.android.gms.internal.ads.Hq
import com.google.android.gms.internal.ads.Ht
import com.google.android.gms.internal.ads.Hw
import com.google.android.gms.internal.ads.Iq
import com.google.android.gms.internal.ads.JA
import com.google.android.gms.internal.ads.Kf
import com.google.android.gms.internal.ads.Kl
import com.google.android.gms.internal.ads.Ky
import com.google.android.gms.internal.ads.Ln
import com.google.android.gms.internal.ads.Lr
import com.google.android.gms.internal.ads.Nd
import com.google.android.gms.internal.ads.No
import com.google.android.gms.internal.ads.Nq
import com.google.android.gms.internal.ads.Nr
import com.google.android.gms.internal.ads.Od
import com.google.android.gms.internal.ads.Of
import com.google.android.gms.internal.ads.Or
import com.google.android.gms.internal.ads.Pf
import com.google.android.gms.internal.ads.Pr
import com.google.android.gms.internal.ads.Ps
import com.google.android.gms.internal.ads.QG
import com.google.android.gms.internal.ads.Rf
import com.google.android.gms.internal.ads.Rk
import com.google.android.gms.internal.ads.Sk
import com.google.android.gms.internal.ads.T1_2
import com.google.android.gms.internal.ads.T4
import com.google.android.gms.internal.ads.To
import com.google.android.gms.internal.ads.Tq
import com.google.android.gms.internal.ads.Ty
import com.google.android.gms.internal.ads.Uh
import com.google.android.gms.internal.ads.XA
import com.google.android.gms.internal.ads.Xs
import com.google.android.gms.internal.ads.Xw
import com.google.android.gms.internal.ads.Y7
import com.google.android.gms.internal.ads.aj
import com.google.android.gms.internal.ads.at
import com.google.android.gms.internal.ads.bh
import com.google.android.gms.internal.ads.bt
import com.google.android.gms.internal.ads.ct
import com.google.android.gms.internal.ads.d8
import com.google.android.gms.internal.ads.eB
import com.google.android.gms.internal.ads.eq
import com.google.android.gms.internal.ads.fq
import com.google.android.gms.internal.ads.fr
import com.google.android.gms.internal.ads.gB
import com.google.android.gms.internal.ads.gq
import com.google.android.gms.internal.ads.gu
import com.google.android.gms.internal.ads.h9
import com.google.android.gms.internal.ads.jh
import com.google.android.gms.internal.ads.jj
import com.google.android.gms.internal.ads.l6
import com.google.android.gms.internal.ads.lt
import com.google.android.gms.internal.ads.m2_2
import com.google.android.gms.internal.ads.mt
import com.google.android.gms.internal.ads.nh
import com.google.android.gms.internal.ads.nt
import com.google.android.gms.internal.ads.o2_2
import com.google.android.gms.internal.ads.ot
import com.google.android.gms.internal.ads.p4
import com.google.android.gms.internal.ads.pB
import com.google.android.gms.internal.ads.pm
import com.google.android.gms.internal.ads.q2_2
import com.google.android.gms.internal.ads.ro
import com.google.android.gms.internal.ads.sh
import com.google.android.gms.internal.ads.tB
import com.google.android.gms.internal.ads.tc
import com.google.android.gms.internal.ads.td
import com.google.android.gms.internal.ads.th
import com.google.android.gms.internal.ads.vA
import com.google.android.gms.internal.ads.x7
import com.google.android.gms.internal.ads.ya
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.Arrays
import java.util.Collections
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import m.p1_2

// Shared implementation whose behaviour is selected by [kind], which each constructor sets.
@Suppress("UNCHECKED_CAST")
class SignalBuilder : Ew, W0.f_2, DependencyMapSource, T1_2, q1.d_2, O1.b_2, O1.c_2, b1.b_2
{
    // Fixed per instance. k, zzb, zzc and toString switch on it, and any kind they do not list
    // falls to their else branch.
    @JvmField
    val kind: Int
    // Its type depends on kind: a plain lock object for kind 9, a Context for kind 17, the
    // provider authority for kind 3, and the client for kind 16.
    @JvmField
    var first: Any? = null
    // For kind 19, the map from id to unmodifiable entry lists; addEntry refuses to run once it is
    // null.
    @JvmField
    var second: Any? = null
    // For kind 19, the list of every added entry in call order; for kind 7, the unmodifiable map
    // passed to root.i.
    @JvmField
    var third: Any? = null
    // Holds the version info for kind 9, the HandlerThread for kind 16, and the cached file bytes
    // of readBytes for kind 18.
    @JvmField
    var fifth: Any? = null
    // The queue that v, L and r put responses into for kind 16, the data file read by readBytes
    // for kind 18, and the primary entry (null until addEntry sets it) for kind 19.
    @JvmField
    var fourth: Any? = null

    // Kind 9: the plain object in first exists only as the lock for opening preferences lazily,
    // and the application context is stored instead of the caller's.
    constructor(context: Context, flagsService: ya, versionInfo: v1.a_2) {
        kind = 9
        first = Any()
        second = context.applicationContext
        fifth = versionInfo
        fourth = flagsService
    }

    companion object {
        /**
         * Builds the value that L, r and v put on the kind 16 queue when no parsed response is
         * available: a fresh p4 from its builder with p4.K applied. A new one is built on every
         * call.
         */
        @JvmStatic
        fun fallbackResponse(): p4
        {
            val builder: tB = p4.Z()
            builder.d()
            p4.K(builder.n as p4, 32768L)
            return builder.b() as p4
        }

        /**
         * Fills the parameters for the js flags request. package_name is added only when the d8.b
         * flag reads true, and js, mf and dynamite_version are the only values computed at call
         * time. A JSONException stops filling, and the partly filled object is still returned.
         */
        @JvmStatic
        fun createJsParameters(context: Context, versionInfo: v1.a_2): JSONObject
        {
            var jSONObject = JSONObject()
            try {
                if (d8.b.n() as Boolean) {
                    jSONObject.put("package_name", context.packageName)
                }
                jSONObject.put("js", versionInfo.m)
                jSONObject.put("mf", d8.c.n())
                jSONObject.put("cl", "685849915")
                jSONObject.put("rapid_rc", "dev")
                jSONObject.put("rapid_rollup", "HEAD")
                jSONObject.put("admob_module_version", 12451000)
                jSONObject.put("dynamite_local_version", 243799202)
                jSONObject.put("dynamite_version", W1.d_2.d(context, "com.google.android.gms.ads.dynamite", false))
                jSONObject.put("container_version", 12451000)
            } catch (e: JSONException) {
            }
            return jSONObject
        }

        /**
         * The kind 17 constructor leaves fourth and fifth unset, so they are filled only by going
         * through here. fourth gets a submit result when xs.b is true and h2.a_2.g(bt.a)
         * otherwise, and fifth always gets a second submit result. Both callables are handed to
         * the executor before the builder is returned.
         */
        @JvmStatic
        fun newInstance(context: Context, service: ExecutorService, settings: U0.c_2, xs: Xs): SignalBuilder
        {
            val builder = SignalBuilder(context, service, settings, xs, bt(), ct())
            if (xs.b) {
                builder.fourth = builder.submit(at(builder, 0))
            } else {
                builder.fourth = h2.a_2.g(bt.a)
            }
            builder.fifth = builder.submit(at(builder, 1))
            return builder
        }

        /**
         * Sends a bundle with action "no_ads_fallback" and the given flow to v1.e_2.n, with the ad
         * unit id read from q_2.f.d.m. A null flow is stored as a null value.
         */
        @JvmStatic
        fun logNoAdsFallback(context: Context, flow: String?) {
            var bundle = Bundle()
            bundle.putString("action", "no_ads_fallback")
            bundle.putString("flow", flow)
            val instance = q_2.f
            var client: v1.e_2 = instance.a
            var adUnitId: String? = instance.d.m
            v1.e_2.n(context, adUnitId, bundle, v1.c_2(client))
        }
    }

    private fun noop() {}

    // L and r both put fallbackResponse on the queue in fourth, so a reader of that queue still
    // gets a value after either callback. If the put is interrupted, the value is dropped.
    override fun L(result: L1.b_2?) {
        try {
            (fourth as LinkedBlockingQueue<Any?>).put(fallbackResponse())
        } catch (e: InterruptedException) {
        }
    }

    // Kind 7: gathers the content for time l in two passes, image entries from list first and then
    // text entries from the sorted map, and returns them in that order.
    override fun a(l: Long): ArrayList<Any?>
    {
        val root = first as o2_2
        val list = ArrayList<Any?>()
        // root.h, root.j and root.i fill list and map for time l. map is a TreeMap, so the text
        // entries come out in key order.
        root.h(l, root.h, list)
        val map = TreeMap<Any?, Any?>()
        root.j(l, false, root.h, map)
        val regionMap = fourth as HashMap<Any?, Any?>
        root.i(l, third as Map<Any?, Any?>, regionMap, root.h, map)
        val arrayList = ArrayList<Any?>()
        val size = list.size
        for (index in 0 until size) {
            val pair = list[index] as Pair<*, *>
            val key = pair.second
            // A pair whose second has no string in fifth is skipped. Otherwise the string is
            // Base64-decoded with default flags and turned into a bitmap.
            val str = (fifth as HashMap<Any?, Any?>)[key] as String?
            if (str != null) {
                val decode = Base64.decode(str, 0)
                val bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.size)
                val region = regionMap[pair.first] as q2_2
                val g: Float = region.g
                val j: Int = region.j
                val c: Float = region.c
                val e: Int = region.e
                val b: Float = region.b
                val f: Float = region.f
                arrayList.add(th(null, null, null, bitmap, c, 0, e, b, 0, Int.MIN_VALUE, -3.4028235E38f, f, g,
                        j, 0.0f))
            }
        }
        for (entry in map.entries) {
            val region = regionMap[entry.key] as q2_2
            val value = entry.value as bh
            val s = value.a as SpannableStringBuilder
            // Spans of type m2_2 are deleted together with their text before whitespace is
            // normalised, so their characters play no part in the steps below.
            for (span in s.getSpans(0, s.length, m2_2::class.java)) {
                s.replace(s.getSpanStart(span), s.getSpanEnd(span), "")
            }
            var i = 0
            // The whitespace cleanup runs in a fixed order. For example, " a  b \n c " becomes " a
            // b \n c " (runs of spaces shrink to one), then "a b \n c " (leading space gone), then
            // "a b \nc " (no space after a newline), then "a b \nc" (no trailing space), then "a
            // b\nc" (no space before a newline). Finally a trailing newline is dropped.
            while (i < s.length) {
                val next = i + 1
                if (s[i] == ' ') {
                    var end = next
                    while (end < s.length && s[end] == ' ') {
                        end++
                    }
                    val spaces = end - next
                    if (spaces > 0) {
                        // Deleting from i keeps the last space of the run at i, and the next index
                        // then holds a non-space, so each run is handled once.
                        s.delete(i, spaces + i)
                    }
                }
                i = next
            }
            if (s.length > 0 && s[0] == ' ') {
                s.delete(0, 1)
            }
            i = 0
            // Runs were collapsed first, so at most one space sits after a newline, and deleting
            // one character per match is enough.
            while (i < s.length - 1) {
                val next = i + 1
                if (s[i] == '\n' && s[next] == ' ') {
                    s.delete(next, i + 2)
                }
                i = next
            }
            if (s.length > 0 && s[s.length - 1] == ' ') {
                s.delete(s.length - 1, s.length)
            }
            i = 0
            while (i < s.length - 1) {
                val next = i + 1
                if (s[i] == ' ' && s[next] == '\n') {
                    s.delete(i, next)
                }
                i = next
            }
            if (s.length > 0 && s[s.length - 1] == '\n') {
                s.delete(s.length - 1, s.length)
            }
            // The region's values are copied onto the entry before value.a() builds the item that
            // is returned.
            value.e = region.c
            value.f = region.d
            value.g = region.e
            value.h = region.b
            value.l = region.f
            value.k = region.i
            value.j = region.h
            value.n = region.j
            arrayList.add(value.a())
        }
        return arrayList
    }

    // Builds an event from the slots (destination in first, name in second, format in third,
    // transformer in fourth, runtime in fifth) and runs it on the executor of the scheduler in
    // runtime.c. A null transformer throws before anything is built.
    fun send(event: W0.a_2)
    {
        val callback = B0.f0_2(10)
        val destination = first as Z0.i
        val name = second as String?
        val transformer = fourth as W0.e_2?
        if (transformer == null) {
            throw NullPointerException("Null transformer")
        }
        val format = third as W0.c_2
        val runtime = fifth as Z0.n_2
        val priority = W0.d_2.DEFAULT
        // The scheduled context takes destination.a and destination.b, with DEFAULT priority.
        val contextBuilder: fr = Z0.i.a()
        contextBuilder.b(destination.a)
        contextBuilder.p = priority
        contextBuilder.o = destination.b
        val scheduledContext = contextBuilder.a()
        val eventBuilder = p1_2()
        eventBuilder.r = HashMap()
        // The two time values are read from runtime.a and runtime.b when the event is built. The
        // payload is the transformer's output for event.a, paired with the format. event.b's code
        // is copied only when both event.b and its code are non-null.
        eventBuilder.p = runtime.a.e()
        eventBuilder.q = runtime.b.e()
        eventBuilder.m = name
        eventBuilder.o = Z0.k_2(format, transformer.apply(event.a) as ByteArray)
        eventBuilder.n = null
        val extra = event.b
        if (extra != null) {
            val code = extra.a
            if (code != null) {
                eventBuilder.s = code
            }
        }
        val built: Z0.h = eventBuilder.b()
        val scheduler = runtime.c as e1.a_2
        val task = G0.t_2(scheduler, scheduledContext, callback, built)
        scheduler.b.execute(task)
    }

    // Builds a component from a request made of second and third, stores a T4 holding it on the Co
    // in fourth under that object's lock, and then passes the component's v0() to first's b.
    override fun d(view: View?) {
        val loader = (fifth as Ln).e as Ao
        val sk = Sk(aj(21, 0.toByte()), null, 1)
        val request = fr(second as Tq, third as Nq, null)
        val component: Of = (loader.n as Pf).a(request, sk)
        val holder = T4(component, 24)
        val co = fourth as Co
        synchronized(co) {
            co.m = holder
        }
        val ad: jj = component.v0()
        (first as Od).b(ad)
    }

    // Kind 9: preferences are opened once under the lock in first and cached in third. If
    // "js_last_update" is less than d8.d.n() milliseconds old, Hw.n is returned and no request is
    // sent.
    fun refreshJsFlags(): com.google.common.util.concurrent.v_2
    {
        val lock = first!!
        synchronized(lock) {
            if (third as SharedPreferences? == null) {
                third = (second as Context).getSharedPreferences("google_ads_flags_meta", 0)
            }
        }
        // A missing value reads as 0, so the age equals the current time and a first call normally
        // sends the request.
        val prefs = third as SharedPreferences?
        val lastUpdate = if (prefs != null) prefs.getLong("js_last_update", 0L) else 0L
        if (System.currentTimeMillis() - lastUpdate < d8.d.n() as Long) {
            return Hw.n
        }
        val context = second as Context
        val versionInfo = fifth as v1.a_2
        // The request goes through the ya in fourth with createJsParameters, and the result is
        // passed to gu.i0 together with tc(this, 0) and Nd.f.
        return gu.i0((fourth as ya).a(createJsParameters(context, versionInfo)), tc(this, 0), Nd.f)
    }

    fun intAt(index: Int): Int {
        return (first as IntArray)[index]
    }

    // Each of the five providers is read once, in slot order, and a new e1.a_2 is built on every
    // call; third is read through fr, unlike the others.
    override fun get(): Any?
    {
        val executor = (first as A3.a_2).get() as Executor
        val backendSource = (second as A3.a_2).get() as a1.f_2
        val workScheduler = (third as fr).get() as f1.d_2
        val store = (fourth as A3.a_2).get() as g1.d_2
        val guard = (fifth as A3.a_2).get() as h1.c_2
        return e1.a_2(executor, backendSource, workScheduler, store, guard)
    }

    fun entryAt(index: Int): QG {
        return (second as Array<QG>)[index]
    }

    // Failure callback. For kinds 12, 13, 14 and the rest, the error is recorded either in the
    // collector in second (when the Y7.c flag is on and a collector exists) or in the loader's
    // tracker, never both.
    override fun k(throwable: Throwable) {
        when (kind) {
            1 -> {
                val message = throwable.message
                val f7: x7 = C7.f7
                // The C7.f7 flag decides which of two calls receives the tag and the throwable.
                if (r_2.d.c.a(f7) as Boolean) {
                    q1.k_2.B.g.g("SignalGeneratorImpl.generateSignals", throwable)
                } else {
                    q1.k_2.B.g.h("SignalGeneratorImpl.generateSignals", throwable)
                }
                val collector: Or? = B1.k_2.n3(first as com.google.common.util.concurrent.v_2, second as Ad)
                // The collector is used only with the Y7.e flag on; the callback in third is
                // called either way.
                if (Y7.e.n() as Boolean && collector != null) {
                    val log = fourth as Lr
                    log.c(throwable)
                    log.d(false)
                    collector.a(log)
                    collector.h()
                }
                try {
                    // The unknown-format message is passed on unchanged; any other message gets a
                    // prefix. For example, "timeout" becomes "Internal error. timeout", and a null
                    // message becomes "Internal error. null". A RemoteException from the callback
                    // is swallowed.
                    val s = if ("Unknown format is no longer supported." != message)
                        "Internal error. " + message else message
                    (third as td).i(s)
                } catch (e3: RemoteException) {
                }
                return
            }
            12 -> {
                val v5: x7 = C7.v5
                if (r_2.d.c.a(v5) as Boolean) {
                    u1.C_2.k()
                }
                // Kind 12 takes the error detail from component.g1, reports the error to
                // component.R0 and, on the loader's executor, to Kl(7, this, adError). It then
                // logs the error with its tag and calls zza_3 on first before choosing collector
                // or tracker.
                val component = fourth as Cf
                val adError: u0_2 = Xw.w(throwable, (component.g1.zzb() as sh).l)
                (component.R0.zzb() as Uh).C0(adError)
                val loader = fifth as l6
                (loader.n as Gf).a().execute(Kl(7, this, adError))
                Ps.E(adError.m, throwable, "NativeAdLoader.onFailure")
                (first as T4).zza_3()
                val booleanValue = Y7.c.n() as Boolean
                val log = third as Lr
                if (booleanValue) {
                    val collector = second as Or?
                    if (collector != null) {
                        collector.c(adError)
                        log.c(throwable)
                        log.d(false)
                        collector.a(log)
                        collector.h()
                        // Returning here skips the tracker path, so each failure is recorded in
                        // one place.
                        return
                    }
                }
                log.h(adError)
                log.c(throwable)
                log.d(false)
                val nr: Nr = log.zzm()
                (loader.p as Pr).b(nr)
                return
            }
            13 -> {
                val v5: x7 = C7.v5
                val flags = r_2.d
                if (flags.c.a(v5) as Boolean) {
                    u1.C_2.k()
                }
                // Kind 13: the component may be absent. In that case the error carries no detail,
                // goes to loader.d, and a further call is made through the eq in fourth.
                val kf = (fifth as gq).e.zzd() as Kf?
                val adError: u0_2
                if (kf == null) {
                    adError = Xw.w(throwable, null)
                } else {
                    adError = Xw.w(throwable, kf.zzb().l)
                }
                // The remaining work runs under the loader's lock, and loader.j is cleared before
                // any listener is called.
                synchronized(fifth as gq) {
                    val loader = fifth as gq
                    loader.j = null
                    if (kf != null) {
                        (kf.A0.zzb() as Uh).C0(adError)
                        val x: x7 = C7.B7
                        // With the C7.B7 flag off, the component's listener still gets the error,
                        // but no Kl(8) task is queued.
                        if (flags.c.a(x) as Boolean) {
                            (fifth as gq).b.execute(Kl(8, this, adError))
                        }
                    } else {
                        loader.d.C0(adError)
                        (fifth as gq).b(fourth as eq).a().zzb().f.zzh()
                    }
                    Ps.E(adError.m, throwable, "AppOpenAdLoader.onFailure")
                    (first as To).zza_3()
                    val collector = second as Or?
                    if (Y7.c.n() as Boolean && collector != null) {
                        collector.c(adError)
                        val log = third as Lr
                        log.c(throwable)
                        log.d(false)
                        collector.a(log)
                        collector.h()
                    } else {
                        val tracker: Pr = (fifth as gq).h_2
                        val log = third as Lr
                        log.h(adError)
                        log.c(throwable)
                        log.d(false)
                        tracker.b(log.zzm())
                    }
                }
                return
            }
            14 -> {
                val v5: x7 = C7.v5
                val flags = r_2.d
                if (flags.c.a(v5) as Boolean) {
                    u1.C_2.k()
                }
                val adError: u0_2 = Xw.w(throwable, ((fourth as Pf).x0.zzb() as sh).l)
                // Kind 14 follows kind 13, but the component in fourth is used without a null
                // check. With the C7.C7 flag on, two Bq tasks (0 and 1) are queued on the loader's
                // executor.
                synchronized(fifth as Dq) {
                    (fifth as Dq).i = null
                    ((fourth as Pf).l0.zzb() as Uh).C0(adError)
                    val x: x7 = C7.C7
                    if (flags.c.a(x) as Boolean) {
                        (fifth as Dq).b.execute(Bq(this, adError, 0))
                        (fifth as Dq).b.execute(Bq(this, adError, 1))
                    }
                    Ps.E(adError.m, throwable, "InterstitialAdLoader.onFailure")
                    (first as To).zza_3()
                    val collector = second as Or?
                    if (Y7.c.n() as Boolean && collector != null) {
                        collector.c(adError)
                        val log = third as Lr
                        log.c(throwable)
                        log.d(false)
                        collector.a(log)
                        collector.h()
                    } else {
                        val tracker: Pr = (fifth as Dq).g
                        val log = third as Lr
                        log.h(adError)
                        log.c(throwable)
                        log.d(false)
                        tracker.b(log.zzm())
                    }
                }
                return
            }
            else -> {
                // Remaining kinds, tagged RewardedAdLoader, follow kind 13, but Kl(9) is queued
                // whenever a component exists, with no flag check.
                val v5: x7 = C7.v5
                if (r_2.d.c.a(v5) as Boolean) {
                    u1.C_2.k()
                }
                val rf = (fifth as Iq).e.zzd() as Rf?
                val adError: u0_2
                if (rf == null) {
                    adError = Xw.w(throwable, null)
                } else {
                    adError = Xw.w(throwable, rf.zzb().l)
                }
                synchronized(fifth as Iq) {
                    if (rf != null) {
                        (rf.x0.zzb() as Uh).C0(adError)
                        (fifth as Iq).b.execute(Kl(9, this, adError))
                    } else {
                        (fifth as Iq).d.C0(adError)
                        (fifth as Iq).b(fourth as Hq).b().zzb().f.zzh()
                    }
                    Ps.E(adError.m, throwable, "RewardedAdLoader.onFailure")
                    (first as To).zza_3()
                    val collector = second as Or?
                    if (Y7.c.n() as Boolean && collector != null) {
                        collector.c(adError)
                        val log = third as Lr
                        log.c(throwable)
                        log.d(false)
                        collector.a(log)
                        collector.h()
                    } else {
                        val tracker: Pr = (fifth as Iq).g
                        val log = third as Lr
                        log.h(adError)
                        log.c(throwable)
                        log.d(false)
                        tracker.b(log.zzm())
                    }
                }
                return
            }
        }
    }

    // Kind 19: allowed only while second still holds its map, and only for keys whose H() is 3.
    // The prefix depends on the ordinal of key.C(): 1 uses Ky.b of the key id, 2 and 4 use Ky.a, 3
    // uses Xw.b, and any other ordinal throws.
    @Throws(GeneralSecurityException::class)
    fun addEntry(fullPrimitive: Any?, key: vA, isPrimary: Boolean) {
        if (second as HashMap<Any?, Any?>? == null) {
            throw IllegalStateException("addEntry cannot be called after build")
        }
        if (fullPrimitive == null) {
            throw NullPointerException("`fullPrimitive` must not be null")
        }
        if (key.H() != 3) {
            throw GeneralSecurityException("only ENABLED key is allowed")
        }
        val ordinal = key.C().ordinal
        val prefix: ByteArray
        if (ordinal != 1) {
            if (ordinal != 2) {
                if (ordinal == 3) {
                    prefix = Xw.b
                } else {
                    if (ordinal != 4) {
                        throw GeneralSecurityException("unknown output prefix type")
                    }
                    prefix = Ky.a(key.z()).b()
                }
            } else {
                prefix = Ky.a(key.z()).b()
            }
        } else {
            prefix = Ky.b(key.z()).b()
        }
        val id: XA = XA.a(prefix)
        val status = key.H()
        val outputPrefixType: JA = key.C()
        val keyId = key.z()
        val typeUrl = key.A().D()
        val entry = Ty(fullPrimitive, id, status, outputPrefixType, keyId, typeUrl)
        val primitives = second as HashMap<Any?, Any?>
        val entries = third as ArrayList<Any?>
        val list = ArrayList<Any?>()
        list.add(entry)
        // Lists in the map are unmodifiable, so a repeated id gets a new list holding the old
        // entries plus this one. For example, two entries with the same id end up as [first,
        // second].
        val previous = primitives.put(id, Collections.unmodifiableList(list)) as List<Any?>?
        if (previous != null) {
            val merged = ArrayList<Any?>()
            merged.addAll(previous)
            merged.add(entry)
            primitives.put(id, Collections.unmodifiableList(merged))
        }
        // third keeps every entry in call order, whatever its id.
        entries.add(entry)
        if (isPrimary) {
            // Only one entry may be primary. fourth holds it, and a second primary call throws.
            if (fourth as Ty? != null) {
                throw IllegalStateException("you cannot set two primary primitives")
            }
            fourth = entry
        }
    }

    // Kind 18: reads the data file in fourth once and caches the bytes in fifth. Each call returns
    // a fresh copy, so callers cannot change the cache.
    fun readBytes(): ByteArray? {
        val cached = fifth as ByteArray?
        var stream: FileInputStream? = null
        if (cached == null) {
            val file = fourth as File
            var bytes: ByteArray? = null
            try {
                val input = FileInputStream(file)
                stream = input
                val chunks = ArrayList<eB>()
                // Chunk sizes double from 256 up to a cap of 8192. For example, a 300-byte file
                // fills a 256-byte chunk, puts 44 bytes in a 512-byte chunk, and the empty read of
                // a 1024-byte chunk ends the loop.
                var size = 256
                while (true) {
                    val buffer = ByteArray(size)
                    var count = 0
                    // Keeps reading until the buffer is full or the stream ends, so a short read
                    // ends a chunk only at end of file.
                    while (count < size) {
                        val read = input.read(buffer, count, size - count)
                        if (read == -1) {
                            break
                        }
                        count += read
                    }
                    // A chunk with no bytes ends reading, and the chunks gathered so far are
                    // joined by gB.o into one array.
                    val chunk: eB?
                    if (count == 0) {
                        chunk = null
                    } else {
                        chunk = gB.p(buffer, 0, count)
                    }
                    if (chunk == null) {
                        bytes = gB.o(chunks).a()
                        break
                    }
                    chunks.add(chunk)
                    size = Math.min(size + size, 8192)
                }
            } catch (e: IOException) {
                // On an IOException nothing is cached, so the next call reads the file again. Any
                // other Throwable hands the stream to T1.b_2.b and is rethrown.
                bytes = null
            } catch (e: Throwable) {
                T1.b_2.b(stream)
                throw e
            }
            T1.b_2.b(stream)
            fifth = bytes
        }
        val data = fifth as ByteArray? ?: return null
        return Arrays.copyOf(data, data.size)
    }

    // Runs callable on the executor in second, wrapped in o2.o_2 with the returned o2.p_2, and
    // registers ro(this, 8) on that result with the same executor. newInstance stores these
    // results in fourth and fifth.
    fun submit(callable: Callable<*>): o2.p_2 {
        val executor: Executor = second as ExecutorService
        O1.B_2.i(executor, "Executor must not be null")
        val task = o2.p_2()
        executor.execute(o2.o_2(task, callable, 2, false))
        task.b(executor, ro(this, 8))
        return task
    }

    override fun r(cause: Int) {
        try {
            (fourth as LinkedBlockingQueue<Any?>).put(fallbackResponse())
        } catch (e: InterruptedException) {
        }
    }

    // Kind 3 prints each certificate group in brackets, with each byte array quoted as
    // default-flag Base64. That encoding ends with a newline, so one group of one array prints as
    // [ "…\n" ].
    override fun toString(): String {
        when (kind) {
            3 -> {
                val builder = StringBuilder()
                builder.append("FontRequest {mProviderAuthority: " + (first as String?) + ", mProviderPackage: "
                        + (second as String?) + ", mQuery: " + (third as String?) + ", mCertificates:")
                val certificates = fourth as List<*>
                for (index in certificates.indices) {
                    builder.append(" [")
                    val list = certificates[index] as List<*>
                    for (item in list.indices) {
                        builder.append(" \"")
                        builder.append(Base64.encodeToString(list[item] as ByteArray, 0))
                        builder.append("\"")
                    }
                    builder.append(" ]")
                }
                return builder.append("}mCertificatesArray: 0").toString()
            }
            // fourth comes after second here although third is printed last but one. The kind 6
            // constructor leaves fourth null, so a fresh instance prints "alerts: null".
            6 -> return "Metadata: temperature: " + (first as String?) + ", header: " + (second as String?) +
                    ", alerts: " + (fourth as String?) + ", location: " + (third as String?) +
                    ", message: " + (fifth as String?)
            else -> return super.toString()
        }
    }

    // Kind 16: fetches the service from the client in first. If that throws IllegalStateException
    // or DeadObjectException, the method returns without queueing anything or quitting the thread.
    // Otherwise it sends a request built from second and third and puts the parsed response, or
    // fallbackResponse on any failure, on the queue in fourth, then calls zzc and quits the
    // HandlerThread.
    override fun v() {
        val queue = fourth as LinkedBlockingQueue<Any?>
        val thread = fifth as HandlerThread
        var service: Z1.a_2? = null
        try {
            service = (first as lt).t() as ot
        } catch (e: IllegalStateException) {
        } catch (e: DeadObjectException) {
        }
        if (service != null) {
            try {
                val request = mt(second as String?, 1, third as String?)
                val parcel = service.O1()
                C5.c(parcel, request)
                val reply = service.C2(parcel, 1)
                val response = C5.a(reply, nt.CREATOR) as nt
                reply.recycle()
                // When the reply carries only bytes, they are parsed into n and cleared. A parse
                // error or null bytes becomes an IllegalStateException, which the outer catch
                // turns into the fallback.
                if (response.n == null) {
                    try {
                        val bytes = response.o
                        response.n = p4.u0(bytes, pB.b)
                        response.o = null
                    } catch (e: GB) {
                        throw IllegalStateException(e)
                    } catch (e: NullPointerException) {
                        throw IllegalStateException(e)
                    }
                }
                response.c()
                queue.put(response.n)
            } catch (e: Throwable) {
                // If putting the fallback fails with anything other than an interrupt, zzc and
                // quit still run before the rethrow.
                try {
                    queue.put(fallbackResponse())
                } catch (e3: InterruptedException) {
                } catch (e3: Throwable) {
                    zzc()
                    thread.quit()
                    throw e3
                }
            }
            zzc()
            thread.quit()
            return
        }
    }

    // Kind 7: the number of distinct times gathered by its constructor; zzb(index) returns them in
    // ascending order.
    override fun zza(): Int {
        return (second as LongArray).size
    }

    override fun zzb() {}

    // Kind 11 does nothing. Every other kind calls k on the client in first only when a() or g()
    // reports true, so a null client is left alone.
    override fun zzc() {
        when (kind) {
            11 -> {
            }
            else -> {
                val client: O1.e_2? = first as lt?
                if (client != null && (client.a() || client.g())) {
                    client.k()
                }
            }
        }
    }

    override fun zzb(index: Int): Long {
        return (second as LongArray)[index]
    }

    // xs, btValue and ctValue are not stored, and fourth and fifth stay null until newInstance
    // fills them.
    constructor(context: Context, service: ExecutorService, settings: U0.c_2, xs: Xs, btValue: bt, ctValue: ct) {
        kind = 17
        first = context
        second = service
        third = settings
    }

    // Success callback and the counterpart of k. Kind 1 answers a signal request; the other kinds
    // give the result to the holder in first and record success in the collector or the loader's
    // tracker.
    override fun zzb(result: Any?) {
        when (kind) {
            1 -> {
                val request = result as B1.u_2?
                val collector: Or? = B1.k_2.n3(first as com.google.common.util.concurrent.v_2, second as Ad)
                val generator = fifth as B1.k_2
                val started: AtomicBoolean = generator.O
                val s = generator.D
                val s1 = generator.E
                // O is set before any check, so it is true even when generation is disabled or the
                // request is refused.
                started.set(true)
                val a7: x7 = C7.a7
                val booleanValue = r_2.d.c.a(a7) as Boolean
                val log = fourth as Lr
                val callback = third as td
                if (!booleanValue) {
                    try {
                        // A RemoteException here is only logged, with the message joined to the
                        // exception's text.
                        callback.i("QueryInfo generation has been disabled.")
                    } catch (e: RemoteException) {
                        v1.h.e("QueryInfo generation has been disabled.".plus(e.toString()))
                    }
                    if (Y7.e.n() as Boolean && collector != null) {
                        log.g("QueryInfo generation has been disabled.")
                        log.d(false)
                        collector.a(log)
                        collector.h()
                    }
                } else {
                    // The returns inside this try still run the finally block, so a bad JSON
                    // string or an empty request_id also reaches the collector when the Y7.e flag
                    // is on.
                    try {
                        if (request != null) {
                            val jsonObject: JSONObject
                            try {
                                jsonObject = JSONObject(request.b)
                            } catch (e: JSONException) {
                                v1.h.g("Failed to create JSON object from the request string.")
                                callback.i("Internal error for request JSON: " + e.toString())
                                log.c(e)
                                log.d(false)
                                q1.k_2.B.g.h("SignalGeneratorImpl.generateSignals.onSuccess", e)
                                return
                            }
                            // optString falls back to the given default when request_id is absent,
                            // so an absent id fails the same isEmpty check.
                            if (TextUtils.isEmpty(jsonObject.optString("request_id", ""))) {
                                v1.h.g("The request ID is empty in request JSON.")
                                callback.i("Internal error: request ID is empty in request JSON.")
                                log.g("Request ID empty")
                                log.d(false)
                                return
                            }
                            val extras: Bundle? = request.d
                            // The int under s1 is filled from generator.F only when C is set and
                            // extras has no int there; -1 marks a missing value.
                            if (generator.C && extras != null && extras.getInt(s1, -1) == -1) {
                                extras.putInt(s1, generator.F.get())
                            }
                            // The string under s is filled only when empty, and generator.H is
                            // computed on first need and reused afterwards.
                            if (generator.B_3 && extras != null && TextUtils.isEmpty(extras.getString(s))) {
                                if (TextUtils.isEmpty(generator.H)) {
                                    generator.H = q1.k_2.B.c.w(generator.o, generator.G.m)
                                }
                                extras.putString(s, generator.H)
                            }
                            callback.n1(request.a, request.b, extras)
                            log.d(true)
                        } else {
                            // A null request still counts as success, with all three callback
                            // values null.
                            callback.n1(null, null, null)
                            log.d(true)
                        }
                    } catch (e: RemoteException) {
                        log.c(e)
                        log.d(false)
                        q1.k_2.B.g.h("SignalGeneratorImpl.generateSignals.onSuccess", e)
                    } finally {
                        if (Y7.e.n() as Boolean && collector != null) {
                            collector.a(log)
                            collector.h()
                        }
                    }
                }
                return
            }
            // Kind 12, under the loader's lock: the value from loader.o.o is set on the component
            // and first receives the response. An nh(this, 1) task then goes to the loader's
            // executor, and either the collector or the tracker records response.a.b and
            // response.f.m.
            12 -> {
                val loader = fifth as l6
                val response = result as jh
                synchronized(loader) {
                    val component: Ht = response.g.m
                    val listener = ((fifth as l6).o as Y1.e_2).o as No
                    (component.n as Ai).n = listener
                    (first as T4).zzb(response)
                    ((fifth as l6).n as Gf).a().execute(nh(this, 1))
                    val collector = second as Or?
                    if (Y7.c.n() as Boolean && collector != null) {
                        collector.g(response.a.b)
                        collector.e(response.f.m)
                        val log = third as Lr
                        log.d(true)
                        collector.a(log)
                        collector.h()
                    } else {
                        val tracker = (fifth as l6).p as Pr
                        val log = third as Lr
                        log.a(response.a.b)
                        log.k(response.f.m)
                        log.d(true)
                        tracker.b(log.zzm())
                    }
                }
                return
            }
            13 -> {
                val response = result as jh
                // Kind 13 clears loader.j first, and loader.d is set on the component only with
                // the C7.B7 flag on.
                synchronized(fifth as gq) {
                    (fifth as gq).j = null
                    val x: x7 = C7.B7
                    if (r_2.d.c.a(x) as Boolean) {
                        val component: Ht = response.g.m
                        val listener: fq = (fifth as gq).d
                        (component.n as Ai).p = listener
                    }
                    (first as To).zzb(response)
                    val collector = second as Or?
                    if (Y7.c.n() as Boolean && collector != null) {
                        collector.g(response.a.b)
                        collector.e(response.f.m)
                        val log = third as Lr
                        log.d(true)
                        collector.a(log)
                        collector.h()
                    } else {
                        val tracker: Pr = (fifth as gq).h_2
                        val log = third as Lr
                        log.a(response.a.b)
                        log.k(response.f.m)
                        log.d(true)
                        tracker.b(log.zzm())
                    }
                }
                return
            }
            14 -> {
                // The result must be a jj, which is used as a jh. With the C7.C7 flag on, loader.d
                // and loader.e are set on the component before first receives it, and two Cq tasks
                // follow.
                val response: jh = result as jj
                synchronized(fifth as Dq) {
                    (fifth as Dq).i = null
                    val x: x7 = C7.C7
                    val flags = r_2.d
                    if (flags.c.a(x) as Boolean) {
                        val component: Ht = response.g.m
                        val loader = fifth as Dq
                        val listener: No = loader.d
                        val adapter = component.n as Ai
                        adapter.n = listener
                        adapter.q = loader.e
                    }
                    (first as To).zzb(response)
                    if (flags.c.a(x) as Boolean) {
                        (fifth as Dq).b.execute(Cq(this, 0))
                        (fifth as Dq).b.execute(Cq(this, 1))
                    }
                    val collector = second as Or?
                    if (Y7.c.n() as Boolean && collector != null) {
                        collector.g(response.a.b)
                        collector.e(response.f.m)
                        val log = third as Lr
                        log.d(true)
                        collector.a(log)
                        collector.h()
                    } else {
                        val tracker: Pr = (fifth as Dq).g
                        val log = third as Lr
                        log.a(response.a.b)
                        log.k(response.f.m)
                        log.d(true)
                        tracker.b(log.zzm())
                    }
                }
                return
            }
            else -> {
                // Remaining kinds expect an Rk. After first receives it, a pm(listener, 12) task
                // is queued and loader.d.f() is called directly.
                val loader = fifth as Iq
                val response: jh = result as Rk
                synchronized(loader) {
                    val component: Ht = response.g.m
                    val listener: Eq = (fifth as Iq).d
                    (component.n as Ai).q = listener
                    (first as To).zzb(response)
                    val current = fifth as Iq
                    val executor: Executor = current.b
                    val rewardListener: Eq = current.d
                    executor.execute(pm(rewardListener, 12))
                    (fifth as Iq).d.f()
                    val collector = second as Or?
                    if (Y7.c.n() as Boolean && collector != null) {
                        collector.g(response.a.b)
                        collector.e(response.f.m)
                        val log = third as Lr
                        log.d(true)
                        collector.a(log)
                        collector.h()
                    } else {
                        val tracker: Pr = (fifth as Iq).g
                        val log = third as Lr
                        log.a(response.a.b)
                        log.k(response.f.m)
                        log.d(true)
                        tracker.b(log.zzm())
                    }
                }
                return
            }
        }
    }

    // The parameter order differs from the slot order: dataFile goes to fourth, which readBytes
    // reads, secondaryFile goes to third, and fifth stays null as the empty cache.
    constructor(owner: A5, primaryFile: File, dataFile: File, secondaryFile: File) {
        kind = 18
        first = owner
        second = primaryFile
        third = secondaryFile
        fourth = dataFile
    }

    // Each list is read in its own try, so a RemoteException in one step keeps what was already
    // gathered, and the later steps still run.
    constructor(nativeAd: h9) {
        kind = 8
        second = ArrayList<Any?>()
        fourth = P0.l_2(15)
        fifth = ArrayList<Any?>()
        first = nativeAd
        var icon: F8? = null
        try {
            val list = nativeAd.zzu()
            if (list != null) {
                for (item in list) {
                    // A binder item becomes a local E8 when queryLocalInterface returns one and is
                    // wrapped in D8 otherwise. Items that are not binders are skipped.
                    val image: E8?
                    if (item is IBinder) {
                        val local = item.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeAdImage")
                        if (local is E8) {
                            image = local
                        } else {
                            image = D8(item)
                        }
                    } else {
                        image = null
                    }
                    if (image != null) {
                        (second as ArrayList<Any?>).add(F8(image))
                    }
                }
            }
        } catch (e: RemoteException) {
        }
        try {
            val list = (first as h9).zzv()
            if (list != null) {
                for (item in list) {
                    val muteReason: h0_2?
                    if (item is IBinder) {
                        muteReason = E0_2.e3(item)
                    } else {
                        muteReason = null
                    }
                    if (muteReason != null) {
                        (fifth as ArrayList<Any?>).add(B1.n_2(muteReason))
                    }
                }
            }
        } catch (e: RemoteException) {
        }
        try {
            val image = (first as h9).zzk()
            if (image != null) {
                icon = F8(image)
            }
        } catch (e: RemoteException) {
        }
        // third holds the icon, or null when zzk returned nothing or threw.
        third = icon
        try {
            if ((first as h9).zzi() != null) {
                T4((first as h9).zzi())
            }
        } catch (e: RemoteException) {
        }
    }

    // The slots receive the five arguments in order under the given kind.
    constructor(value1: Any?, value2: Any?, value3: Any?, value4: Any?, value5: Any?, kind: Int) {
        this.kind = kind
        first = value1
        second = value2
        third = value3
        fourth = value4
        fifth = value5
    }

    // Same as the previous constructor except that value5 comes first. shifted is never read; it
    // only tells the two overloads apart.
    constructor(value5: Any?, value1: Any?, value2: Any?, value3: Any?, value4: Any?, kind: Int, shifted: Boolean) {
        this.kind = kind
        first = value1
        second = value2
        third = value3
        fourth = value4
        fifth = value5
    }

    // The thread is started before the client is built, because its looper is passed in. The queue
    // is created before client.n(), so v, L and r, which cast fourth, find it set.
    constructor(context: Context, packageName: String?, sessionId: String?) {
        kind = 16
        second = packageName
        third = sessionId
        val thread = HandlerThread("GassClient")
        fifth = thread
        thread.start()
        val client: O1.e_2 = lt(9200000, this, this, context, thread.looper)
        first = client
        fourth = LinkedBlockingQueue<Any?>()
        client.n()
    }

    // The times reported by root.g are deduplicated and sorted by the TreeSet, then copied into a
    // LongArray in second; for example, 300, 100 and 100 become [100, 300]. The text map is stored
    // unmodifiable in third.
    constructor(root: o2_2, map: HashMap<Any?, Any?>, regionMap: HashMap<Any?, Any?>, imageMap: HashMap<Any?, Any?>) {
        kind = 7
        first = root
        fourth = regionMap
        fifth = imageMap
        third = Collections.unmodifiableMap(map)
        val set = TreeSet<Long>()
        var index = 0
        root.g(set, false)
        val times = LongArray(set.size)
        val iterator = set.iterator()
        while (iterator.hasNext()) {
            times[index] = iterator.next()
            index++
        }
        second = times
    }

    // fourth starts null, so the first primary addEntry is accepted; second and third start empty.
    constructor(primitiveClass: Class<*>) {
        kind = 19
        second = HashMap<Any?, Any?>()
        third = ArrayList<Any?>()
        first = primitiveClass
        fifth = Ay.b
    }

    // Three trackers come from N0.a_2 with indexes 0, 1 and 2, and one comes from N0.i, all built
    // on the application context. The N0.i tracker goes in fourth and the index 2 tracker in
    // fifth.
    constructor(context: Context, taskExecutor: R0.a_2) {
        kind = 2
        val firstTracker = N0.a_2(context.applicationContext, taskExecutor, 0)
        val secondTracker = N0.a_2(context.applicationContext, taskExecutor, 1)
        val thirdTracker = N0.i(context.applicationContext, taskExecutor)
        val fourthTracker = N0.a_2(context.applicationContext, taskExecutor, 2)
        first = context
        second = firstTracker
        third = secondTracker
        fourth = thirdTracker
        fifth = fourthTracker
    }

    constructor() {
        kind = 6
        first = ""
        second = ""
        third = ""
        fifth = ""
    }

    // fifth joins the three strings with hyphens, so "a", "b" and "c" give "a-b-c", and a null
    // part appears as "null".
    constructor(providerAuthority: String?, providerPackage: String?, query: String?, certificates: List<*>) {
        kind = 3
        first = providerAuthority
        second = providerPackage
        third = query
        fourth = certificates
        fifth = "$providerAuthority-$providerPackage-$query"
    }

}
