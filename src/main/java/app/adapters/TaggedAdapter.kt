/*
 * Wraps a single target object and an integer kind so that one class can act as many small
 * callbacks. Each secondary constructor wraps its argument, or builds a new target, and fixes the
 * kind. Each method then casts the target to the type it needs, so calling a method that does not
 * match the stored target throws ClassCastException. Most methods forward straight to that target,
 * while a few hold their own logic: a multimap insert, reflective instance creation, task
 * completion, and map-entry formatting.
 */
package app.adapters

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.ContentInfo
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.widget.NestedScrollView
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.work.impl.WorkDatabase
import app.access.NodeInfo
import app.access.NodeProvider
import app.access.NodeProviderApi26
import app.await.AwaitContinuation
import app.chart.Guards
import app.client.ClientHandle
import app.compat.ContentInfoHelper
import app.concurrent.TaskUtils
import app.content.PlatformContent
import app.core.ClientSettings
import app.delivery.CompletionAction
import app.delivery.DeliveryTask
import app.executor.HandlerExecutor
import app.json.JsonFormatException
import app.model.JsonEntry
import app.net.QueuedRequest
import app.net.QueuedResponse
import app.reflect.Allocator
import app.reflect.InstanceFactory
import app.remote.ConfigFetcher
import app.remote.FetchRequest
import app.remote.FetchTask
import app.shape.CornerMeasure
import app.shape.CornerShape
import app.shape.OffsetCornerMeasure
import app.shape.RelativeCornerMeasure
import app.snackbar.BaseTransientBar
import app.tasks.CancelListener
import app.tasks.CompletionListener
import app.tasks.PendingTask
import app.tasks.PendingTaskImpl
import app.tasks.SuccessChain
import app.tasks.SuccessListener
import app.text.TextJoiner
import app.view.ContentBuilder
import app.view.ContentPayload
import app.view.FlingTarget
import app.view.InsetsListener
import app.view.WindowInsetsState
import app.widget.ChildAttachListener
import app.widget.ScrollListener
import app.widget.VisibilityTarget
import com.android.billingclient.api.ProxyBillingActivityV2
import com.evvaro.meteogram.WidgetRenderTask
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.internal.play_billing.n0_2
import java.io.IOException
import java.io.Serializable
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.EnumMap
import java.util.HashMap
import java.util.HashSet
import java.util.Objects
import kotlin.Result
import org.json.JSONArray

class TaggedAdapter(@JvmField var target: Any?, @JvmField val kind: Int) : ModeListener, InsetsListener, ContentBuilder, ActivityResultCallback<ActivityResult>, SuccessChain, FlingTarget, CompletionListener, ChildAttachListener, VisibilityTarget, ScrollListener, InstanceFactory, SuccessListener {

    /**
     * Copies the bottom, left and right insets onto the bar before asking it to update its
     * margins. The insets are returned unchanged, so they are not consumed.
     */
    override fun onApplyWindowInsets(view: View, windowInsets: WindowInsetsState): WindowInsetsState {
        val bottom = windowInsets.bottomInset()
        val bar = target as BaseTransientBar
        bar.extraBottomInset = bottom
        bar.extraLeftInset = windowInsets.leftInset()
        bar.extraRightInset = windowInsets.rightInset()
        bar.updateMargins()
        return windowInsets
    }

    fun setResultWithError(i: Int, serializable: Serializable?) {
        // For codes 6, 7 and 8 the payload must be a Throwable, or the cast throws before the code
        // is set. Other codes ignore the payload.
        if (i == 6 || i == 7 || i == 8) {
            serializable as Throwable
        }
        (target as ProfileInstallReceiver).setResultCode(i)
    }

    companion object {
        @JvmField var adapterClass: Class<*>? = null
        @JvmField var fallbackLookupDone: Boolean = false
        @JvmField var cachedMethod: Method? = null
        @JvmField var methodLookupDone: Boolean = false
        @JvmField var fallbackMethod: Method? = null
        @JvmField var methodLookupAttempted: Boolean = false
    }

    fun findHandler(i: Int): NodeInfo? {
        return null
    }

    fun findFallbackHandler(i: Int): NodeInfo? {
        return null
    }

    override fun setLinkUri(uri: Uri?) {
        // ContentInfo exists only from API 31, so these builder calls need an instance made by the
        // ClipData constructor on such a device.
        ContentInfoHelper.setLinkUri(target as ContentInfo.Builder, uri)
    }

    override fun applyExtras(bundle: Bundle?) {
        ContentInfoHelper.setExtras(target as ContentInfo.Builder, bundle)
    }

