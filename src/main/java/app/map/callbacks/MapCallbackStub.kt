/*
 * Acts as the binder stub for four map callback interfaces, and the constructor used picks both
 * the interface descriptor and the kind that dispatchTransaction switches on. Only transaction
 * code 1 is handled. The map-ready path wraps the incoming delegate, stores it on the activity,
 * then registers two more stubs of this class so that calls on them come back into this method
 * with kinds 2 and 3. Those calls animate activity.q, and the idle one copies the camera position
 * back into the activity's coordinates before queuing background work. Every outgoing call goes
 * through the delegate proxy with a numeric transaction code, and a RemoteException is rethrown as
 * MapRemoteException.
 */
package app.map.callbacks

import maps.MapWrapper
import tasks.ReadyRunnable
import errors.MapRemoteException
import binder.BinderStub
import binder.MapProxy
import android.content.res.Resources
import android.os.AsyncTask
import android.os.BadParcelableException
import android.os.Parcel
import android.os.Parcelable
import android.os.RemoteException
import android.view.View
import android.view.animation.OvershootInterpolator
import com.google.android.gms.internal.ads.ln
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.sucho.placepicker.PlacePickerActivity
import parcels.ParcelUtils
import delegates.GoogleMapDelegateProxy
import styles.MapStyleOptions
import mapload.MapLoadedHandler
import cameraidle.CameraIdleHandler
import streams.StreamUtils
import cameramove.CameraMoveStartHandler
import java.io.ByteArrayOutputStream
import java.io.IOException

class MapCallbackStub : BinderStub {

