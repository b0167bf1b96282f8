/*
 * A multi-role object whose behaviour is chosen by kind, with two untyped slots, primary and
 * secondary, filled by the constructors. Each method casts those slots to the types it expects, so
 * it works only on an instance built by the matching constructor. For example, getVolleyCacheDir
 * needs the Context constructor with kind 12, and notifyPendingResults needs the pair of maps the
 * default branch creates. The roles shown are: requesting a current location from Google Play
 * services over binder transactions, handling tag-name and geocode results, loading transport
 * backend factories from service metadata, notifying pending results, running and querying
 * WorkManager work, parsing a constraint set from XML, and choosing how to construct a type.
 * accept sets up cancellation by creating a kind-11 instance whose onCanceled removes the location
 * listener.
 */
package app.core

import B0.J_2
import O1.B_2
import O1.O_2
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.XmlResourceParser
import android.database.Cursor
import android.graphics.Rect
import android.os.BaseBundle
import android.os.RemoteException
import android.util.SparseArray
import android.util.SparseIntArray
import android.util.Xml
import android.view.View
import android.widget.Spinner
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import auth.status.ipc.z_2
import com.android.volley.toolbox.f_2
import com.evvaro.meteogram.CompoundSpinner
import com.evvaro.meteogram.ConfigureActivity
import com.evvaro.meteogram.ConfigRowSpec
import com.evvaro.meteogram.SettingsHelper
import com.evvaro.meteogram.Settings2
import com.evvaro.meteogram.MyApplication
import com.evvaro.meteogram.Condition
import com.evvaro.meteogram.LocationInfo
import com.evvaro.meteogram.HashMapProvider
import com.evvaro.meteogram.SettingsListItem
import com.evvaro.meteogram.SettingsSection
import com.evvaro.meteogram.HighlightViewHolder
import com.evvaro.meteogram.GeocodeTask2
import com.evvaro.meteogram.GeocodeRequest
import com.evvaro.meteogram.OptionSpinnerAdapter
import com.evvaro.meteogram.R
import com.evvaro.meteogram.SettingCondition
import com.evvaro.meteogram.ValueListener
import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.BasePendingResult
import com.google.android.gms.internal.ads.F3
import com.google.android.gms.internal.ads.G3
import com.google.android.gms.location.LocationRequest
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.util.ArrayList
import java.util.Collections
import java.util.EnumMap
import java.util.EnumSet
import java.util.HashMap
import java.util.Locale
import java.util.Objects
import java.util.Queue
import java.util.SortedMap
import java.util.SortedSet
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.ConcurrentNavigableMap