    override fun setFlags(i: Int) {
        ContentInfoHelper.setFlags(target as ContentInfo.Builder, i)
    }

    override fun buildContent(): ContentPayload {
        return ContentPayload(PlatformContent((target as ContentInfo.Builder).build()))
    }

    fun onExtrasResult(i: Int, i2: Int, bundle: Bundle?): Boolean {
        return false
    }

    fun addToMultiMap(ratecontrol: Any?, defaultdim: String?) {
        // Needs the HashMap target created for kind 16. Calling it with (a, "x") and then (b, "x")
        // leaves "x" mapped to [a, b]. A key present but mapped to null fails in requireNonNull
        // with its message.
        val hashMap = target as HashMap<String?, ArrayList<Any?>>
        if (hashMap.containsKey(defaultdim)) {
            Objects.requireNonNull(hashMap[defaultdim], "m.get() requires non-null value").add(ratecontrol)
        } else {
            val arrayList = ArrayList<Any?>()
            arrayList.add(ratecontrol)
            hashMap[defaultdim] = arrayList
        }
    }

    override fun onModeChanged(param: Int) {}

    override fun stopFling() {
        (target as NestedScrollView).p.abortAnimation()
    }

    override fun getScrollFactor(): Float {
        // Negates the view's vertical scroll factor.
        return -(target as NestedScrollView).getVerticalScrollFactorCompat()
    }

    override fun setVisibility(i: Int) {
        (target as View).setVisibility(i)
    }

    override fun onScrollStateChanged(newState: Int) {
    }

    override fun flingScroll(velocityY: Float): Boolean {
        // Zero velocity starts nothing and reports false. Otherwise any running fling is stopped
        // first, and the velocity is truncated, so 1500.7f becomes 1500.
        if (velocityY == 0.0f) {
            return false
        }
        stopFling()
        (target as NestedScrollView).j(velocityY.toInt())
        return true
    }

    override fun onChildAttached(viewParent: ViewGroup?, view: View?) {
    }

    override fun onScrolled(i: Int, f: Float) {
    }