    override fun dispatchTransaction(code: Int, data: Parcel, reply: Parcel): Boolean {
        when (code) {
            1 -> {
                // kind selects which callback interface this stub serves
                when (kind) {
                    0 -> {
                        var iInterface: GoogleMapDelegateProxy?
                        val readStrongBinder = data.readStrongBinder()
                        // A null binder leaves the delegate null. Otherwise queryLocalInterface
                        // may return an in-process object, which is reused only if it is a
                        // GoogleMapDelegateProxy; anything else gets a new proxy around the raw
                        // binder.
                        iInterface = if (readStrongBinder == null) {
                            null
                        } else {
                            val iInterfaceLocal =
                                readStrongBinder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate")
                            if (iInterfaceLocal is GoogleMapDelegateProxy) iInterfaceLocal else GoogleMapDelegateProxy(
                                readStrongBinder,
                                "com.google.android.gms.maps.internal.IGoogleMapDelegate",
                                6
                            )

                        }
                        // The parcel must be fully read by now, and any leftover bytes abort the
                        // call with BadParcelableException rather than running on a partly read
                        // argument.
                        val dataAvail = data.dataAvail()
                        if (dataAvail > 0) {
                            throw BadParcelableException(
                                ln.e(dataAvail, "Parcel data not fully consumed, unread size: ")
                            )
                        }
                        val map = MapWrapper(iInterface)
                        // The ready target is cast straight to PlacePickerActivity, so this kind
                        // only works when that activity is the callback. The wrapped map is stored
                        // in its m field, which the rest of this branch reads back.
                        val readyCallback = this.target as MapReadyCallback
                        val activity = readyCallback as PlacePickerActivity
                        activity.m = map

                        // A fresh stub of this class wraps the handler, so calls on it dispatch
                        // here with kind 2. Its binder is written into the delegate's parcel and
                        // sent as transaction 96.
                        val moveListener = CameraMoveStartHandler(activity)
                        val mapProxy: MapProxy = activity.m.delegate as GoogleMapDelegateProxy

                        try {
                            val _data = mapProxy.obtainParcel()
                            ParcelUtils.writeStrongBinder(_data, MapCallbackStub(moveListener))
                            mapProxy.transact(_data, 96)
                        } catch (e: RemoteException) {
                            throw MapRemoteException(e)
                        }
                        //moveListener
                        val idleListener = CameraIdleHandler(activity)
                        val mapProxy2: MapProxy = activity.m.delegate as GoogleMapDelegateProxy
                        try {
                            val _data = mapProxy2.obtainParcel()
                            ParcelUtils.writeStrongBinder(_data, MapCallbackStub(idleListener))
                            mapProxy2.transact(_data, 99)
                        } catch (e: RemoteException) {
                            throw MapRemoteException(e)
                        }
                        //idle

                        val latLang = LatLng(activity.z, activity.A)

                        // The camera is centered on z and A, used as latitude and longitude, at
                        // zoom E before the style or the map type is changed.
                        activity.m.moveCamera(CameraUpdateFactory.newLatLngZoom(latLang, activity.E))
                        //camera moved

                        val resourceId: Int = activity.P

                        // A value of -1 skips styling, and any other value is opened as a raw
                        // resource.
                        if (resourceId != -1) {
                            val styledMap = activity.m
                            val resources = activity.resources
                            val inputStream = resources.openRawResource(resourceId)


                            // The resource is read fully into memory and decoded as UTF-8 text. An
                            // IOException becomes Resources.NotFoundException naming the resource
                            // id, so a read failure surfaces like a missing resource.
                            val styleOptions = try {
                                val outputStream = ByteArrayOutputStream()
                                StreamUtils.copyStream(inputStream, outputStream, true)
                                val bytes = outputStream.toByteArray()
                                val styleJson = String(bytes, Charsets.UTF_8)


                                MapStyleOptions(styleJson)
                            } catch (e: IOException) {
                                throw Resources.NotFoundException("Failed to read resource $resourceId: $e")
                            }

                            try {
                                val styleProxy: MapProxy = styledMap.delegate as GoogleMapDelegateProxy
                                val styleData = styleProxy.obtainParcel()
                                ParcelUtils.writeParcelable(styleData, styleOptions)
                                // This call returns a reply. Its first int is read and discarded,
                                // and the parcel is recycled here because it is not passed on.
                                val result = styleProxy.transactForResult(styleData, 91)
                                result.readInt()
                                result.recycle()
                            } catch (e: RemoteException) {
                                throw MapRemoteException(e)
                            }
                        }
                        // carta parsed

                        val typedMap = activity.m
                        // map the map type enum's ordinal to a GoogleMap map type
                        val mapType =
                            when (activity.R.ordinal) {
                                // Ordinals 0, 2 and 3 send 1, 2 and 3, ordinal 1 sends 4 and
                                // ordinal 4 sends 0. For example, ordinal 1 yields 4, and any
                                // ordinal above 4 falls back to 1 like ordinal 0.
                                0 -> {
                                    1
                                }
                                1 -> {
                                    4
                                }
                                2 -> {
                                    2
                                }
                                3 -> {
                                    3
                                }
                                4 -> {
                                    0
                                }
                                else -> {
                                    1
                                }

                            }
                        try {
                            val _data: MapProxy = typedMap.delegate as GoogleMapDelegateProxy
                            val typeData = _data.obtainParcel()
                            // The chosen int is the only argument of transaction 16, and no reply
                            // is read.
                            typeData.writeInt(mapType)
                            _data.transact(typeData, 16)
                        } catch (e: RemoteException) {
                            throw MapRemoteException(e)
                        }
                    }
                    1 -> {
                        // Kind 1 reaches the activity through the loaded handler's listener, which
                        // must be a CameraMoveStartHandler or the cast throws. It calls
                        // PlacePickerActivity.g with the stored fields, then recenters at the same
                        // coordinates and zoom as the ready path.
                        val moveHandler = (target as MapLoadedHandler).listener as CameraMoveStartHandler
                        val activity = moveHandler.activity
                        PlacePickerActivity.g(activity, activity.z, activity.A, activity.G_3, activity.H)
                        PlacePickerActivity.f(activity).moveCamera(
                            CameraUpdateFactory.newLatLngZoom(LatLng(activity.z, activity.A), activity.E)
                        )
                    }
                    2 -> {
                        // The single int argument is read only to consume it, so the following
                        // leftover check passes for a call of the expected shape.
                        data.readInt()
                        val dataAvail = data.dataAvail()
                        if (dataAvail > 0) {
                            throw BadParcelableException(
                                ln.e(dataAvail, "Parcel data not fully consumed, unread size: ")
                            )
                        }
                        val activity = (target as CameraMoveStartHandler).activity
                        val markerImage = activity.q
                        // The lift runs only from rest, with translationY exactly 0, and while U
                        // is false. Repeated calls therefore do not restart it once the view has
                        // moved.
                        if (markerImage.translationY == 0.0f && !activity.U) {
                            activity.q.animate().translationY(-75.0f).setInterpolator(OvershootInterpolator())
                                .setDuration(250L).start()
                        }
                    }
                    else -> {
                        val idleHandler = target as CameraIdleHandler
                        val activity = idleHandler.activity as PlacePickerActivity
                        // The view returns to 0 under the same U condition, with the same
                        // overshoot and 250 ms duration as the lift.
                        if (!activity.U) {
                            activity.q.animate().translationY(0.0f).setInterpolator(OvershootInterpolator())
                                .setDuration(250L).start()
                        }
                        activity.u.text = ""
                        activity.v.text = ""
                        activity.x.text = ""
                        activity.y.visibility = View.VISIBLE
                        val cameraMap = PlacePickerActivity.f(activity)
                        val position: CameraPosition? = try {
                            val cameraProxy: MapProxy = cameraMap.delegate as GoogleMapDelegateProxy
                            val result = cameraProxy.transactForResult(cameraProxy.obtainParcel(), 1)
                            val creator: Parcelable.Creator<CameraPosition> = CameraPosition.CREATOR
                            // Transaction 1 is sent with an empty parcel. Its reply starts with an
                            // int flag, and only a non-zero flag means a CameraPosition follows;
                            // otherwise position is null.
                            val cameraPosition = if (result.readInt() != 0) creator.createFromParcel(result) else null
                            result.recycle()
                            cameraPosition
                        } catch (e: RemoteException) {
                            throw MapRemoteException(e)
                        }
                        // The target's latitude and longitude overwrite z and A, the fields the
                        // ready and loaded paths center the camera on.
                        val cameraTarget = position!!.target
                        activity.z = cameraTarget.latitude
                        activity.A = cameraTarget.longitude
                        // ReadyRunnable with the idle handler and 25 is queued on AsyncTask's
                        // serial background executor, so that work runs off the calling thread.
                        AsyncTask.execute(ReadyRunnable(idleHandler, 25))
                    }
                }

                // Each handled kind writes a no-exception header and reports the call as handled.
                // Exceptions thrown above skip this, and codes other than 1 return false without
                // writing a reply.
                reply.writeNoException()
                return true
            }


        }
        return false
    }

    /**
     * Each constructor passes its interface descriptor and 6 to the base stub and pairs the target
     * with a kind: ready 0, loaded 1, move start 2, idle 3.
     */
    constructor(readyCallback: MapReadyCallback) : super("com.google.android.gms.maps.internal.IOnMapReadyCallback", 6) {

        this.target = readyCallback
        this.kind = 0

    }

    constructor(loadedHandler: MapLoadedHandler) : super("com.google.android.gms.maps.internal.IOnMapLoadedCallback", 6) {

        this.target = loadedHandler
        this.kind = 1
    }

    constructor(moveHandler: CameraMoveStartHandler) : super("com.google.android.gms.maps.internal.IOnCameraMoveStartedListener", 6) {
        this.target = moveHandler
        this.kind = 2
    }

    constructor(idleHandler: CameraIdleHandler) : super("com.google.android.gms.maps.internal.IOnCameraIdleListener", 6) {
        this.target = idleHandler
        this.kind = 3
    }

    /**
     * Both fields are set only in the constructors, so kind always matches the type that its
     * branch casts target to.
     */
    @JvmField
    val kind: Int
    @JvmField
    val target: Any

}