class AppTaskDispatcher : Z2.n_2, N1.j_2, o2.g_2,
    ValueListener, HashMapProvider, b1.b_2, F3 {
    /**
     * Error path for a URL load: primary must hold the URL string, and secondary a u1.s_2 that
     * receives null in place of a result.
     */
    override fun a(error: G3) {
        val message = error.toString()
        v1.h.g("Failed to load URL: " + (primary as String) + "\n" + message)
        (secondary as u1.s_2).b(null)
    }

    /**
     * primary must be the g2.a_2 request and secondary an optional cancellation token. Three
     * strategies are tried in order, and the first one the connected service supports is used: a
     * callback call (transaction 92), a direct current-location call (transaction 87), then a
     * single-update listener registration.
     */
    override fun accept(p0: Any?, p1: Any?) {
        val taskSource = p1 as o2.k_2
        val client = p0 as c2.i
        val currentRequest = primary as g2.a_2
        val cancellationToken = secondary as o2.a_2?
        // newer services take the request through a callback-based call
        run {
            val feature = client.h()?.find { e -> "location_updates_with_callback" == e.m }
            // client.h() lists the features the service reports. A feature counts only if it is
            // present by name and its version is at least the threshold, here 1.
            if (feature != null && feature.c() >= 1L) {
                val service: Z1.a_2 = client.t() as z_2
                val callback = c2.k_2(4, null, c2.f_2(taskSource), null, null)
                val data = service.O1()
                c2.c_2.b(data, currentRequest)
                c2.c_2.b(data, callback)
                val reply = service.Z1(data, 92)
                // Binder.queryLocalInterface returns the local object when the service runs in
                // this process; otherwise the binder is wrapped in an O_2 proxy. A null binder
                // gives a null cancel token.
                val cancelToken: O1.m_2? =
                    reply.readStrongBinder().let { if (it == null) null else (it.queryLocalInterface("com.google.android.gms.common.internal.ICancelToken") as? O1.m_2 ?: O_2(it, "com.google.android.gms.common.internal.ICancelToken", 2)) }
                // The reply Parcel is recycled only after the cancel-token binder has been read
                // from it.
                reply.recycle()
                cancellationToken?.a(K1.i(cancelToken, 18))
                return
            }
        }
        run {
            val feature = client.h()?.find { e -> "get_current_location" == e.m }
            // This path needs version 2 of the feature and writes the callback as a raw binder
            // rather than as a parcelable.
            if (feature != null && feature.c() >= 2L) {
                val service: Z1.a_2 = client.t() as z_2
                val callback = c2.f_2(taskSource)
                val data = service.O1()
                c2.c_2.b(data, currentRequest)
                data.writeStrongBinder(callback)
                val reply = service.Z1(data, 87)
                val cancelToken: O1.m_2? =
                    reply.readStrongBinder().let { if (it == null) null else (it.queryLocalInterface("com.google.android.gms.common.internal.ICancelToken") as? O1.m_2 ?: O_2(it, "com.google.android.gms.common.internal.ICancelToken", 2)) }
                reply.recycle()
                cancellationToken?.a(F0.l_2(cancelToken, 20))
                return
            }
        }
        // fall back to a single-update location request
        val listenerCallback = ListenerCallback(10, client, taskSource)
        val holder = N1.h(listenerCallback)
        val listenerKey = holder.c
        Objects.requireNonNull(listenerKey)
        val runner = TaskRunner(10, holder, taskSource)
        val completion = o2.k_2()
        val builder = g2.d_2(currentRequest.o, 0L)
        builder.c = 0L
        val duration = currentRequest.p
        // currentRequest.p must be positive before it becomes the builder's duration; for example,
        // 0 fails this check.
        B_2.a("durationMillis must be greater than 0", duration > 0L)
        builder.e = duration
        builder.b(currentRequest.n)
        builder.c(currentRequest.m)
        builder.l = currentRequest.q
        val throttle = currentRequest.r
        val valid: Boolean
        val behavior: Int
        // Only throttle values 0, 1 and 2 pass. behavior always equals throttle, so a value of 3
        // fails with "throttle behavior 3 must be a ThrottleBehavior.THROTTLE_* constant".
        if (throttle != 0 && throttle != 1) {
            if (throttle == 2) {
                behavior = throttle
                valid = true
            } else {
                valid = false
                behavior = throttle
            }
        } else {
            behavior = throttle
            valid = true
        }
        B_2.b(
            valid,
            "throttle behavior %d must be a ThrottleBehavior.THROTTLE_* constant",
            behavior
        )
        builder.k = throttle
        builder.h_2 = true
        builder.m = currentRequest.s
        val request: LocationRequest = builder.a()
        val registrationKey = holder.c
        Objects.requireNonNull(registrationKey)
        // Checked again to choose which registration transaction to send, 88 or 59.
        val callbackFeature = client.h()?.find { e -> "location_updates_with_callback" == e.m }
        val useCallback = callbackFeature != null && callbackFeature.c() >= 1L
        // The shared app.work.task.M map is keyed by listener key. Locking it makes the lookup,
        // the put and the transaction one step. An existing registration is an error only when the
        // callback feature is missing; with the feature, the old entry is passed into the new
        // registration.
        synchronized(app.work.task.M) {
            val existing = app.work.task.M.get(registrationKey) as c2.h?
            if (existing != null && !useCallback) {
                throw IllegalStateException()
            }
            val transport = c2.h(runner)
            app.work.task.M.put(registrationKey, transport)
            if (useCallback) {
                val service: Z1.a_2 = client.t() as z_2
                // The tag combines a fixed prefix with the identity hash of the key's a field,
                // e.g. "GetCurrentLocation@12345".
                val tag = "GetCurrentLocation@" + System.identityHashCode(registrationKey.a)
                val registration = c2.k_2(2, existing, transport, null, tag)
                val resultCallback = c2.e_2(null, completion)
                val data = service.O1()
                c2.c_2.b(data, registration)
                c2.c_2.b(data, request)
                data.writeStrongBinder(resultCallback)
                // Sent with f2, and no reply is read; the outcome reaches completion through
                // resultCallback.
                service.f2(data, 88)
            } else {
                val service: Z1.a_2 = client.t() as z_2
                val requestUpdate = c2.m_2(request, null, false, false, false, false, Long.MAX_VALUE)
                val statusCallback = c2.d_2(completion, transport)
                val tag = "GetCurrentLocation@" + System.identityHashCode(registrationKey.a)
                val update =
                    c2.n_2(1, requestUpdate, null, transport, null, statusCallback, tag)
                val data = service.O1()
                c2.c_2.b(data, update)
                service.f2(data, 59)
            }
        }
        // Links completion to taskSource through c2.b_2. This runs outside the lock, after the
        // registration transaction has been sent.
        completion.a.a(c2.b_2(taskSource))
        // Cancelling the caller's token runs onCanceled on this kind-11 instance, which asks the
        // client to remove the registration for listenerKey.
        cancellationToken?.a(AppTaskDispatcher(11, client, listenerKey))
    }

    companion object {
        @JvmStatic
        fun instantiationError(c: Class<*>): String? {
            val modifiers = c.modifiers
            if (Modifier.isInterface(modifiers)) {
                return "Interfaces can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Interface name: " + c.name
            } else if (Modifier.isAbstract(modifiers)) {
                return "Abstract classes can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Class name: " + c.name
            }
            return null
        }
    }

    /**
     * Selects the role. Methods such as onValue and toString branch on it, while most others rely
     * only on what the constructor put in the slots.
     */
    @JvmField
    val kind: Int
    @JvmField
    var primary: Any? = null
    @JvmField
    var secondary: Any? = null

    constructor(kind: Int, primary: Any?, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * The boolean is not stored, and both slots stay null.
     */
    constructor(kind: Int, z: Boolean) {
        this.kind = kind
    }

    constructor(p0: L1.i, p1: Z2.m_2, p2: N2.f_2) {
        this.kind = 8
        this.primary = p0
        this.secondary = p1
    }

    /**
     * The order is swapped against the parameters: the list goes into primary and the U0.d_2 into
     * secondary.
     */
    constructor(p0: U0.d_2, p1: ArrayList<*>) {
        this.kind = 7
        this.primary = p1
        this.secondary = p0
    }

    /**
     * Kind 5 pairs an empty SparseIntArray with L1.e_2.d, and kind 19 holds two Rects. Every other
     * kind gets two synchronized WeakHashMaps, as notifyPendingResults expects. Weak keys let an
     * entry disappear once its key is no longer referenced elsewhere.
     */
    constructor(kindYo: Int) {
        this.kind = kindYo
        when (this.kind) {
            5 -> {
                val availability = L1.e_2.d
                primary = SparseIntArray()
                secondary = availability
            }
            19 -> {
                primary = Rect()
                secondary = Rect()
            }
            else -> {
                primary = Collections.synchronizedMap(WeakHashMap<Any?, Any?>())
                secondary = Collections.synchronizedMap(WeakHashMap<Any?, Any?>())
            }
        }
    }

    /**
     * The activity is held weakly, so a slow tag load does not keep a finished activity reachable;
     * onValue then checks for null.
     */
    constructor(p0: ConfigureActivity, p1: HighlightViewHolder) {
        this.kind = 14
        this.primary = WeakReference(p0)
        this.secondary = p1
    }

    constructor(n: WorkDatabase_Impl) {
        this.kind = 0
        this.primary = n
        this.secondary = InsertAdapter(n, 0)
    }

    constructor(processor: H0.e_2, workTaskExecutor: R0.a_2) {
        this.kind = 2
        this.primary = processor
        this.secondary = workTaskExecutor
    }

    /**
     * Kind 12 puts the context in secondary and leaves primary null for getVolleyCacheDir to fill.
     * Any other kind puts the context in primary with secondary null, which getBackendFactory
     * reads as "metadata not loaded yet".
     */
    constructor(p0: Context, kind: Int) {
        this.kind = kind
        if (kind == 12) {
            this.secondary = p0
            this.primary = null
        } else {
            this.secondary = null
            this.primary = p0
        }
    }


    /**
     * Kind 14 takes the server's tag JSON. Any other kind takes a LocationInfo result and needs
     * primary to be a ValueListener.
     */
    override fun onValue(p0: Any?) {
        when (kind) {
            14 -> {
                val obj = p0 as JSONObject?
                val p1 = secondary as HighlightViewHolder
                val activity = (primary as WeakReference<*>).get() as ConfigureActivity?
                if (activity != null && obj != null) {
                    obj.toString()
                    try {
                        // Reads tags tag_0 to tag_15 into the 16 tagNames slots. A stored "null"
                        // string is shown as the localized number label, so tag_3 = "null" gives
                        // "3: (<number label>)" and tag_2 = "Garden" gives "2: Garden". A missing
                        // key raises JSONException, which skips the rest of the work silently.
                        for (i in 0..15) {
                            var name = obj.getString("tag_$i")
                            if (name == "null") {
                                name = "(" + activity.getString(R.string.number) + ")"
                            }
                            Settings2.tagNames[i] = "$i: $name"
                        }
                        val row = p1.rowView
                        if (row != null) {
                            val tagView = row.findViewById<View>(R.id.tagName)
                            // The tagName view may be a plain Spinner or a CompoundSpinner; the
                            // adapter refresh redraws the names just stored.
                            val spinner = if (tagView == null) null
                            else if (tagView is Spinner) tagView
                            else (tagView as CompoundSpinner).getControl()
                            (spinner!!.adapter as OptionSpinnerAdapter).notifyDataSetChanged()
                        }
                        activity.serverTags = obj

                        // The saved serverSlot string, or its default, is parsed as an int and
                        // passed on with the holder and the JSON.
                        activity.onTagNamesLoaded(p1, obj, Integer.parseInt(
                            SettingsHelper.getStringPref(
                                activity,
                                2147483644,
                                "serverSlot",
                                SettingsHelper.getDefaultValue(
                                    activity,
                                    "serverSlot"
                                ))
                        ))
                        return
                    } catch (e: JSONException) {
                    }
                }
                return
            }
            else -> {
                val y0 = p0 as LocationInfo?
                val app = MyApplication.instance
                val listener = primary as ValueListener

                // With no LocationInfo, a GeocodeTask2 is started from the coordinates, label and
                // source in the GeocodeRequest, and the same listener gets its outcome. A non-null
                // result is stored in settings before the listener receives it.
                if (y0 == null) {
                    val p1 = secondary as GeocodeRequest
                    val latitude = p1.latitude
                    val t2 = GeocodeTask2(app, latitude, p1.longitude, p1.label, p1.source)
                    TaskRunner.getInstance().execute(t2, listener)
                } else {
                    SettingsHelper.storeLocationInfo(app, y0)
                    y0.toString()
                    listener.onValue(y0)
                }
                return
            }
        }
    }

    /**
     * Needs the kind-8 constructor: primary must be an L1.i whose m is a Context, and secondary a
     * Z2.m_2.
     */
    override fun b(): Any {
        val context = (primary as L1.i).m
        val v = (secondary as Z2.m_2).b() as Z2.v_2
        val f = N2.f_2(22)
        return X2.i(context, v, f)
    }

    /**
     * Returns the [CctBackendFactory] associated with the `backendName`.
     *
     * @param backendName name of the backend.
     * @return returns the backend factory; null if nothing is registered for the backend
     * or it can't be instantiated.
     */
    fun getBackendFactory(backendName: String): CctBackendFactory? {
        // On the first call the backend map is built once and cached in secondary; later calls
        // only look it up. A missing package manager, service or metadata, or a
        // NameNotFoundException, caches an empty map, so every later lookup returns null.
        if (this.secondary == null) {
            val context = this.primary as Context
            var metadata: BaseBundle? = null
            try {
                val packageManager = context.packageManager
                if (packageManager != null) {
                    val serviceInfo = packageManager.getServiceInfo(
                        ComponentName(
                            context,
                            TransportBackendDiscovery::class.java
                        ),
                        PackageManager.GET_META_DATA
                    )
                    if (serviceInfo != null) metadata = serviceInfo.metaData
                }
            } catch (exception: PackageManager.NameNotFoundException) {
                metadata = null
            }
            this.secondary = (if (metadata == null) Collections.emptyMap() else {
                val result = HashMap<String, String>()
                for (key in metadata.keySet()) {
                    val rawClass = metadata[key]
                    // Each key "backend:<class>" maps its comma-separated value names to <class>,
                    // since substring(8) drops the 8-character prefix. For example, "backend:x.Y"
                    // with value "a, b" adds a→x.Y and b→x.Y. Blank entries, as in "a,,b", are
                    // skipped.
                    if (rawClass is String && key.startsWith("backend:")) {
                        for (service in rawClass.split(",").toTypedArray()) {
                            val value = service.trim { character -> character <= ' ' }
                            if (!value.isEmpty()) {
                                result[value] = key.substring(8)
                            }
                        }
                    }
                }
                result
            })
        }
        val className = (this.secondary as Map<String?, String?>)[backendName]
        if (className == null) {
            return null
        }
        // The class needs a public no-argument constructor. Load or construction failures listed
        // below return null rather than throwing.
        try {
            val c = Class.forName(className)
                .asSubclass(CctBackendFactory::class.java) as Class<*>
            return c.getDeclaredConstructor()
                .newInstance() as CctBackendFactory?
        } catch (e: ClassNotFoundException) {
            StringBuilder("Class ").append(className).append(" is not found.")
        } catch (e: IllegalAccessException) {
            StringBuilder("Could not instantiate ").append(className).append(".")
        } catch (e: InstantiationException) {
            StringBuilder("Could not instantiate ").append(className).append(".")
        } catch (e: NoSuchMethodException) {
            "Could not instantiate $className"
        } catch (e: InvocationTargetException) {
            "Could not instantiate $className"
        }
        return null
    }

    /**
     * Each map is copied under its own lock, and callbacks then run on the copies outside the
     * lock, so a callback can change the maps. With byUser false, only entries whose value is true
     * are notified. For example, {r1:true, r2:false} notifies r1 only; with byUser true, both are
     * notified.
     */
    fun notifyPendingResults(byUser: Boolean, status: Status?) {
        val results: HashMap<Any?, Any?>
        synchronized(this.primary as Map<*, *>) { results = HashMap<Any?, Any?>(this.primary as Map<*, *>) }
        val tasks: HashMap<Any?, Any?>
        synchronized(this.secondary as Map<*, *>) { tasks = HashMap<Any?, Any?>(this.secondary as Map<*, *>) }
        for (entry in results.entries) {
            if (byUser || entry.value as Boolean) {
                (entry.key as BasePendingResult<*>).G(status)
            }
        }
        for (entry in tasks.entries) {
            if (byUser || entry.value as Boolean) {
                (entry.key as o2.k_2).c(M1.d_2(status))
            }
        }
    }

    /**
     * Needs the kind-12 constructor. The first call stores File(cacheDir, "volley") in primary and
     * later calls return it. Creating a File object does not create the directory.
     */
    fun getVolleyCacheDir(): File =
        this.primary as File? ?: run {
            primary = File((secondary as Context).cacheDir, "volley")
            primary as File
        }

    /**
     * Passes the listener key and true to client.B along with a new o2.k_2. A RemoteException is
     * swallowed, so cancelling never throws it.
     */
    override fun onCanceled() {
        val client = primary as c2.i
        val listenerKey = secondary as N1.g_2
        try {
            client.B(
                listenerKey,
                true,
                o2.k_2()
            )
        } catch (e: RemoteException) {
        }
    }

    /**
     * Needs the kind-2 constructor. It builds a Q0.i for the processor and work id with false and
     * i1, then hands it to the executor.
     */
    fun enqueueWork(workSpecId: H0.k_2, i1: Int) {
        val runnable = Q0.i(this.primary as H0.e_2, workSpecId, false, i1)
        (this.secondary as R0.a_2).a(runnable)
    }

    /**
     * Needs the kind-0 constructor. It returns the ids of work whose dependency row names
     * prerequisiteId, in cursor order; for example, rows (A,P) and (B,P) give [A, B], and no rows
     * give an empty list.
     */
    fun findWorkSpecIdsByPrerequisite(prerequisiteId: String): ArrayList<String> {
        val statement = t0.s_2.c(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?")
        statement.d(1, prerequisiteId)
        val database: WorkDatabase = primary as WorkDatabase_Impl
        database.b()
        val cursor: Cursor = W1.f_2.i(database, statement, false)

        return try {
            val result = ArrayList<String>(cursor.count)
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0))
            }
            result
        } finally {
            cursor.close()
            statement.e()
        }
    }

    override fun toString(): String {
        return when (kind) {

            18 -> {
                (primary as HashMap<*, *>).toString()
            }

            else -> {
                super.toString()
            }
        }
    }


    fun parseConstraintSet(p: Context, parser: XmlResourceParser) {
        val set = B.p_2()
        val count = parser.attributeCount
        for (i in 0 until count) {
            val attrName = parser.getAttributeName(i)
            val attrValue = parser.getAttributeValue(i)
            if (attrName != null && attrValue != null) {
                if ("id" == attrName) {
                    var id = -1
                    if (attrValue.contains("/")) {
                        id = p.resources.getIdentifier(
                            attrValue.substring(attrValue.indexOf("/") + 1),
                            "id",
                            p.packageName
                        )
                    }
                    if (id == -1 && attrValue.length > 1) {
                        id = attrValue.substring(1).toInt()
                    }
                    try {
                        // Parsing starts at the parser's current event and runs until END_DOCUMENT
                        // or a closing constraintset tag. A Constraint, ConstraintOverride,
                        // Guideline or Barrier start tag opens a new hold. Nested PropertySet,
                        // Transform, Layout, Motion and Custom* tags fill that hold, and appear
                        // outside one throws with the line number.
                        var eventType = parser.eventType
                        var hold: B.k_2? = null
                        loop@ while (eventType != XmlPullParser.END_DOCUMENT) {
                            when (eventType) {
                                XmlPullParser.START_DOCUMENT -> parser.name
                                XmlPullParser.START_TAG -> {
                                    when (parser.name) {
                                        "Constraint" -> hold = B.p_2.d(p, Xml.asAttributeSet(parser), false)
                                        "ConstraintOverride" -> hold = B.p_2.d(p, Xml.asAttributeSet(parser), true)
                                        "Guideline" -> {
                                            hold = B.p_2.d(p, Xml.asAttributeSet(parser), false)
                                            hold.d.a = true
                                        }
                                        "Barrier" -> {
                                            hold = B.p_2.d(p, Xml.asAttributeSet(parser), false)
                                            hold.d.h0 = 1
                                        }
                                        "PropertySet" -> {
                                            if (hold == null) {
                                                throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                            }
                                            hold.b.a(p, Xml.asAttributeSet(parser))
                                        }
                                        "Transform" -> {
                                            if (hold == null) {
                                                throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                            }
                                            hold.e.a(p, Xml.asAttributeSet(parser))
                                        }
                                        "Layout" -> {
                                            if (hold == null) {
                                                throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                            }
                                            hold.d.a(p, Xml.asAttributeSet(parser))
                                        }
                                        "Motion" -> {
                                            if (hold == null) {
                                                throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                            }
                                            hold.c.a(p, Xml.asAttributeSet(parser))
                                        }
                                        "CustomAttribute", "CustomMethod" -> {
                                            if (hold == null) {
                                                throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                            }
                                            B.b_2.a(p, parser, hold.f)
                                        }
                                    }
                                }
                                XmlPullParser.END_TAG -> {
                                    // End tags are matched case-insensitively, while start tags
                                    // must match exactly. Closing a constraint, override or
                                    // guideline files the hold under its own key hold.a and clears
                                    // it.
                                    when (parser.name.lowercase(Locale.ROOT)) {
                                        "constraintset" -> break@loop
                                        "constraint", "constraintoverride", "guideline" -> {
                                            set.c.put(hold!!.a, hold)
                                            hold = null
                                        }
                                    }
                                }
                            }
                            eventType = parser.next()
                        }
                    } catch (e: XmlPullParserException) {
                    } catch (e: IOException) {
                    }
                    // Parser and IO errors end the loop quietly, and whatever was read so far is
                    // still stored under the id in secondary.
                    @Suppress("UNCHECKED_CAST") (secondary as SparseArray<B.p_2>).put(id, set)
                    break
                }
            }
        }
        return
    }

    /**
     * primary holds registered creators. An entry under either the requested type or its raw type
     * ends in ClassCastException, so this path serves only types with no entry.
     */
    fun createTypeAdapter(type: s3.a_2): n3.m_2 {
        val instanceCreators = this.primary as HashMap<*, *>
        val requested = type.b
        if (instanceCreators[requested] != null) {
            throw ClassCastException()
        }
        val rawType = type.a
        if (instanceCreators[rawType] != null) {
            throw ClassCastException()
        }
        val result: n3.m_2?

        // see if its EnumSet or EnumMap
        result = if (EnumSet::class.java.isAssignableFrom(rawType)) {
            K1.i(requested, 28)
        } else if (rawType == EnumMap::class.java) {
            J_2(requested, 27)
        } else null

        if (result != null) {
            return result
        }

        n3.d_2.f(secondary as ArrayList<*>)

        val result2: n3.m_2? = run {
            // try the type's no-args constructor
            if (!Modifier.isAbstract(rawType.modifiers)) {
                val constructor: Constructor<*> = try {
                    rawType.getDeclaredConstructor()
                } catch (ignored: NoSuchMethodException) {
                    return@run null
                }
                val errorMessage = try {
                    constructor.isAccessible = true
                    null
                } catch (exception: java.lang.Exception) {
                    "Failed making constructor '" + q3.c_2.b(
                        constructor
                    ) + "' accessible; either increase its visibility or write a custom InstanceCreator or TypeAdapter for its declaring type: " + exception.message
                }
                if (errorMessage != null) {
                    B1.n_2(errorMessage, 6)
                } else {
                    K1.i(constructor, 29)
                }
            } else
                return@run null
        }

        if (result2 != null) {
            return result2
        }

        // Order matters: SortedSet is tested before Set, and ConcurrentNavigableMap before
        // ConcurrentMap and SortedMap, so the most specific interface wins. A parameterized Map
        // whose key type is not a String subtype, such as Map<Integer, V>, gets f_2(16);
        // Map<String, V> or a raw Map gets f_2(17).
        return if (Collection::class.java.isAssignableFrom(rawType)) {
                    // default implementations for collection and map interfaces
                    if (SortedSet::class.java.isAssignableFrom(rawType)) {
                        f_2(9)
                    } else if (Set::class.java.isAssignableFrom(rawType)) {
                        f_2(10)
                    } else if (Queue::class.java.isAssignableFrom(rawType)) {
                        f_2(11)
                    } else {
                        f_2(12)
                    }
                } else if (Map::class.java.isAssignableFrom(rawType)) {
                    if (ConcurrentNavigableMap::class.java.isAssignableFrom(
                            rawType
                        )
                    ) {
                        f_2(13)
                    } else if (ConcurrentMap::class.java.isAssignableFrom(
                            rawType
                        )
                    ) {
                        f_2(14)
                    } else if (SortedMap::class.java.isAssignableFrom(rawType)) {
                        f_2(15)
                    } else if (requested is ParameterizedType && !String::class.java.isAssignableFrom(
                            n3.d_2.h(n3.d_2.a(Objects.requireNonNull(requested.actualTypeArguments[0])))
                        )) {
                        f_2(16)
                    } else {
                        f_2(17)
                    }
                } else {
                    null
                } ?: (instantiationError(rawType)?.let {
            B1.n_2(it, 5)
        } ?: J_2(rawType, 26))
    }

    /**
     * primary must be an a1.e_2 whose get() yields a g1.j_2, and secondary an A3.a_2.
     */
    override fun get() : Any{
        return g1.h(
            f_2(6),
            f_2(5),
            g1.a_2.f,
            (primary as a1.e_2).get() as g1.j_2,
            secondary as A3.a_2
        )
    }
}