    override fun createInstance(): Any? {
        when (kind) {
            // Kind 26 allocates the target class without a constructor through Allocator and wraps
            // any failure with advice on how to register a creator.
            26 -> {
                val cls = target as Class<*>
                try {
                    return Allocator.INSTANCE.newInstance(cls)
                } catch (e: Exception) {
                    throw RuntimeException("Unable to create instance of $cls. Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e)
                }
            }
            else -> {
                val type = target as Type
                // The target must be a parameterized type whose first argument is a concrete
                // class. For EnumMap<Color, String> this yields an EnumMap keyed by Color.class; a
                // raw EnumMap, a type variable or a wildcard key throws JsonFormatException.
                if (type !is ParameterizedType) {
                    throw JsonFormatException("Invalid EnumMap type: " + type.toString())
                }
                val type2 = type.actualTypeArguments[0]
                if (type2 !is Class<*>) {
                    throw JsonFormatException("Invalid EnumMap type: " + type.toString())
                }
                // The enum key type is only known at runtime; the generic cast is erased.
                @Suppress("UNCHECKED_CAST")
                return EnumMap<Nothing, Any>(type2 as Class<Nothing>)
            }
        }
    }

    override fun onComplete(task: PendingTask) {
        val e = task.exception()
        // The exception is checked first, so a failed task always resumes with failure. Without
        // one, a canceled task cancels the continuation, and only otherwise is the result
        // delivered. The cancel check casts to PendingTaskImpl.
        if (e == null) {
            if ((task as PendingTaskImpl).canceled) {
                (target as AwaitContinuation).cancel(null)
            } else {
                val continuation = target as AwaitContinuation
                continuation.resumeWith(Result.success(task.result()))
            }
        } else {
            val continuation = target as AwaitContinuation
            continuation.resumeWith(Result.failure(e))
        }
    }

    /**
     * Ignores the success value and reports cancellation to the target.
     */
    override fun onSuccess(obj: Any?) {
        (target as CancelListener).onCanceled()
    }

    fun invertScroll(size: CornerMeasure?): CornerMeasure? {
        // Relative measures pass through unchanged. Any other value, null included, is wrapped
        // with the negated corner offset, so offset 4 gives -4.
        return if (size !is RelativeCornerMeasure) {
            OffsetCornerMeasure(-(target as CornerShape).offset(), size)
        } else {
            size
        }
    }

    override fun then(obj: Any): PendingTask {
        // The argument must be a Long; the FetchTask is wrapped in an already-completed task.
        return TaskUtils.forResult(FetchTask((target as ConfigFetcher).storage, (obj as Long).toLong()))
    }

    @Throws(IOException::class)
    fun appendEntries(sb: StringBuilder, it: Iterator<*>) {
        var entry: Map.Entry<*, *>
        // Writes key=value pairs with the joiner's separator only between them, so {a=1, b=2} with
        // ", " gives "a=1, b=2". An empty iterator appends nothing, and each element must be a
        // Map.Entry.
        if (it.hasNext()) {
            var entry2 = it.next() as Map.Entry<*, *>
            val obj = entry2.key
            val joiner = target as TextJoiner
            sb.append(TextJoiner.toText(obj))
            sb.append("=")
            sb.append(TextJoiner.toText(entry2.value))
            while (it.hasNext()) {
                sb.append(joiner.separator)
                entry = it.next() as Map.Entry<*, *>
                sb.append(TextJoiner.toText(entry.key))
                sb.append("=")
                sb.append(TextJoiner.toText(entry.value))
            }
        }
    }

    fun putAdBundle(bundle: Bundle) {
        val widgetRenderTask = target as WidgetRenderTask
        // The bundle is stored under the ad adapter's class name. When its "_emulatorLiveAds" flag
        // is true, the string added by the kind-23 constructor is removed from the set.
        val name: String = AdMobAdapter::class.java.name
        (widgetRenderTask.webClient as Bundle).putBundle(name, bundle)
        if (AdMobAdapter::class.java == AdMobAdapter::class.java && bundle.getBoolean("_emulatorLiveAds")) {
            (widgetRenderTask.baseUrl as HashSet<Any?>).remove("B3EEABB8EE11C2BE770B684D95219ECB")
        }
    }

    override fun onActivityResult(result: ActivityResult) {
        val proxyBillingActivityV2 = target as ProxyBillingActivityV2
        val data: Intent? = result.data
        // The value read from the returned intent and that intent's extras go to the activity's
        // receiver only when it is non-null. The activity is finished in either case.
        val responseCode = n0_2.c(data, "ProxyBillingActivityV2").a
        val resultReceiver = proxyBillingActivityV2.o
        if (resultReceiver != null) {
            resultReceiver.send(responseCode, data?.extras)
        }
        val resultCode = result.resultCode
        proxyBillingActivityV2.finish()
    }

    fun deliverResponse(request: QueuedRequest<*>?, response: QueuedResponse<*>?, runnable: CompletionAction?) {
        // Throws if the request is null. The request is marked delivered and tagged before the
        // delivery task is posted, so that state is already set when the executor runs the task.
        request!!.markDelivered()
        request.addMarker("post-response")
        (target as HandlerExecutor).execute(DeliveryTask(request, response, runnable, 11))
    }

    constructor(techniqueType: Int) : this(null as Any?, techniqueType) {
        // Only kinds 8, 16 and 23 get a target here; every other kind leaves it null. Kind 8 picks
        // the API 26 node provider on SDK 26 and above, and passes this adapter to it.
        when (techniqueType) {
            8 -> {
                if (Build.VERSION.SDK_INT >= 26) {
                    target = NodeProviderApi26(this)
                } else {
                    target = NodeProvider(this)
                }
            }
            16 -> {
                target = HashMap<Any?, Any?>()
            }
            23 -> {
                val renderTask = WidgetRenderTask()
                target = renderTask
                val baseUrl = renderTask.baseUrl
                (baseUrl as HashSet<Any?>).add("B3EEABB8EE11C2BE770B684D95219ECB")
            }
        }
    }

    constructor(array: JSONArray?) : this(ArrayList<JsonEntry>().also {
        // A null array gives an empty list. Entries that are not JSON objects are skipped, so
        // [{"a":1}, 5] gives one JsonEntry.
        if (array != null) {
            for (i in 0 until array.length()) {
                val item = array.optJSONObject(i)
                if (item != null) {
                    it.add(JsonEntry(item))
                }
            }
        }
    }, 9)

    constructor(workDatabase: WorkDatabase) : this(workDatabase, 5)

    /**
     * The request argument is not stored; only the fetcher becomes the target.
     */
    constructor(fetcher: ConfigFetcher, request: FetchRequest) : this(fetcher, 12)

    constructor(handler: Handler?) : this(HandlerExecutor(handler, 2), 11)

    constructor(editText: EditText?) : this(ClientSettings(editText), 18)

    /**
     * The technique type goes to the builder, while the kind is always 7.
     */
    constructor(clipData: ClipData?, techniqueType: Int) : this(ContentInfoHelper.newBuilder(clipData, techniqueType), 7)

    constructor(handle: ClientHandle) : this(handle, 22) {
        Guards.checkNotNull(handle)
    }
}
