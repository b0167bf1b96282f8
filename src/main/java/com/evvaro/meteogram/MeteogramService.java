/*
 * Refreshes the home-screen meteogram widgets. A started service, or a job that builds a
 * StartRequest, calls updateAppWidget. That method schedules the next update, lays the widget out
 * with setupWidget, and uses the cache and the missed-update flags to decide whether to fetch. A
 * fetch first resolves the location and gets the server's settings through JsonFetchTask. It then
 * either posts a chart request in ServerWidgetFetchTask or renders the chart in an off-screen
 * WebView through WebLoader. Fetched bitmaps are saved as PNG files in the appWidgetBitmaps
 * directory and shown through content URIs; messages, hints and a notification go on top by
 * partial updates. Outcomes lead to finishRequest, which ends the job or drops the start id, and
 * the next run goes through AlarmManager, JobScheduler or the Firebase dispatcher as the
 * preferences choose.
 */
package com.evvaro.meteogram;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Started-only service: each onStartCommand is tracked by its start id, so the service stops
 * itself only after the last outstanding request has finished.
 */
public class MeteogramService extends Service {

	/**
	 * One partial wake lock shared by all requests. updateAppWidget creates it lazily and makes it
	 * not reference counted, so a single release in finishRequest frees it however many times it
	 * was acquired.
	 */
	private static PowerManager.WakeLock wakeLock;

	// Delay before a non-job request is finished regardless of outcome
	private static int callbackDelay = 35000;

	/**
	 * updateCount values, as strings, at which the "widget is resizable" hint flashes while
	 * hasResized is still false. The value's position in the array shortens the flash; see
	 * flashWidgetHints.
	 */
	public static final String[] resizeFlashCounts = { "1", "3", "8", "21", "55" };

	/**
	 * updateCount values at which the button hint flashes while hasUsedButtons is false. None of
	 * these values is in resizeFlashCounts, so the two hints never compete for the same count.
	 */
	public static final String[] buttonFlashCounts = { "2", "5", "13", "34", "89" };

	/**
	 * While false, updateAppWidget never takes the wake lock and finishRequest never releases it.
	 */
	private static boolean useWakeLock = false;

	/**
	 * Fetch tasks started by plain service requests, not jobs. Before adding a new task,
	 * TaskListenerForWidget cancels and drops the widget's earlier ones, and onPostExecute drops
	 * them again when done.
	 */
	private List<ServerWidgetFetchTask> asyncTasks = new ArrayList<>();

	/**
	 * Service start ids still in progress. finishRequest removes one per request and calls
	 * stopSelf when the list empties.
	 */
	private List<Integer> startIds = new ArrayList<>();
	
	/**
	 * Resolves a view id by name at run time, adding "_land" or "_port" by orientation; for
	 * example, "message" in landscape looks up R.id.message_land. getIdentifier returns 0 when no
	 * such id exists.
	 */
	private static int getViewId(final Context context, final String viewName, final int orientation) {
		final String name = viewName + (orientation == Configuration.ORIENTATION_LANDSCAPE ? "_land" : "_port");
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	/**
	 * Returns null, so clients cannot bind; the service is used only through onStartCommand.
	 */
	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }
	
	/**
	 * Carries one update request through the asynchronous chain, so the end of the chain can
	 * report completion to whoever started it. Each constructor fills one of service, jobService
	 * or firebaseJob. finishRequest and the fetch code branch on which of them is non-null.
	 */
	static final class StartRequest {
		MeteogramService service;
		MeteogramJobService jobService;
		MeteogramFirebaseJobService firebaseJob;
		List<Integer> startIds;
		public int startId;
		int currentStartId;
		public Intent intent;
		String trigger;
		List<ServerWidgetFetchTask> asyncTasks;
		JobParameters jobParams;
		com.firebase.jobdispatcher.JobParameters firebaseJobParams;

		/**
		 * Service constructor. startId receives the widget id (onStartCommand passes appWidgetId
		 * here), while currentStartId is the service start id that is matched against startIds.
		 * Both lists are the service's own and are shared by every request it is running.
		 */
		StartRequest(MeteogramService s, List<Integer> i, int c, Intent in, int st, String t, List<ServerWidgetFetchTask> a) {
			service = s;
			startIds = i;
			currentStartId = c;
			intent = in;
			startId = st;
			trigger = t;
			asyncTasks = a;
		}

		/**
		 * The job constructors leave startIds and asyncTasks null. Code that touches those lists
		 * first checks that jobService and firebaseJob are both null.
		 */
		StartRequest(MeteogramJobService s, int st, String t, JobParameters j) {
			jobService = s;
			startId = st;
			trigger = t;
			jobParams = j;
		}

		StartRequest(MeteogramFirebaseJobService s, int st, String t, com.firebase.jobdispatcher.JobParameters j) {
			firebaseJob = s;
			startId = st;
			trigger = t;
			firebaseJobParams = j;
		}
	}

	/**
	 * Splits on underscores and dots and returns the second piece as an int, so
	 * "widget_30_320x320_2_B.png" gives 30. It throws NumberFormatException when that piece is not
	 * numeric, and ArrayIndexOutOfBoundsException when there is no separator.
	 */
	public static int parseSecondField(final String hyphenSeparatedString) {
		return Integer.parseInt(hyphenSeparatedString.split("[_.]")[1]);
	}

	/**
	 * Current wall-clock time in milliseconds, used to age the cache files.
	 */
	static long now() {
		return new Date().getTime();
	}

	/**
	 * Create pending intent
	 * @param context
	 * @param appWidgetId
	 * @return PendingIntent
	 */
	private static PendingIntent createAdhocIntent(Context context, int appWidgetId, boolean fromWidgetClick) {
		// Short form used for alarms and cancellation; the action ends in "_other".
		return createAdhocIntent(context, appWidgetId, fromWidgetClick, "other");
	}

	/**
	 * Create pending intent
	 * @param context
	 * @param appWidgetId
	 * @param trigger
	 * @return PendingIntent
	 */
	private static PendingIntent createAdhocIntent(Context context, int appWidgetId, boolean fromWidgetClick, String trigger) {
		// Builds a broadcast limited to this package whose action ends with the trigger, such as
		// ADHOC_WIDGET_UPDATE_topleft. The widget id is the request code, so each widget and
		// trigger gets its own PendingIntent. Intents that differ only in extras match the same
		// one, and FLAG_UPDATE_CURRENT overwrites its extras.
		Context appContext = context.getApplicationContext();
		Intent intent = new Intent("com.evvaro.meteogram.ADHOC_WIDGET_UPDATE_" + trigger);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.putExtra("fromWidgetClick", fromWidgetClick);
		intent.setPackage(appContext.getPackageName());
		return PendingIntent.getBroadcast(appContext, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Applies a 3x3 sharpening convolution: a centre weight of percent + 5, -1 on the four edge
	 * neighbours, and a division by percent + 1, which is the sum of the weights, so flat areas
	 * keep their brightness. With percent 0, a pixel of 100 surrounded by 80s becomes 500 - 320 =
	 * 180 before the kernel offset and clamping.
	 */
	public static Bitmap sharpenBitmap(Bitmap src, double percent) {
		double centre = 1.0 + (percent - -4.0);
		double[][] SharpConfig = new double[][] {
			{ 0, -1, 0 },
			{ -1, centre, -1 },
			{ 0, -1, 0 }
		};
		ConvolutionKernel convMatrix = new ConvolutionKernel();
		for(int i = 0; i < 3; ++i) {
			for(int j = 0; j < 3; ++j) {
				convMatrix.matrix[i][j] = SharpConfig[i][j];
			}
		}
		// The factor equals the kernel sum (centre - 4); for example, percent 2 gives centre 7 and
		// factor 3.
		convMatrix.factor = -4.0 + centre;

		int rWidth = src.getWidth();
		int rHeight = src.getHeight();
		// The output is a new bitmap of the same size and config. Only interior pixels are written
		// below, so the one-pixel border keeps the new bitmap's initial contents.
		Bitmap result = Bitmap.createBitmap(rWidth, rHeight, src.getConfig());

		int colorValR, colorValG, colorValB, alpha;
		int[][] color = new int[3][3];

		// x and y are the top-left corner of each 3x3 window, so both loops stop two short of the
		// edge and the result goes to the window's centre at (x + 1, y + 1).
		for(int y = 0; y < rHeight - 2; ++y) {
			for(int x = 0; x < rWidth - 2; ++x) {

				// get surrounding pixels
				for(int i = 0; i < 3; ++i) {
					for(int j = 0; j < 3; ++j) {
						color[i][j] = src.getPixel(x + i, y + j);
					}
				}

				alpha = Color.alpha(color[1][1]); // retain alpha from origin image
				colorValR = colorValG = colorValB = 0;
				for(int i = 0; i < 3; ++i) {
					for(int j = 0; j < 3; ++j) {
						colorValR += Color.red(color[i][j]) * convMatrix.matrix[i][j];
						colorValG += Color.green(color[i][j]) * convMatrix.matrix[i][j];
						colorValB += Color.blue(color[i][j]) * convMatrix.matrix[i][j];
					}
				}

				// Each channel sum is divided by the kernel factor, shifted by the kernel's offset
				// and clamped to 0..255.
				colorValR = (int)(colorValR / convMatrix.factor + convMatrix.offset);
				colorValR = colorValR < 0 ? 0 : (colorValR > 255 ? 255 : colorValR);
				colorValG = (int)(colorValG / convMatrix.factor + convMatrix.offset);
				colorValG = colorValG < 0 ? 0 : (colorValG > 255 ? 255 : colorValG);
				colorValB = (int)(colorValB / convMatrix.factor + convMatrix.offset);
				colorValB = colorValB < 0 ? 0 : (colorValB > 255 ? 255 : colorValB);

				result.setPixel(x + 1, y + 1, Color.argb(alpha, colorValR, colorValG, colorValB));
			}
		}

		return result;
	}

	/**
	 * Result of setupWidget, passed along the fetch chain. It holds the RemoteViews for the chosen
	 * layout, the measured size and orientation, the chart rotation ("0", "90" or "-90") and the
	 * chart size in pixels, which is swapped for rotated layouts.
	 */
	static final class WidgetState {
		RemoteViews views;
		WidgetUtils.info info;
		String rotation;
		int layoutId;
		int chartWidth;
		int chartHeight;

		WidgetState(RemoteViews v, WidgetUtils.info i, String r, int l, int cW, int cH) {
			this.views = v;
			this.info = i;
			this.rotation = r;
			this.layoutId = l;
			this.chartWidth = cW;
			this.chartHeight = cH;
		}
	}
	
	/**
	 * Measures the widget, picks the layout for the configured rotation, and wires the image URIs,
	 * button labels and click intents. It pushes a full update and returns the state used for
	 * fetching. It returns null when the launcher reports a zero width or height, and
	 * updateAppWidget then just finishes the request. It also stores chartWidth and chartHeight
	 * per widget and queues deletion of day-old bitmaps.
	 */
	static WidgetState setupWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
		
		getOrientationId(context, appWidgetId, "setupWidget");

		final Resources resources = context.getResources();
		final float density = resources.getDisplayMetrics().density;

		// Global settings are read under the id Integer.MAX_VALUE rather than a widget id. An
		// orientation setting of ORIENTATION_UNDEFINED falls back to the device's current
		// orientation.
		String homeScreenOrientationString = MeteogramWidgetConfigureActivity.getPref(context, Integer.MAX_VALUE, "homescreenOrientation",R.string.default_homescreenOrientation);
		int widgetOrientation = Integer.valueOf(homeScreenOrientationString);
		if (widgetOrientation == Configuration.ORIENTATION_UNDEFINED) {
			widgetOrientation = resources.getConfiguration().orientation;
		}
		boolean fixHomeScreenPortrait = MeteogramWidgetConfigureActivity.getPref(context, Integer.MAX_VALUE, "fixHomeScreenPortrait",R.string.default_fixHomeScreenPortrait).equals("true");
		boolean isRotated = false;
		// With fixHomeScreenPortrait, a landscape device is measured with the portrait dimensions.
		// The widget is then labelled landscape again below, with its width and height each one dp
		// larger.
		if (fixHomeScreenPortrait && widgetOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			widgetOrientation = Configuration.ORIENTATION_PORTRAIT;
			isRotated = true;
		}

		int[] widgetDp;
		// Get widget size on screen
		if(widgetOrientation==Configuration.ORIENTATION_LANDSCAPE) {
			widgetDp = WidgetUtils.getWidgetDp(appWidgetManager, appWidgetId, "landscape");
		} else {
			widgetDp = WidgetUtils.getWidgetDp(appWidgetManager, appWidgetId, "portrait");
		}

		int width = widgetDp[0];
		int height = widgetDp[1];

		if (isRotated) {
			widgetOrientation = Configuration.ORIENTATION_LANDSCAPE;
			width++;
			height++;
		}

		new StringBuilder("Widget dimensions in dp: ").append(width).append(" x ").append(height);

		int widgetColumns = Math.round(width / 80f);
		int widgetRows = Math.round(height / 100f);
		new StringBuilder("Widget size: ").append(widgetColumns).append(" x ").append(widgetRows);

		// Converts dp to pixels with the screen density; for example, 250 x 180 dp at density 2.0
		// gives 500 x 360 px.
		WidgetUtils.info i = width == 0 || height == 0 ? null : new WidgetUtils.info(
				Math.round(width*density),
				Math.round(height*density),
				density, widgetOrientation);

		if (i == null) { return null; }

		new StringBuilder("Widget dimensions in px: ").append(i.widthPx).append(" x ").append(i.heightPx);

		// widgetRotate is set per widget. The switch maps it to a layout, a chart rotation string
		// and a chart size.
		String rotation = MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "widgetRotate",R.string.default_widgetRotate);

		// Get this in pixels to use as chart size
		int widthPx = i.widthPx;
		int heightPx = i.heightPx;
		int chartWidth, chartHeight;

		int layoutId = R.layout.meteogram_widget_none;

		String chartRotation = "0";

		// For clockwise and anticlockwise the chart is drawn in the rotated frame, so its width is
		// the widget's height. The "(w < h)" variants rotate only when the widget is taller than
		// it is wide. For example, 300 x 500 px with "clockwise (w < h)" gives the clockwise
		// layout and a 500 x 300 chart, while 500 x 300 px keeps the unrotated layout. Unknown
		// values fall back to the unrotated defaults.
		switch(rotation) {
			case "none":
				layoutId = R.layout.meteogram_widget_none;
				chartRotation = "0";
				chartWidth = widthPx;
				chartHeight = heightPx;
				break;
			case "clockwise":
				layoutId = R.layout.meteogram_widget_clockwise;
				chartRotation = "90";
				chartWidth = heightPx;
				chartHeight = widthPx;
				break;
			case "anticlockwise":
				layoutId = R.layout.meteogram_widget_anticlockwise;
				chartRotation = "-90";
				chartWidth = heightPx;
				chartHeight = widthPx;
				break;
			case "clockwise (w < h)":
				if (widthPx < heightPx) {
					layoutId = R.layout.meteogram_widget_clockwise;
					chartRotation = "90";
					chartWidth = heightPx;
					chartHeight = widthPx;
				} else {
					chartWidth = widthPx;
					chartHeight = heightPx;
				}
				break;
			case "anticlockwise (w < h)":
				if (widthPx < heightPx) {
					layoutId = R.layout.meteogram_widget_anticlockwise;
					chartRotation = "-90";
					chartWidth = heightPx;
					chartHeight = widthPx;
				} else {
					chartWidth = widthPx;
					chartHeight = heightPx;
				}
				break;
			default:
				chartWidth = widthPx;
				chartHeight = heightPx;
				break;
		}

		WidgetState state;

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);

		state = new WidgetState(remoteViews, i, chartRotation, layoutId, chartWidth, chartHeight);

		RemoteViews views = state.views;
		WidgetUtils.info info = state.info;

		// The chart size is stored per widget as decimal strings.
		MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "chartWidth", String.valueOf(state.chartWidth));
		MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "chartHeight", String.valueOf(state.chartHeight));

		// A tap on the widget body opens its configuration; the same intent is set again below
		// when buttons are enabled.
		PendingIntent pendingIntent2 = createConfigureIntent(context, appWidgetId);

		views.setOnClickPendingIntent(R.id.widget, pendingIntent2);
		
		// Messages start hidden; showMessageInWidget turns them on later by partial updates.
		views.setViewVisibility(R.id.message_port, View.GONE);
		views.setViewVisibility(R.id.message_land, View.GONE);

		// Set image
		File imagePath = getBitmapDir(context);

		// Each orientation's image view points at the cached file named from that orientation's
		// own size, so either one can be shown from cache. The URIs go through the app's file
		// provider authority, and nothing here checks that the files exist yet.
		String provider = context.getPackageName() + ".appwidgetfileprovider";
		int[] portraitPx = WidgetUtils.dpToPx(WidgetUtils.getWidgetDp(appWidgetManager, appWidgetId, "portrait"), info.density);
		String fileName = cacheFileName(context, appWidgetId, portraitPx[0], portraitPx[1], Configuration.ORIENTATION_PORTRAIT);
		File file = new File(imagePath, fileName);
		views.setImageViewUri(R.id.imageView_port, AppWidgetFileProvider.getUri(context, provider, file));
		views.setViewVisibility(R.id.imageView_port, View.VISIBLE);
		int[] landscapePx = WidgetUtils.dpToPx(WidgetUtils.getWidgetDp(appWidgetManager, appWidgetId, "landscape"), info.density);
		fileName = cacheFileName(context, appWidgetId, landscapePx[0], landscapePx[1], Configuration.ORIENTATION_LANDSCAPE);
		file = new File(imagePath, fileName);
		views.setImageViewUri(R.id.imageView_land, AppWidgetFileProvider.getUri(context, provider, file));
		views.setViewVisibility(R.id.imageView_land, View.VISIBLE);

		// showWidgetButtons only decides whether labels and backgrounds are painted. Whether the
		// cells react to taps is decided separately by enableWidgetButtons.
		boolean showButtons = MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "showWidgetButtons", R.string.default_showWidgetButtons).equals("true");
		// Set button labels
		if(showButtons) {
			setButtonLabels(context, appWidgetId, views, Configuration.ORIENTATION_PORTRAIT, state.rotation);
			setButtonLabels(context, appWidgetId, views, Configuration.ORIENTATION_LANDSCAPE, state.rotation);
		} else {
			clearButtonViews(views, Configuration.ORIENTATION_PORTRAIT);
			clearButtonViews(views, Configuration.ORIENTATION_LANDSCAPE);
		}

		String enableButtons = MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "enableWidgetButtons", R.string.default_enableWidgetButtons);

		if(enableButtons.equals("true")) {

			// Only the cells of the measured orientation get click intents; the other
			// orientation's cells are left as they are.
			int orientation = info.orientation;

			int button_upperLeft, button_upperMiddle, button_upperRight, button_middleLeft, button_middleMiddle, button_middleRight, button_lowerLeft, button_lowerMiddle, button_lowerRight;

			if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
				button_upperLeft = R.id.upperLeft_land; button_upperMiddle = R.id.upperMiddle_land; button_upperRight = R.id.upperRight_land; button_middleLeft = R.id.middleLeft_land; button_middleMiddle = R.id.middleMiddle_land; button_middleRight = R.id.middleRight_land; button_lowerLeft = R.id.lowerLeft_land; button_lowerMiddle = R.id.lowerMiddle_land; button_lowerRight = R.id.lowerRight_land;
			} else {
				button_upperLeft = R.id.upperLeft_port; button_upperMiddle = R.id.upperMiddle_port; button_upperRight = R.id.upperRight_port; button_middleLeft = R.id.middleLeft_port; button_middleMiddle = R.id.middleMiddle_port; button_middleRight = R.id.middleRight_port; button_lowerLeft = R.id.lowerLeft_port; button_lowerMiddle = R.id.lowerMiddle_port; button_lowerRight = R.id.lowerRight_port;
			}

			// Update, shift back and shift forward go out as package broadcasts that differ only
			// in their trigger suffix.
			PendingIntent updatePendingIntent = createAdhocIntent(context, appWidgetId, true, "topleft");
			PendingIntent shiftBackwardPendingIntent = createAdhocIntent(context, appWidgetId, true, "middleleft");
			PendingIntent shiftForwardPendingIntent = createAdhocIntent(context, appWidgetId, true, "middleright");
			PendingIntent fullscreenPendingIntent;

			// When headerOnly is "false", the full-screen cell opens the app for this widget;
			// otherwise it sends the "topright" broadcast.
			if(MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "headerOnly", R.string.default_headerOnly).equals("false")) {
				Context appContext = context.getApplicationContext();
				Intent clickIntent = new Intent(appContext, Meteogram.class);
				clickIntent.setAction("OpenWidgetAppFromWidget");
				clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				clickIntent.putExtra("isAppFromWidget", true);
				clickIntent.putExtra("fromWidgetClick", true);
				fullscreenPendingIntent = PendingIntent.getActivity(appContext, appWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				fullscreenPendingIntent = createAdhocIntent(context, appWidgetId, true, "topright");
			}

			// Opening the app uses Integer.MAX_VALUE as both the widget id extra and the request
			// code, so all widgets share one PendingIntent for it.
			Context appContext2 = context.getApplicationContext();
			Intent clickIntent2 = new Intent(appContext2, Meteogram.class);
			clickIntent2.setAction("OpenAppFromWidget");
			clickIntent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, Integer.MAX_VALUE);
			clickIntent2.putExtra("isAppFromWidget", false);
			clickIntent2.putExtra("fromWidgetClick", true);
			PendingIntent appPendingIntent = PendingIntent.getActivity(appContext2, Integer.MAX_VALUE, clickIntent2, PendingIntent.FLAG_UPDATE_CURRENT);

			// The location and time-machine pickers use the widget id as request code.
			// PendingIntents for different activity classes do not match each other, even with the
			// same code.
			Context appContext3 = context.getApplicationContext();
			Intent clickIntent3 = new Intent(appContext3, MyPlacePickerActivity.class);
			clickIntent3.setAction("ChooseLocation");
			clickIntent3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			clickIntent3.putExtra("fromWidgetClick", true);
			PendingIntent locationPendingIntent = PendingIntent.getActivity(appContext3, appWidgetId, clickIntent3, PendingIntent.FLAG_UPDATE_CURRENT);

			// With shift disabled, the shift cells fall back to the configure intent, and without
			// the time-machine option the time-machine cell does too. setButtonLabels makes the
			// same choices for the labels.
			boolean enableShiftButtons = hasShiftEnabled(context, appWidgetId);
			boolean useTimeMachine = MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "timeMachineButton", R.string.default_timeMachineButton).equals("true");

			Context appContext4 = context.getApplicationContext();
			Intent clickIntent4 = new Intent(appContext4, MyDatePickerActivity.class);
			clickIntent4.setAction("TimeMachine");
			clickIntent4.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			clickIntent4.putExtra("fromWidgetClick", true);
			PendingIntent timeMachinePendingIntent = PendingIntent.getActivity(appContext4, appWidgetId, clickIntent4, PendingIntent.FLAG_UPDATE_CURRENT);

			PendingIntent configurePendingIntent = createConfigureIntent(context, appWidgetId);
			views.setOnClickPendingIntent(R.id.widget, configurePendingIntent);
			// Cell positions turn with the chart. For "90", the roles in the top row at "0" move
			// to the right column; for "-90", they move to the left column. Cells not listed, such
			// as middle-middle, get no click intent of their own here, and an unmatched rotation
			// assigns none.
			switch(state.rotation) {
				case "0":
					views.setOnClickPendingIntent(button_upperLeft, updatePendingIntent);
					views.setOnClickPendingIntent(button_upperMiddle, useTimeMachine ? timeMachinePendingIntent : configurePendingIntent);
					views.setOnClickPendingIntent(button_upperRight, fullscreenPendingIntent);
					views.setOnClickPendingIntent(button_middleRight, enableShiftButtons ? shiftForwardPendingIntent : configurePendingIntent);
					views.setOnClickPendingIntent(button_lowerRight, appPendingIntent);
					views.setOnClickPendingIntent(button_lowerLeft, locationPendingIntent);
					views.setOnClickPendingIntent(button_middleLeft, enableShiftButtons ? shiftBackwardPendingIntent : configurePendingIntent);
					break;
				case "90":
					views.setOnClickPendingIntent(button_upperRight, updatePendingIntent);
					views.setOnClickPendingIntent(button_middleRight, useTimeMachine ? timeMachinePendingIntent : configurePendingIntent);
					views.setOnClickPendingIntent(button_lowerRight, fullscreenPendingIntent);
					views.setOnClickPendingIntent(button_lowerMiddle, !enableShiftButtons ? configurePendingIntent : shiftForwardPendingIntent);
					views.setOnClickPendingIntent(button_lowerLeft, appPendingIntent);
					views.setOnClickPendingIntent(button_upperLeft, locationPendingIntent);
					views.setOnClickPendingIntent(button_upperMiddle, !enableShiftButtons ? configurePendingIntent : shiftBackwardPendingIntent);
					break;
				case "-90":
					views.setOnClickPendingIntent(button_lowerLeft, updatePendingIntent);
					views.setOnClickPendingIntent(button_middleLeft, useTimeMachine ? timeMachinePendingIntent : configurePendingIntent);
					views.setOnClickPendingIntent(button_upperLeft, fullscreenPendingIntent);
					views.setOnClickPendingIntent(button_upperMiddle, !enableShiftButtons ? configurePendingIntent : shiftForwardPendingIntent);
					views.setOnClickPendingIntent(button_upperRight, appPendingIntent);
					views.setOnClickPendingIntent(button_lowerRight, locationPendingIntent);
					views.setOnClickPendingIntent(button_lowerMiddle, !enableShiftButtons ? configurePendingIntent : shiftBackwardPendingIntent);
					break;
			}

			// Every cell of the measured orientation is made visible, including those without an
			// intent.
			views.setViewVisibility(button_upperLeft, View.VISIBLE);
			views.setViewVisibility(button_upperMiddle, View.VISIBLE);
			views.setViewVisibility(button_upperRight, View.VISIBLE);
			views.setViewVisibility(button_middleLeft, View.VISIBLE);
			views.setViewVisibility(button_middleMiddle, View.VISIBLE);
			views.setViewVisibility(button_middleRight, View.VISIBLE);
			views.setViewVisibility(button_lowerLeft, View.VISIBLE);
			views.setViewVisibility(button_lowerMiddle, View.VISIBLE);
			views.setViewVisibility(button_lowerRight, View.VISIBLE);
		} else {
			// With buttons disabled, all nine cells of the measured orientation are hidden.
			int orientation = info.orientation;
			int button_upperMiddle, button_upperRight, button_middleLeft, button_middleMiddle, button_middleRight, button_lowerLeft, button_lowerMiddle, button_lowerRight;
			int button_upperLeft;
			if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
				button_upperLeft = R.id.upperLeft_land; button_upperMiddle = R.id.upperMiddle_land; button_upperRight = R.id.upperRight_land; button_middleLeft = R.id.middleLeft_land; button_middleMiddle = R.id.middleMiddle_land; button_middleRight = R.id.middleRight_land; button_lowerLeft = R.id.lowerLeft_land; button_lowerMiddle = R.id.lowerMiddle_land; button_lowerRight = R.id.lowerRight_land;
			} else {
				button_upperLeft = R.id.upperLeft_port; button_upperMiddle = R.id.upperMiddle_port; button_upperRight = R.id.upperRight_port; button_middleLeft = R.id.middleLeft_port; button_middleMiddle = R.id.middleMiddle_port; button_middleRight = R.id.middleRight_port; button_lowerLeft = R.id.lowerLeft_port; button_lowerMiddle = R.id.lowerMiddle_port; button_lowerRight = R.id.lowerRight_port;
			}
			views.setViewVisibility(button_upperLeft, View.GONE);
			views.setViewVisibility(button_upperMiddle, View.GONE);
			views.setViewVisibility(button_upperRight, View.GONE);
			views.setViewVisibility(button_middleLeft, View.GONE);
			views.setViewVisibility(button_middleMiddle, View.GONE);
			views.setViewVisibility(button_middleRight, View.GONE);
			views.setViewVisibility(button_lowerLeft, View.GONE);
			views.setViewVisibility(button_lowerMiddle, View.GONE);
			views.setViewVisibility(button_lowerRight, View.GONE);
		}

		views.setViewVisibility(R.id.widget_buttons, View.VISIBLE);

		state.views = views;

		// A full update replaces everything the launcher holds for this widget, including earlier
		// messages.
		getOrientationId(context, appWidgetId, "about to appWidgetManager.updateAppWidget");
		appWidgetManager.updateAppWidget(appWidgetId, state.views);
		// Widget id 0 is INVALID_APPWIDGET_ID, so the prefix matches the files of every widget.
		// With deleteOnlyOldFiles set, only files at least a day old are removed.
		deleteOldBitmaps(context, 0, true);

		return state;
	}

	/**
	 * Widget id 30 gives "widget_30", and the invalid id gives "widget_". deleteOldBitmaps relies
	 * on this to match either one widget or all of them.
	 */
	static String widgetPrefix(int appWidgetId) {
		return (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) ? "widget_" : "widget_" + appWidgetId;
	}

	// Something like: widget_30_320x320_2_A.png
	private static String cacheFileName(Context context, int appWidgetId, int widthPx, int heightPx, int orientation) { return cacheFileName(context, appWidgetId, widthPx, heightPx, orientation, "B"); }
	/**
	 * Builds names such as widget_30_320x320_2_B.png, where the number after the size is the
	 * Configuration orientation (1 for portrait, 2 for landscape). parseSecondField,
	 * parseDimensions and parseOrientation read these parts back.
	 */
	private static String cacheFileName(Context context, int appWidgetId, int widthPx, int heightPx, int orientation, String variant) {
		String fileName = widgetPrefix(appWidgetId) + "_" + widthPx + "x" + heightPx + "_" + orientation + "_" + variant + ".png";

		getOrientationId(context, appWidgetId, "cacheFileName " + fileName);

		return fileName;
	}

	/**
	 * Returns an empty string when info is null; otherwise the name comes from the measured size
	 * and orientation.
	 */
	private static String cacheFileName(Context context, int appWidgetId, WidgetUtils.info info, String variant) {
		if(info == null) {
			getOrientationId(context, appWidgetId, "cacheFileName null widgetInfo");
			return "";
		}
		String unrotatedCacheFileName = cacheFileName(context, appWidgetId, info.widthPx, info.heightPx, info.orientation, variant);
		return unrotatedCacheFileName;
	}

	/**
	 * Formats the next refresh as HH:mm in the widget locale, or as a range when a window is
	 * given. For example, 14:05 with a 600000 ms window gives "14:05–14:15"; when both ends fall
	 * in the same minute, only one time is shown.
	 */
	private static String formatNextRefresh(Context context, Long nextRefresh, Long windowMs) {
		Locale locale = getLocale(context);
		Date next = new Date(nextRefresh);
		new StringBuilder("nextWidgetRefreshString next alarm: ").append(next);
		if(windowMs==null) {
			return new SimpleDateFormat("HH:mm",locale).format(next);
		} else {
			Date latest = new Date(nextRefresh+windowMs);
			String before = new SimpleDateFormat("HH:mm",locale).format(next);
			String after = new SimpleDateFormat("HH:mm",locale).format(latest);
			return before + (before.equals(after) ? "" : "–"+after);
		}
	}
	
	/**
	 * Cancels through the mechanism that scheduling uses: the Firebase job tagged with the widget
	 * id, the JobScheduler job whose id is the widget id, or the alarm PendingIntents. Alarm
	 * cancellation matches on action, package and request code, so the clock intent covers both
	 * routine and retry, while each adhoc trigger action needs its own call.
	 */
	@SuppressLint("NewApi")
	static void cancelWidgetUpdates(Context context, int appWidgetId) {
		if(useScheduler(context)) {
			if(useFirebase(context)) {
				GooglePlayDriver driver = new GooglePlayDriver(context);
				FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(driver);
				String tag = String.valueOf(appWidgetId);
				dispatcher.cancel(tag);
			} else {
				JobScheduler tm = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
				tm.cancel(appWidgetId);
			}
		} else {
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(createClockIntent(context, appWidgetId, "routine"));
			am.cancel(createClockIntent(context, appWidgetId, "routine"));
			am.cancel(createClockIntent(context, appWidgetId, "retry"));
			am.cancel(createAdhocIntent(context, appWidgetId, true));
			am.cancel(createAdhocIntent(context, appWidgetId, true,"topleft"));
			am.cancel(createAdhocIntent(context, appWidgetId, true,"topright"));
			am.cancel(createAdhocIntent(context, appWidgetId, true,"middleleft"));
			am.cancel(createAdhocIntent(context, appWidgetId, true,"middleright"));
			am.cancel(createAdhocIntent(context, appWidgetId, false));
		}
	}
	
	/**
	 * Schedules a one-off refresh interval ms from now. With the scheduler,
	 * MeteogramWidget.updateWidget receives the delay and window, and the next-refresh label is
	 * stored. Otherwise an ELAPSED_REALTIME alarm is set: allowed while idle on M and later,
	 * windowed on KitKat and later, or plain, in that order of preference. The alarm path stores
	 * no label.
	 */
	static void setAdhocAppWidgetUpdate(Context context, int appWidgetId, long interval, long windowMs) {
		
		getOrientationId(context, appWidgetId, "setAdhocAppWidgetUpdate");
		
		if(useScheduler(context)) {
			new StringBuilder("setAdhocAppWidgetUpdate next job will run in ").append(interval)
					.append("ms with window ").append(windowMs).append("ms");
			MeteogramWidget.updateWidget(context, appWidgetId, "other", null, null, false, false, Long.valueOf(interval), Long.valueOf(windowMs));
			MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "nextWidgetRefresh", formatNextRefresh(context, System.currentTimeMillis() + interval, windowMs));
		} else {
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			if(useAllowWhileIdle(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				am.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, createAdhocIntent(context, appWidgetId, false));
			} else if(useWindowMethod(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				am.setWindow(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, windowMs, createAdhocIntent(context, appWidgetId, false));
			} else {
				am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, createAdhocIntent(context, appWidgetId, false));
			}
		}
	}
	
	// Schedule the update to use the clock rather than inactivity
	static void scheduleNextUpdate(Context context, int appWidgetId, long base, String trigger) {

		// An interval of Long.MAX_VALUE means manual updates: the label becomes the manual text
		// and all scheduled updates for the widget are cancelled.
		if(base == Long.MAX_VALUE) {
			MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "nextWidgetRefresh", context.getString(R.string.label_manual));
			cancelWidgetUpdates(context, appWidgetId);
		} else { 

			// calToday starts as now plus base ms; for example, 14:00 with a one-hour base gives
			// 15:00. It is then moved into or out of the sleep period and jittered.
			Calendar now = Calendar.getInstance();
			Calendar calToday = (Calendar)now.clone();
			calToday.add(Calendar.MILLISECOND, (int)base);
			// dither lies in [-0.5, 0.5), so each jitter below moves the time by at most half its
			// size either way.
			double dither = Math.random() - 0.5;
			String stopAt = MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "stopAtTime",R.string.default_stopAtTime);
			String resumeAt = MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "resumeAtTime",R.string.default_resumeAtTime);
			String[] stopAtInts = stopAt.split(":");
			String[] resumeAtInts = resumeAt.split(":");
			// The value from getJitter gives three sizes: whole, half and a third. For example,
			// 600000 ms gives 600000, 300000 and 200000 ms. The third is used for updates that the
			// sleep logic leaves alone.
			long lmj = MeteogramWidgetConfigureActivity.getJitter();
			int widgetStopJitter = (int)(lmj/1d);
			int widgetResumeJitter = (int)(lmj/2d);
			int newDayJitter = (int)(lmj/3d);

			new StringBuilder("lms jitter: ").append(widgetStopJitter).append(", ").append(widgetResumeJitter).append(", ").append(newDayJitter);

			// Full jitter at the default times, half jitter at custom times
			int stopJitter;
			if(stopAt.equals(context.getString(R.string.default_stopAtTime))) {
				stopJitter = widgetStopJitter;
			} else {
				stopJitter = widgetResumeJitter;
			}
			int resumeJitter = widgetStopJitter;
			if(!resumeAt.equals(context.getString(R.string.default_resumeAtTime))) {
				resumeJitter = widgetResumeJitter;
			}

			boolean useNewDayJitter;
			int sleepJitter;
			// widgetSleep enables a daily pause from stopAtTime to resumeAtTime, both "HH:mm"
			// strings placed on today's date. A pause that crosses midnight has its stop later
			// than its resume, such as 22:00 to 07:00.
			if(MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "widgetSleep",R.string.default_widgetSleep).equals("true")) {
				Calendar calStop = (Calendar)now.clone();
				calStop.set(Calendar.HOUR_OF_DAY,Integer.parseInt(stopAtInts[0]));
				calStop.set(Calendar.MINUTE,Integer.parseInt(stopAtInts[1]));
				calStop.set(Calendar.SECOND,0);
				calStop.set(Calendar.MILLISECOND,0);

				Calendar calResume = (Calendar)now.clone();
				calResume.set(Calendar.HOUR_OF_DAY,Integer.parseInt(resumeAtInts[0]));
				calResume.set(Calendar.MINUTE,Integer.parseInt(resumeAtInts[1]));
				calResume.set(Calendar.SECOND,0);
				calResume.set(Calendar.MILLISECOND,0);

				// The bounds move the stop time earlier and the resume time later by half their
				// jitter. A run that was itself the jittered final update near the stop time is
				// therefore treated as already inside the pause and does not schedule another stop
				// update.
				Calendar stopBound = (Calendar)calStop.clone();
				stopBound.add(Calendar.MILLISECOND, -(stopJitter/2));
				Calendar resumeBound = (Calendar)calResume.clone();
				resumeBound.add(Calendar.MILLISECOND, resumeJitter/2);

				// Final update to make at the stop time, if still awake
				Calendar wake;
				// wake is the final update at the stop time, set only while the device is
				// currently awake. For a same-day pause, it is set when now is before the stop
				// bound (today's stop) or after the resume bound (tomorrow's stop). For a pause
				// across midnight, it is set when now is between the resume and stop bounds.
				// Otherwise wake is null.
				if(calStop.getTime().before(calResume.getTime())) {
					if(now.getTime().before(stopBound.getTime())) {
						wake = (Calendar)calStop.clone();
					} else if(now.getTime().after(resumeBound.getTime())) {
						wake = (Calendar)calStop.clone();
						wake.add(Calendar.DATE, 1);
					} else {
						wake = null;
					}
				} else if(now.getTime().after(resumeBound.getTime()) && now.getTime().before(stopBound.getTime())) {
					wake = (Calendar)calStop.clone();
				} else {
					wake = null;
				}

				// Create a calStop that is strictly in the future
				if(calToday.get(Calendar.DATE) > now.get(Calendar.DATE)) {
					// When now plus base lands on a later day of the month, stop and resume move
					// to that day so the comparisons below use the right date.
					calStop.add(Calendar.DATE, 1);
					calResume.add(Calendar.DATE, 1);
				}

				// An update that would fall inside the pause is replaced by the final stop update
				// when one is due, and otherwise by the resume time. An update outside the pause
				// is kept and gets the ordinary jitter. Example with a 22:00 to 07:00 pause, a
				// one-hour base and a small jitter: at 21:30 the update would be 22:30, so it
				// becomes 22:00. At that 22:00 run wake is null, so 23:00 becomes 07:00 the next
				// day.
				boolean resumed;
				boolean wakeAtStop;
				if(calStop.getTime().before(calResume.getTime())) {
					if(calToday.getTime().after(calStop.getTime()) && calToday.getTime().before(calResume.getTime())) {
						if(wake != null) {
							calToday = (Calendar)wake.clone();
							resumed = false;
							wakeAtStop = true;
							useNewDayJitter = false;
						} else {
							calToday = (Calendar)calResume.clone();
							resumed = true;
							useNewDayJitter = false;
							wakeAtStop = false;
						}
					} else {
						useNewDayJitter = true;
						resumed = false;
						wakeAtStop = false;
					}
				} else if(calToday.getTime().before(calResume.getTime())) {
					if(wake != null) {
						calToday = (Calendar)wake.clone();
						resumed = false;
						wakeAtStop = true;
						useNewDayJitter = false;
					} else {
						calToday = (Calendar)calResume.clone();
						resumed = true;
						useNewDayJitter = false;
						wakeAtStop = false;
					}
				} else if(calToday.getTime().after(calStop.getTime())) {
					if(wake != null) {
						calToday = (Calendar)wake.clone();
						resumed = false;
						wakeAtStop = true;
						useNewDayJitter = false;
					} else {
						calToday = (Calendar)calResume.clone();
						calToday.add(Calendar.DATE, 1);
						resumed = true;
						useNewDayJitter = false;
						wakeAtStop = false;
					}
				} else {
					useNewDayJitter = true;
					resumed = false;
					wakeAtStop = false;
				}
				// Resume and stop times get their own jitter. Kept updates get the new-day jitter
				// on the next line instead.
				sleepJitter = resumed ? (int)(resumeJitter*dither) : wakeAtStop ? (int)(stopJitter*dither) : 0;
			} else {
				useNewDayJitter = true;
				sleepJitter = 0;
			}
			// For example, a newDayJitter of 200000 ms and a dither of 0.25 add 50000 ms.
			calToday.add(Calendar.MILLISECOND, useNewDayJitter ? (int)(newDayJitter*dither) : sleepJitter);
			long next = calToday.getTimeInMillis();
			// The delivery window is a tenth of the interval, capped at ten minutes: one hour
			// gives 360000 ms, and two hours give 720000 ms capped to 600000.
			long window = base/10L;
			if(window > 600000L) {
				window = 600000L;
			}
			// With the scheduler, the delay is measured from now. Otherwise an RTC alarm is set
			// for the absolute time, chosen as in setAdhocAppWidgetUpdate, and the stored label
			// shows a range only for the windowed alarm.
			if(useScheduler(context)) {
				Long jobDelay = (next - System.currentTimeMillis());
				new StringBuilder("useSchedulerRatherThanAlarm next job will run in ").append(jobDelay)
						.append("ms with window ").append(window).append("ms");
				MeteogramWidget.updateWidget(context, appWidgetId, trigger, null, null, false, false, jobDelay, Long.valueOf(window));
				MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "nextWidgetRefresh", formatNextRefresh(context, next, window));
			} else {
				AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				if(useAllowWhileIdle(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					am.setAndAllowWhileIdle(AlarmManager.RTC, next, createClockIntent(context, appWidgetId, trigger));
					MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "nextWidgetRefresh", formatNextRefresh(context, next, null));
				} else if(useWindowMethod(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					am.setWindow(AlarmManager.RTC, next, window, createClockIntent(context, appWidgetId, trigger));
					MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "nextWidgetRefresh", formatNextRefresh(context, next, window));
				} else {
					am.set(AlarmManager.RTC, next, createClockIntent(context, appWidgetId, trigger));
					MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "nextWidgetRefresh", formatNextRefresh(context, next, null));
				}
			}
		}
	}

	/**
	 * Create pending intent
	 * @param context
	 * @param appWidgetId
	 * @return PendingIntent
	 */
	private static PendingIntent createClockIntent(Context context, int appWidgetId, String trigger) {
		// Builds one CLOCK_WIDGET_UPDATE broadcast per widget, with the trigger in the
		// clockWidgetTag extra. Scheduling a retry therefore replaces a pending routine alarm for
		// the same widget, and a routine alarm replaces a pending retry.
		Context appContext = context.getApplicationContext();
		Intent intent = new Intent("com.evvaro.meteogram.CLOCK_WIDGET_UPDATE");
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.putExtra("clockWidgetTag", trigger);
		intent.setPackage(appContext.getPackageName());
		return PendingIntent.getBroadcast(appContext, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * Wall-clock milliseconds as a decimal string, the form in which times are stored in
	 * preferences.
	 */
	private static String nowString() {
		return Long.toString(new Date().getTime());
	}

	static Locale getLocale(Context context) {
		Configuration config = context.getResources().getConfiguration();
		return LocaleUtils.fromConfiguration(config);
	}

	/**
	 * Records the fetch time for the bitmap's orientation, then writes the bitmap twice as PNG
	 * files, variants A and B. PNG ignores the quality argument, so both files hold the same
	 * image. setContentUriForWidget and isBitmapInCache look for these names. A write error is
	 * only recorded as an action, and any file already written stays in place.
	 */
	public static void saveBitmap(Context context, int appWidgetId, Bitmap bitmap, WidgetUtils.info info) {

		int widthPx = info.widthPx;
		int heightPx = info.heightPx;
		int orientation = info.orientation;

		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "lastFetchLandscape", MeteogramService.nowString());
		} else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "lastFetchPortrait", MeteogramService.nowString());
		}

		File directory = getBitmapDir(context);

		String fileNameA = cacheFileName(context, appWidgetId, widthPx, heightPx, orientation, "A");
		String fileNameB = cacheFileName(context, appWidgetId, widthPx, heightPx, orientation, "B");
		File fileA = new File(directory, fileNameA);
		File fileB = new File(directory, fileNameB);

		new StringBuilder("saveBitmap for ").append(context.getPackageName()).append(" ").append(fileNameA);
		
		FileOutputStream outA = null;
		FileOutputStream outB = null;
		// Both streams are closed again in finally; closing a FileOutputStream that is already
		// closed has no effect.
		try {
			outA =  new FileOutputStream(fileA);
			outB = new FileOutputStream(fileB);
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, outA);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outB);
			outA.flush();
			outB.flush();
			outA.close();
			outB.close();
		} catch (IOException ioe) {
			getOrientationId(context, appWidgetId, "saveBitmap exception");
		} finally {
			try {
				if(outA != null) { outA.close(); }
			} catch (IOException ignored) { }
			try {
				if(outB != null) { outB.close(); }
			} catch (IOException ignored) { }
		}
	}

	/**
	 * This public form deletes every cached bitmap of one widget, whatever its age.
	 */
	public static void deleteOldBitmaps(final Context context, final int appWidgetId) {
		deleteOldBitmaps(context, appWidgetId, false);
	}
	
	/**
	 * The scan is posted to the calling thread's Handler and runs later, so the files are not yet
	 * gone when this method returns. The calling thread needs a Looper.
	 */
	private static void deleteOldBitmaps(final Context context, final int appWidgetId, final boolean deleteOnlyOldFiles) {
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long now = now();
				for(File file : getBitmapDir(context).listFiles()) {
					String name = file.getName();
					long age = now - file.lastModified();

					new StringBuilder("file ").append(name).append(": age is ").append(age).append(" ms");

					// The trailing underscore keeps widget 3 from matching widget_30 files. For
					// the invalid id the prefix is "widget_" alone and matches every widget. Age
					// comes from lastModified, so 86400000 ms means one day since the file was
					// written.
					if(name.contains(widgetPrefix(appWidgetId) + (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID ? "" : "_")) && (!deleteOnlyOldFiles || age >= 86400000L)) {
						boolean success = file.delete();
						new StringBuilder("deleting ").append(name).append(" was ")
								.append(success ? " successful" : "unsuccessful");
					}
				}
			}
		});
	}

	// Check if the cached bitmap exists
	protected static boolean isBitmapInCache(Context context, int appWidgetId, WidgetUtils.info info) {
		// Checks only the B variant, for the size and orientation in info.
		getOrientationId(context, appWidgetId, "isBitmapInCache");
		File directory = getBitmapDir(context);
		String fileNameB = cacheFileName(context, appWidgetId, info, "B");
		return new File(directory, fileNameB).exists();
	}

	/**
	 * Reads the orientation field of a cache name: "widget_30_320x320_2_B.png" splits into widget,
	 * 30, 320x320, 2, B and png, and yields 2. A name with three or fewer parts gives 0, which
	 * matches neither portrait nor landscape.
	 */
	public static int parseOrientation(String fileName) {
		String[] parts = fileName.split("[_.]");
		return parts.length > 3 ? Integer.parseInt(parts[3]) : 0;
	}

	/**
	 * Returns the size part of a cache name, such as "320x320".
	 */
	public static String parseDimensions(String fileName) {
		return fileName.split("_")[2];
	}

	/**
	 * With duration 0, no follow-up message is shown.
	 */
	public static void showMessageInWidget(Context context_param, String message, int appWidgetId, AppWidgetManager appWidgetManager, WidgetState state) {
		showMessageInWidget(context_param, message, appWidgetId, appWidgetManager, state, 0, "");
	}

	public static void showMessageInWidget(Context context_param, String message, int appWidgetId, AppWidgetManager appWidgetManager, WidgetState state, int duration) {
		showMessageInWidget(context_param, message, appWidgetId, appWidgetManager, state, duration, "");
	}

	/**
	 * Shows the message in the message view for the state's orientation by a partial update, and
	 * hides the view when the message is empty. If duration is positive and displayUntil differs
	 * from message, the call repeats after duration ms with displayUntil and duration 0, which
	 * ends the chain. For example, a message with 2500 and "" disappears after 2.5 s. The delayed
	 * step needs a Looper on the calling thread.
	 */
	public static void showMessageInWidget(final Context context_param, final String message, final int appWidgetId, final AppWidgetManager appWidgetManager, final WidgetState state, int duration, final String displayUntil) {

		getOrientationId(context_param, appWidgetId, "showMessageInWidget (" + message + ") duration " + duration);

		RemoteViews views = new RemoteViews(context_param.getPackageName(), state.layoutId);

		int messageId = getViewId(context_param, "message", state.info.orientation);

		views.setViewVisibility(messageId, message.equals("") ? View.GONE : View.VISIBLE);
		views.setTextViewText(messageId, message);
		appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
		
		boolean isBlankMessage = displayUntil.equals(message);

		// If duration > 0 then do a callback to show the follow-up message, after a pause equal to the duration
		if(duration > 0 && !isBlankMessage) {
			Handler handler = new Handler();

			handler.postDelayed(new Runnable() { 
				@Override
				public void run() {
					showMessageInWidget(context_param, displayUntil, appWidgetId, appWidgetManager, state, 0);
				}
			}, duration);
		}
	}

	/**
	 * Picks one of three outcomes. The button hint wins when buttons were never used and
	 * updateCount is in buttonFlashCounts. Otherwise the resize hint shows when hasResized is
	 * "false" and the count is in resizeFlashCounts. Otherwise the ordinary message shows. When a
	 * hint flashes, message is not shown at all.
	 */
	public static void flashWidgetHints(final Context context, String message, final int appWidgetId, final AppWidgetManager appWidgetManager, final WidgetState state, int duration, boolean isBlankMessage) {

		String updateCount = MeteogramWidgetConfigureActivity.getPref(context, Integer.MAX_VALUE, "updateCount", R.string.default_updateCount);
		String hasResized = MeteogramWidgetConfigureActivity.getPref(context, Integer.MAX_VALUE, "hasResized", R.string.default_hasResized);
		int debugFlashDuration;

		if(MeteogramWidgetConfigureActivity.getPref(context, Integer.MAX_VALUE, "hasUsedButtons", R.string.default_hasUsedButtons).equals("false") && Arrays.asList(MeteogramService.buttonFlashCounts).contains(updateCount)) {
			// button flash...
			debugFlashDuration = 3500 - Arrays.asList(MeteogramService.buttonFlashCounts).indexOf(updateCount) * (3500 / MeteogramService.buttonFlashCounts.length);

			// Earlier entries flash longer, for 3500 - index * 700 ms. For example, count "13" at
			// index 2 gives 2100 ms, and "89" gives 700 ms.
			getOrientationId(context, appWidgetId, "flashWidgetButtons");

			RemoteViews views = new RemoteViews(context.getPackageName(), state.layoutId);

			final int messageId = MeteogramService.getViewId(context, "infoMessage", state.info.orientation);
			final int imageId = MeteogramService.getViewId(context, "widget_buttons_background", state.info.orientation);

			// The hint paints the button labels and a background behind the cells, together with
			// an explanatory text.
			MeteogramService.setButtonLabels(context, appWidgetId, views, state.info.orientation, state.rotation);
			views.setViewVisibility(imageId, View.VISIBLE);
			views.setTextViewText(messageId, context.getString(R.string.info_widgetCorners));
			views.setViewVisibility(messageId, View.VISIBLE);

			appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);

			// If duration > 0 then do a callback to clear the hint, after a pause equal to the duration
			if(debugFlashDuration > 0) {
				Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						RemoteViews remoteViews2 = new RemoteViews(context.getPackageName(), state.layoutId);
						// Labels stay only if the widget shows buttons permanently; otherwise they
						// are cleared again along with the overlay and the text.
						if(!MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "showWidgetButtons", R.string.default_showWidgetButtons).equals("true")) {
							MeteogramService.clearButtonViews(remoteViews2, state.info.orientation);
						}
						remoteViews2.setViewVisibility(imageId, View.GONE);
						remoteViews2.setViewVisibility(messageId, View.GONE);
						appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews2);
					}
				}, debugFlashDuration);
			}
		} else if(hasResized.equals("false") && Arrays.asList(resizeFlashCounts).contains(updateCount)) {
			// The resize hint lasts 3000 - index * 600 ms; for example, count "21" at index 3
			// gives 1200 ms.
			debugFlashDuration = 3000 - Arrays.asList(resizeFlashCounts).indexOf(updateCount) * (3000 / resizeFlashCounts.length);

			getOrientationId(context, appWidgetId, "flashInfoMessage");

			RemoteViews views = new RemoteViews(context.getPackageName(), state.layoutId);

			final int messageId = MeteogramService.getViewId(context, "infoMessage", state.info.orientation);
			final int imageId = MeteogramService.getViewId(context, "widgetOverlay", state.info.orientation);

			views.setViewVisibility(imageId, View.VISIBLE);
			views.setTextViewText(messageId, context.getString(R.string.message_widgetIsResizable));
			views.setViewVisibility(messageId, View.VISIBLE);

			appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);

			// If duration > 0 then do a callback to clear the hint, after a pause equal to the duration
			if (debugFlashDuration > 0) {
				Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						RemoteViews remoteViews2 = new RemoteViews(context.getPackageName(), state.layoutId);
						remoteViews2.setViewVisibility(imageId, View.GONE);
						remoteViews2.setViewVisibility(messageId, View.GONE);
						appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews2);
					}
				}, debugFlashDuration);
			}
		} else {
			// With no hint, the message shows for duration ms. It is then replaced by the
			// blank-widget text when no cached image could be set, or by nothing.
			showMessageInWidget(context, message, appWidgetId, appWidgetManager, state, duration, isBlankMessage ? context.getString(R.string.info_blankWidget) : "");
		}

	}

	/**
	 * Reads the request from the extras: appWidgetId, onlyIfMissed (default false), doFullUpdate
	 * (default true) and trigger (default "unknown"). A null intent is ignored.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if(intent == null) {
			return START_NOT_STICKY;
		}

		Bundle extras = intent.getExtras();
		final int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		final boolean onlyIfMissed = extras.getBoolean("onlyIfMissed", false);
		final boolean doFullUpdate = extras.getBoolean("doFullUpdate", true);
		final String trigger = extras.getString("trigger", "unknown");
		final Context context = getApplicationContext();

		new StringBuilder("onStartCommand appWidgetId: ").append(appWidgetId).append(" (onlyIfMissed = ")
				.append(onlyIfMissed).append(")");

		// From Android O the service moves to the foreground with a notification on the
		// low-importance "widget-update" channel. The notification id is the widget id.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			new StringBuilder("about to push service to foreground for sdk version ").append(Build.VERSION.SDK_INT);
			String channelName = context.getString(R.string.notification_updating);
			createNotificationChannel(context, "widget-update", channelName, NotificationManager.IMPORTANCE_LOW);
			String notificationsPersistent = MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "notificationsPersistent",
					R.string.default_notificationsPersistent);

			Notification notification = new NotificationCompat.Builder(context, "widget-update")
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(context.getString(R.string.message_updating))
					.setSmallIcon(R.drawable.ic_sun_icon_white)
					.setOngoing(notificationsPersistent.equals("true"))
					.setPriority(NotificationCompat.PRIORITY_MAX)
					.build();

			startForeground(appWidgetId, notification);
		}

		// The start id is recorded before any work is posted, so finishRequest can match it.
		// StartRequest gets the widget id as startId and the service start id as currentStartId.
		startIds.add(startId);

		final StartRequest request = new StartRequest(this, startIds, startId, intent, appWidgetId, trigger, asyncTasks);

		// The work is posted to this thread's queue, so onStartCommand returns at once.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				updateAppWidget(context, appWidgetId, doFullUpdate, onlyIfMissed, request);
			}
		});

		// With START_REDELIVER_INTENT, the system delivers this intent again if the process dies
		// before the start id is stopped.
		return START_REDELIVER_INTENT;
	}
	
	/**
	 * Cancels this widget's fetch tasks and removes them from the list. Tasks already finished or
	 * cancelled are removed without another cancel. A null list, as in job requests, does nothing.
	 */
	static void clearAsyncTasks(Context context, List<ServerWidgetFetchTask> asyncTasks, int appWidgetId) {
		getOrientationId(context, appWidgetId, "clearAsyncTasksList");

		if(asyncTasks != null) {
			for (int i = 0; i < asyncTasks.size(); i++) {
				ServerWidgetFetchTask gawp = asyncTasks.get(i);
				if (gawp.widgetId == appWidgetId) {
					if (gawp.getStatus() != AsyncTask.Status.FINISHED && !gawp.isCancelled()) {
						gawp.cancel(true);
					}
					asyncTasks.remove(i);
				}
			}
		}
	}

	/**
	 * Returns false while any task for this widget is neither finished nor cancelled, and true for
	 * a null list. onCancelled uses this so that only the last running task shows the timeout
	 * message.
	 */
	static boolean areAllFinished(Context context, List<ServerWidgetFetchTask> asyncTasks, int appWidgetId) {
		boolean allFinished = true;
		getOrientationId(context, appWidgetId, "areAllFinished");
		if(asyncTasks != null) {
			allFinished = true;
			for (int i = 0; i < asyncTasks.size(); i++) {
				ServerWidgetFetchTask gawp = asyncTasks.get(i);
				if (gawp.widgetId == appWidgetId && gawp.getStatus() != AsyncTask.Status.FINISHED && !gawp.isCancelled()) {
					allFinished = false;
				}
			}
		}
		return allFinished;
	}
	
	/**
	 * Makes all nine cells of one orientation transparent and unlabelled; their click intents stay
	 * as they are.
	 */
	static void clearButtonViews(RemoteViews remoteViews, int orientation) {

		int button_upperLeft, button_upperMiddle, button_upperRight, button_middleLeft, button_middleMiddle, button_middleRight, button_lowerLeft, button_lowerMiddle, button_lowerRight;

		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			button_upperLeft = R.id.upperLeft_land; button_upperMiddle = R.id.upperMiddle_land; button_upperRight = R.id.upperRight_land; button_middleLeft = R.id.middleLeft_land; button_middleMiddle = R.id.middleMiddle_land; button_middleRight = R.id.middleRight_land; button_lowerLeft = R.id.lowerLeft_land; button_lowerMiddle = R.id.lowerMiddle_land; button_lowerRight = R.id.lowerRight_land;
		} else {
			button_upperLeft = R.id.upperLeft_port; button_upperMiddle = R.id.upperMiddle_port; button_upperRight = R.id.upperRight_port; button_middleLeft = R.id.middleLeft_port; button_middleMiddle = R.id.middleMiddle_port; button_middleRight = R.id.middleRight_port; button_lowerLeft = R.id.lowerLeft_port; button_lowerMiddle = R.id.lowerMiddle_port; button_lowerRight = R.id.lowerRight_port;
		}

		int backgroundColor = Color.parseColor("#00000000");

		remoteViews.setInt(button_upperLeft, "setBackgroundColor", backgroundColor);
		remoteViews.setInt(button_upperMiddle, "setBackgroundColor", backgroundColor);
		remoteViews.setInt(button_upperRight, "setBackgroundColor", backgroundColor);
		remoteViews.setInt(button_middleLeft, "setBackgroundColor", backgroundColor);
		remoteViews.setInt(button_middleMiddle, "setBackgroundColor", backgroundColor);
		remoteViews.setInt(button_middleRight, "setBackgroundColor", backgroundColor);
		remoteViews.setInt(button_lowerLeft, "setBackgroundColor", backgroundColor);
		remoteViews.setInt(button_lowerMiddle, "setBackgroundColor", backgroundColor);
		remoteViews.setInt(button_lowerRight, "setBackgroundColor", backgroundColor);

		remoteViews.setTextViewText(button_upperLeft, "");
		remoteViews.setTextViewText(button_upperMiddle, "");
		remoteViews.setTextViewText(button_upperRight, "");
		remoteViews.setTextViewText(button_middleLeft, "");
		remoteViews.setTextViewText(button_middleMiddle, "");
		remoteViews.setTextViewText(button_middleRight, "");
		remoteViews.setTextViewText(button_lowerLeft, "");
		remoteViews.setTextViewText(button_lowerMiddle, "");
		remoteViews.setTextViewText(button_lowerRight, "");
	}

	/**
	 * Paints each cell with the button background and labels it for the rotation, matching the
	 * intents set in setupWidget. Shift and time-machine cells read "settings" when those options
	 * are off, and cells without a role are labelled settings too. An unmatched rotation leaves
	 * the backgrounds painted but the labels unchanged.
	 */
	private static void setButtonLabels(Context context, int appWidgetId, RemoteViews views, int orientation, String rotation) {

		int button_upperLeft, button_upperMiddle, button_upperRight, button_middleLeft, button_middleMiddle, button_middleRight, button_lowerLeft, button_lowerMiddle, button_lowerRight;

		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			button_upperLeft = R.id.upperLeft_land; button_upperMiddle = R.id.upperMiddle_land; button_upperRight = R.id.upperRight_land; button_middleLeft = R.id.middleLeft_land; button_middleMiddle = R.id.middleMiddle_land; button_middleRight = R.id.middleRight_land; button_lowerLeft = R.id.lowerLeft_land; button_lowerMiddle = R.id.lowerMiddle_land; button_lowerRight = R.id.lowerRight_land;
		} else {
			button_upperLeft = R.id.upperLeft_port; button_upperMiddle = R.id.upperMiddle_port; button_upperRight = R.id.upperRight_port; button_middleLeft = R.id.middleLeft_port; button_middleMiddle = R.id.middleMiddle_port; button_middleRight = R.id.middleRight_port; button_lowerLeft = R.id.lowerLeft_port; button_lowerMiddle = R.id.lowerMiddle_port; button_lowerRight = R.id.lowerRight_port;
		}

		views.setInt(button_upperLeft, "setBackgroundResource", R.drawable.button_background);
		views.setInt(button_upperMiddle, "setBackgroundResource", R.drawable.button_background);
		views.setInt(button_upperRight, "setBackgroundResource", R.drawable.button_background);
		views.setInt(button_middleLeft, "setBackgroundResource", R.drawable.button_background);
		views.setInt(button_middleRight, "setBackgroundResource", R.drawable.button_background);
		views.setInt(button_middleMiddle, "setBackgroundResource", R.drawable.button_background);
		views.setInt(button_lowerLeft, "setBackgroundResource", R.drawable.button_background);
		views.setInt(button_lowerMiddle, "setBackgroundResource", R.drawable.button_background);
		views.setInt(button_lowerRight, "setBackgroundResource", R.drawable.button_background);
		
	    boolean enableShiftButtons = hasShiftEnabled(context, appWidgetId);
		boolean useTimeMachine = MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "timeMachineButton", R.string.default_timeMachineButton).equals("true");
		switch(rotation) {
			case "0":
				views.setTextViewText(button_upperLeft, context.getString(R.string.button_update));
				views.setTextViewText(button_upperMiddle, context.getString(useTimeMachine ? R.string.button_timeMachine : R.string.button_settings));
				views.setTextViewText(button_upperRight, context.getString(R.string.button_fullscreen));
				views.setTextViewText(button_middleRight, context.getString(enableShiftButtons ? R.string.button_shiftForward : R.string.button_settings));
				views.setTextViewText(button_lowerRight, context.getString(R.string.button_app));
				views.setTextViewText(button_lowerMiddle, context.getString(R.string.button_settings));
				views.setTextViewText(button_lowerLeft, context.getString(R.string.button_location));
				views.setTextViewText(button_middleLeft, context.getString(enableShiftButtons ? R.string.button_shiftBackward : R.string.button_settings));
				views.setTextViewText(button_middleMiddle, context.getString(R.string.button_settings));
				break;
			case "90":
				views.setTextViewText(button_upperRight, context.getString(R.string.button_update));
				views.setTextViewText(button_middleRight, context.getString(useTimeMachine ? R.string.button_timeMachine : R.string.button_settings));
				views.setTextViewText(button_lowerRight, context.getString(R.string.button_fullscreen));
				views.setTextViewText(button_lowerMiddle, context.getString(enableShiftButtons ? R.string.button_shiftForward : R.string.button_settings));
				views.setTextViewText(button_lowerLeft, context.getString(R.string.button_app));
				views.setTextViewText(button_middleLeft, context.getString(R.string.button_settings));
				views.setTextViewText(button_upperLeft, context.getString(R.string.button_location));
				views.setTextViewText(button_upperMiddle, context.getString(enableShiftButtons ? R.string.button_shiftBackward : R.string.button_settings));

				views.setTextViewText(button_middleMiddle, context.getString(R.string.button_settings));
				break;
			case "-90":
				views.setTextViewText(button_lowerLeft, context.getString(R.string.button_update));
				views.setTextViewText(button_middleLeft, context.getString(useTimeMachine ? R.string.button_timeMachine : R.string.button_settings));
				views.setTextViewText(button_upperLeft, context.getString(R.string.button_fullscreen));
				views.setTextViewText(button_upperMiddle, context.getString(enableShiftButtons ? R.string.button_shiftForward : R.string.button_settings));
				views.setTextViewText(button_upperRight, context.getString(R.string.button_app));
				views.setTextViewText(button_middleRight, context.getString(R.string.button_settings));
				views.setTextViewText(button_lowerRight, context.getString(R.string.button_location));
				views.setTextViewText(button_lowerMiddle, context.getString(enableShiftButtons ? R.string.button_shiftBackward :R.string.button_settings));

				views.setTextViewText(button_middleMiddle, context.getString(R.string.button_settings));
				break;
		}
	}

	/**
	 * Creates or re-registers the channel on Android O and later; older versions have no channels,
	 * and nothing happens.
	 */
	private static void createNotificationChannel(Context context, String id, String name, int importance) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager mNotificationManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel mChannel = new NotificationChannel(id, name, importance);
			mChannel.setDescription(name);
			mNotificationManager.createNotificationChannel(mChannel);
		}
	}

	/**
	 * Mirrors the widget into a notification when notifications are allowed and enabled for the
	 * widget. A missing place name, update time or temperature is taken from the values stored by
	 * the previous notification for the same orientation, and the values used are stored again.
	 * Portrait posts tag "1" and landscape tag "2", matching the orientation constants, and each
	 * cancels the other tag, so one notification per widget is shown.
	 */
	public static void showNotification(Context context, int appWidgetId, WidgetState state, String temp) {

		if(!MeteogramWidgetConfigureActivity.notificationsAllowed(context)) { return; }

		WidgetUtils.info info = state.info;
		NotificationManager notifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		String notificationOn = MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "notifications", R.string.default_notifications);
		String notificationsPersistent = MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "notificationsPersistent",
				R.string.default_notificationsPersistent);
		// Before O the builder priority constants are used, and from O the channel importance
		// constants. notificationsTemperature chooses the low level over the minimum one.
		int temperatureImportance = Build.VERSION.SDK_INT<Build.VERSION_CODES.O ?
				NotificationCompat.PRIORITY_LOW :
				NotificationManager.IMPORTANCE_LOW;
		int silentImportance = Build.VERSION.SDK_INT<Build.VERSION_CODES.O ?
				NotificationCompat.PRIORITY_MIN :
				NotificationManager.IMPORTANCE_MIN;
		int importance = MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "notificationsTemperature",
		R.string.default_notificationsTemperature).equals("true") ?
				temperatureImportance :
				silentImportance;
		String channelName = context.getString(R.string.notification_content);
		createNotificationChannel(context, "widget-content", channelName, importance);

		// When notifications are off, the notification tagged with this orientation's number is
		// removed.
		if(!notificationOn.equals("true")) {
			notifyManager.cancel(String.valueOf(info.orientation), appWidgetId);
		} else {

			new StringBuilder("showNotification lastModified: ").append(info.lastModified);

			if(info.placeName == null) {
				if(info.orientation == Configuration.ORIENTATION_PORTRAIT) {
					info.placeName = MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "notificationPlacenamePortrait", R.string.default_notificationPlacenamePortrait);
				} else {
					info.placeName = MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "notificationPlacenameLandscape", R.string.default_notificationPlacenameLandscape);
				}
			}
			if(info.lastModified == null) {
				if(info.orientation == Configuration.ORIENTATION_PORTRAIT) {
					info.lastModified = MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "notificationLastModifiedPortrait", R.string.default_notificationLastModifiedPortrait);
				} else {
					info.lastModified = MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "notificationLastModifiedLandscape", R.string.default_notificationLastModifiedLandscape);
				}
			}
			if(temp.equals("undefined")) {
				if(info.orientation == Configuration.ORIENTATION_PORTRAIT) {
					temp = MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "notificationTemperaturePortrait", R.string.default_notificationTemperaturePortrait);
				} else {
					temp = MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "notificationTemperatureLandscape", R.string.default_notificationTemperatureLandscape);
				}
			}
			// Japanese puts the time before the "updated" label; other languages put it after.
			String updated = WidgetUtils.getLanguage(context).equals("ja") ? info.lastModified + " " + context.getString(R.string.label_updated) : context.getString(R.string.label_updated) + " " + info.lastModified;
			updated += " " + context.getString(R.string.label_expandToView);
			String packageName = context.getPackageName();
			String iconName = "ic_no_";
			// The small icon is a drawable named after the temperature: "-5" gives ic_no_m5 and
			// "18" gives ic_no_18. Empty values, values below -30 and values above 122 use
			// ic_no_undefined. A temperature that is not an integer throws NumberFormatException.
			iconName += temp.equals("") || temp.equals("undefined") || Integer.valueOf(temp) < -30 || Integer.valueOf(temp) > 122 ? "undefined" : temp;
			iconName = iconName.replace("-","m");
			int iconId = context.getResources().getIdentifier(iconName, "drawable", packageName);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "widget-content")
					.setContentTitle(info.placeName)
					.setContentText(updated)
					.setSmallIcon(iconId)
					.setOngoing(notificationsPersistent.equals("true"))
					.setPriority(importance);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
			}
			// The custom content is the widget's own RemoteViews, so the notification shows the
			// same chart view.
			builder.setContent(state.views);
			Notification notification = builder.build();
			if(info.orientation == Configuration.ORIENTATION_PORTRAIT) {

				MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "notificationTemperaturePortrait", temp);
				MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "notificationLastModifiedPortrait", info.lastModified);
				MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "notificationPlacenamePortrait", info.placeName);

				notifyManager.notify("1", appWidgetId, notification);
				notifyManager.cancel("2", appWidgetId);
			} else {

				MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "notificationTemperatureLandscape", temp);
				MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "notificationLastModifiedLandscape", info.lastModified);
				MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "notificationPlacenameLandscape", info.placeName);

				notifyManager.notify("2", appWidgetId, notification);
				notifyManager.cancel("1", appWidgetId);
			}
		}
	}
	
	/**
	 * Shows the placeholder background until a cached chart is loaded; fullyLoaded hides it.
	 */
	public static void setBackgroundVisibility(Context context, int appWidgetId, WidgetState state, boolean fullyLoaded, AppWidgetManager appWidgetManager) {
		RemoteViews views = new RemoteViews(context.getPackageName(), state.layoutId);
		int backgroundId = getViewId(context, "widgetBackground", state.info.orientation);
		views.setViewVisibility(backgroundId, fullyLoaded ? View.GONE : View.VISIBLE);
		appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
	}

	/**
	 * Records a successful fetch. It bumps the global updateCount, which drives flashWidgetHints,
	 * and clears the missed flag of the fetched orientation. For the other orientation, a manual
	 * interval clears the flag. Otherwise missedUpdateAsPair, taken from doFullUpdate, marks it
	 * missed, so a later onlyIfMissed request for that orientation fetches too.
	 */
	public static void noteGotUpdate(Context context, int appWidgetId, WidgetUtils.info info) {
		new StringBuilder("noteGotUpdate for widget ").append(appWidgetId).append(" wi.missedUpdateAsPair: ").append(info.missedUpdateAsPair);
		WidgetUtils.recordUpdate(context);
		// updateCount is stored as a decimal string; for example, "12" becomes "13".
		MeteogramWidgetConfigureActivity.setPref(context, Integer.MAX_VALUE, "updateCount",
				String.valueOf(Integer.parseInt(MeteogramWidgetConfigureActivity.getPref(context, Integer.MAX_VALUE,
				"updateCount", R.string.default_updateCount)) + 1));
		if(info.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "missedUpdateLandscape", "false");
			if(isManualUpdateInterval(context, appWidgetId)) {
				MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "missedUpdatePortrait", "false");
			} else if(info.missedUpdateAsPair) {
				MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "missedUpdatePortrait", "true");
			}
		} else if(info.orientation == Configuration.ORIENTATION_PORTRAIT) {
			MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "missedUpdatePortrait", "false");
			if(isManualUpdateInterval(context, appWidgetId)) {
				MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "missedUpdateLandscape", "false");
			} else if(info.missedUpdateAsPair) {
				MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "missedUpdateLandscape", "true");
			}
		}
	}

	// Records the time of this action for the widget, relative to the previous one
	public static void getOrientationId(Context context, int appWidgetId, String action) {
		// Stores the current time in the widget's lastActionTime preference after reading the
		// previous value, where a missing value counts as 0. The action text is not stored. Each
		// call writes to preferences.
		long currentTimeMillis = System.currentTimeMillis();
		String lastActionTime = MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "lastActionTime");
		long last = lastActionTime == null ? 0L : Long.valueOf(lastActionTime).longValue();
		new StringBuilder("+").append(currentTimeMillis - last).append("ms ").append(action).append(" ").append(appWidgetId);
		MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "lastActionTime", Long.toString(currentTimeMillis));
	}

	/**
	 * Applies getOrientationId to every placed MeteogramWidget instance.
	 */
	public static void logActionForAllWidgets(Context context, String action) {
		int[] appWidgetIds = AppWidgetManager.getInstance(context)
				.getAppWidgetIds(new ComponentName(context, MeteogramWidget.class));
		for (int appWidgetId : appWidgetIds) {
			getOrientationId(context, appWidgetId, action);
		}
	}

	/**
	 * Decides what one request does. It first schedules the next routine update. It then stops for
	 * an unconfigured widget or a zero size, skips when only a missed update was asked for and
	 * none is pending, and refreshes only the notification when no full update is needed and the
	 * cache is current. Offline, it shows a connection message; otherwise it resolves the location
	 * and starts a fetch. Each early branch calls finishRequest.
	 */
	static void updateAppWidget(Context context, int appWidgetId, boolean doFullUpdate, boolean onlyIfMissed, StartRequest request) {
		getOrientationId(context, appWidgetId, "updateAppWidget");
		// Scheduling comes first, so a failure later in this run still leaves the next update in
		// place. A parsed interval of Long.MAX_VALUE is handled as manual.
		scheduleNextUpdate(context, appWidgetId,
				MeteogramWidgetConfigureActivity.parseInterval(MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "updateInterval",
				R.string.default_updateInterval)), "routine");
		WidgetUtils.initialise(context, false);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		WidgetUtils.buildRequestParams(context, appWidgetId, appWidgetId, null, 0, 0, 0.0F, "dummy",
				MeteogramWidgetConfigureActivity.isDeviceWidget(context, appWidgetId, (JSONObject) null) ? "deviceWidget" : "serverWidget",
				"unknown", null);
		// A widget without the "configured" preference is not drawn; cullPhantomWidgets removes
		// such ids.
		if(MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "configured") == null) {
			getOrientationId(context, appWidgetId, "updateAppWidget NOT configured");
			clearRecentActions(context, appWidgetId);
			finishRequest(request);
		} else {
			WidgetState state = setupWidget(context, appWidgetManager, appWidgetId);
			if(state == null) {
				getOrientationId(context, appWidgetId, "updateAppWidget remoteViewsBundle null");
				clearRecentActions(context, appWidgetId);
				finishRequest(request);
			} else {
				// The placeholder background shows only when no cached bitmap exists for the
				// measured size.
				boolean inCache = isBitmapInCache(context, appWidgetId, state.info);
				setBackgroundVisibility(context, appWidgetId, state, inCache, appWidgetManager);
				WidgetUtils.info info = state.info;
				// The missed flag is read for the measured orientation; any other orientation uses
				// the default string.
				boolean missedUpdate = (info.orientation == Configuration.ORIENTATION_LANDSCAPE
						? MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "missedUpdateLandscape", R.string.default_missedUpdate)
						: info.orientation == Configuration.ORIENTATION_PORTRAIT
						? MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "missedUpdatePortrait", R.string.default_missedUpdate)
						: context.getString(R.string.default_missedUpdate))
						.equals("true");
				if(onlyIfMissed && !missedUpdate) {
					getOrientationId(context, appWidgetId, "updateAppWidget not missed");
					clearRecentActions(context, appWidgetId);
					finishRequest(request);
				} else if(!doFullUpdate && !missedUpdate && inCache) {
					getOrientationId(context, appWidgetId, "no need to perform a fetch");
					if(MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "notifications", R.string.default_notifications).equals("true")) {
						setContentUriForWidget(context, appWidgetId, state, appWidgetManager, false);
						showNotification(context, appWidgetId, state, "undefined");
					}
					finishRequest(request);
				} else {
					String wifiOnly = MeteogramWidgetConfigureActivity.getPref(context, Integer.MAX_VALUE, "wifiOnly", R.string.default_wifiOnly);
					if(!WidgetUtils.isConnected(context, appWidgetId, wifiOnly, false)) {
						getOrientationId(context, appWidgetId, "updateAppWidget not connected");
						// The offline message stays for 2.5 s. It then becomes the blank-widget
						// text when nothing is cached, or disappears. Both orientations are marked
						// missed, so a later onlyIfMissed request fetches.
						showMessageInWidget(context,
								wifiOnly.equals("true") ? context.getString(R.string.message_whenNextConnectedWiFi)
								: context.getString(R.string.message_whenNextConnected), appWidgetId, appWidgetManager, state, 2500,
								inCache ? "" : context.getString(R.string.info_blankWidget));
						markUpdatesMissed(context, appWidgetId);
						finishRequest(request);
					} else {
						// doFullUpdate decides whether noteGotUpdate later marks the other
						// orientation as missed.
						state.info.missedUpdateAsPair = doFullUpdate;
						// Job requests never take the wake lock; a plain service request takes the
						// shared one while useWakeLock is set.
						if(request.jobService == null && request.firebaseJob == null && useWakeLock) {
							if(wakeLock == null) {
								wakeLock = ((PowerManager)context.getSystemService(Context.POWER_SERVICE))
										.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Meteogram_Service");
								wakeLock.setReferenceCounted(false);
							}
							wakeLock.isHeld();
							wakeLock.acquire();
						}
						TaskListener<String[]> listener = new LocationListener(context, appWidgetId, state, request);
						// With locationMethod "detect", LocationDetector reports to the listener.
						// Otherwise the stored place is passed at once as long name, name,
						// latitude, longitude and country code, the array layout that
						// delayedUpdateAppWidget passes to buildRequestParams.
						if(MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "locationMethod", R.string.default_locationMethod).equals("detect")) {
							new LocationDetector().detect(context, listener, appWidgetId);
						} else {
							String[] gotLocation = { "", "", "", "", "" };
							gotLocation[0] = MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "longPlaceName", R.string.default_longPlaceName);
							gotLocation[1] = MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "placeName", R.string.default_placeName);
							gotLocation[2] = MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "latitude", R.string.default_latitude);
							gotLocation[3] = MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "longitude", R.string.default_longitude);
							gotLocation[4] = MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "countryCode", R.string.default_countryCode);
							new StringBuilder("manual location countryCode: ").append(gotLocation[4]).append(" ").append(appWidgetId);
							listener.onTaskComplete(gotLocation);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Fetches the widget bitmap from the server and stores it in the cache
	 */
	static final class ServerWidgetFetchTask extends AsyncTask<String, Void, Bitmap> {

		/**
		 * Compared by clearAsyncTasks and areAllFinished to find this widget's tasks.
		 */
		int widgetId;
		StartRequest request;
		WidgetState widgetState;
		Context context;
		AppWidgetManager widgetManager;
		/**
		 * When true, the preparing, fetching, decoding and finishing messages are not shown.
		 */
		boolean silent = false;
		String message;
		/**
		 * How long the final message stays; raised to 5000 ms for compression statistics.
		 */
		int messageDuration = 2500;
		String temperature;
		String compressionSizeBefore;
		String compressionSizeAfter;
		String compressionPercent;
		boolean compressed;
		private String[] urlParts;
		private String serverOverload;

		/**
		 * urlParts holds the path added to the base URL at index 0 and the POST body at index 1.
		 * The context is wrapped with the widget's language.
		 */
		ServerWidgetFetchTask(Context c, WidgetState ws, int aW, String[] aCP, StartRequest rq) {
			getOrientationId(c, aW, "GetServerWidgetAsyncTask constructor");
			widgetState = ws;
			widgetId = aW;
			context = LocaleUtils.wrapContext(c, WidgetUtils.getLanguage(c));
			message = "";
			urlParts = aCP;
			request = rq;
		}

		/**
		 * Runs off the main thread. It POSTs the request and decodes the response as a bitmap. On
		 * success it sharpens, records and saves the bitmap; on failure it schedules a retry and
		 * builds an error message for onPostExecute. isCancelled is checked between slow steps and
		 * returns null early, and the cancel itself routes to onCancelled.
		 */
		@Override
		protected Bitmap doInBackground(String... path) {
			InputStream in = null;
			Bitmap bitmap = null;
			getOrientationId(context, widgetId, "GetServerWidgetAsyncTask doInBackground");

			new StringBuilder("path[0]: ").append(urlParts[0]);
			new StringBuilder("path[1]: ").append(urlParts[1]);
			new StringBuilder("baseUrl: ").append(path[0]);

			// path[0] is the base URL given to execute, such as the provider URL plus
			// "/getMeteogram/".
			String url = path[0] + urlParts[0];

			compressionPercent = "";
			compressionSizeAfter = "";
			compressionSizeBefore = "";
			temperature = "";
			serverOverload = null;

			final String provider = MeteogramWidgetConfigureActivity.getPref(context, widgetId, "provider", R.string.default_provider);
			String reason;

			if (!NetworkUtils.isConnected(context)) {
				reason = context.getString(R.string.message_reasonNoNetwork);
			} else {
				if(isCancelled()) { return null; }
				if(!silent) { showMessageInWidget(context, context.getString(R.string.message_preparing), widgetId, widgetManager, widgetState); }
				try {
					NetworkUtils.updateNetworkState(context);
					
					// compressed is true on Wi-Fi; it only feeds the sharpening decision below.
					compressed = NetworkUtils.isOnWifi(context);
					URL oUrl = new URL(url);
					if(isCancelled()) { return null; }
					if(!silent) { showMessageInWidget(context, context.getString(R.string.message_fetching), widgetId, widgetManager, widgetState); }
					HttpURLConnection http = (HttpURLConnection) oUrl.openConnection();
					// Connecting may take up to 5 s and each read up to 30 s. Going over either
					// raises SocketTimeoutException, which is reported as a timeout.
					http.setConnectTimeout(5_000);
					http.setReadTimeout(30_000);
					http.setDoOutput(true);
					http.setDoInput(true);
					http.setRequestProperty("Content-Type", "text/plain");
					http.setRequestProperty("Accept", "text/plain");
					http.setRequestMethod("POST");
					
				    OutputStreamWriter out = new OutputStreamWriter(http.getOutputStream());

				    // The second request part travels as the plain-text body.
				    out.write(urlParts[1]);
	                out.flush();
	                out.close();

					int statusCode = http.getResponseCode();

					// Any status other than 200 yields no bitmap. A meteogram-serverOverload
					// header of "true" suppresses the retry further down. Status 414 has its own
					// reason text.
					if(statusCode != 200) {
						serverOverload = http.getHeaderField("meteogram-serverOverload");

						if(statusCode == 414) {
							reason = context.getString(R.string.message_reasonRequestUriTooLong);
						} else {
							reason = context.getString(R.string.message_reasonServiceUnavailable);
						}

					} else {

						// Temperature and compression figures come from response headers; an
						// absent header gives null.
						temperature = http.getHeaderField("meteogram-temperature");
						compressionSizeBefore = http.getHeaderField("meteogram-compressionSizeBefore");
						compressionSizeAfter = http.getHeaderField("meteogram-compressionSizeAfter");
						compressionPercent = http.getHeaderField("meteogram-compressionPercentage") + "%";

						new StringBuilder("temperature: ").append(temperature);
						new StringBuilder("compressionSizeBefore: ").append(compressionSizeBefore);
						new StringBuilder("compressionSizeAfter: ").append(compressionSizeAfter);
						new StringBuilder("compressionPercentage: ").append(compressionPercent);

						// The Last-Modified time, formatted as HH:mm in the widget locale, becomes
						// the notification's update time. An absent header gives 0, the epoch.
						long lm = http.getLastModified();
						Locale locale = getLocale(context);
						widgetState.info.lastModified = new SimpleDateFormat("HH:mm", locale).format(new Date(lm));

						if(Boolean.valueOf(false)) {
							in = new BufferedInputStream(http.getInputStream());
						} else {
							in = http.getInputStream();
						}
						if(!silent) { showMessageInWidget(context, context.getString(R.string.message_decoding), widgetId, widgetManager, widgetState); }

						if(isCancelled()) { return null; }

						BitmapFactory.Options options = new BitmapFactory.Options();
						// With inScaled false, the bitmap keeps the server's pixel size without
						// density scaling. decodeStream returns null for data it cannot decode,
						// and that is then handled as a failed fetch.
						options.inScaled = false;
						bitmap = BitmapFactory.decodeStream(in, null, options);
						if(isCancelled()) { return null; }

						// An empty reason marks success.
						reason = "";
					}

				} catch (SocketTimeoutException ets) {
					// Timeouts, protocol errors and FileNotFoundException are all reported as a
					// timeout, an unknown host as no network, and anything else as other.
					getOrientationId(context, widgetId, "SocketTimeoutException");
					reason = context.getString(R.string.message_reasonTimeout);
				} catch (UnknownHostException short_uhe) {
					getOrientationId(context, widgetId, "UnknownHostException");
					reason = context.getString(R.string.message_reasonNoNetwork);
				} catch (ProtocolException ets) {
					getOrientationId(context, widgetId, "ProtocolException");
					reason = context.getString(R.string.message_reasonTimeout);
				} catch (FileNotFoundException ets) {
					getOrientationId(context, widgetId, "FileNotFoundException");
					reason = context.getString(R.string.message_reasonTimeout);
				} catch (Exception shortE) {
					getOrientationId(context, widgetId, "Exception");
					reason = context.getString(R.string.message_reasonOther);
					shortE.printStackTrace();
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException ioe) {
						getOrientationId(context, widgetId, "Exception in finally");
					}
				}
			}

			// A cancel during the request discards the outcome; onCancelled reports it instead.
			if(isCancelled()) { return null; }

			if(bitmap == null) {

				getOrientationId(context, widgetId, "GetServerWidgetAsyncTask null bitmap");

				// Not an overload scenario therefore schedule for retry
				if(serverOverload == null || !serverOverload.equals("true")) {

					// The retry delay is two to three times a base of 1 min for noaa.gov, or 5 min
					// otherwise; a random 0.5 gives 750000 ms, or 12.5 min, for other providers.
					// In alarm mode the retry replaces the routine alarm, because both use the
					// same PendingIntent. No retry is scheduled when the server reports overload.
					long retryInterval = (long)((provider.equals("noaa.gov") ? 60000L : 300000L) * (2d + Math.random()));

					scheduleNextUpdate(context, widgetId, retryInterval, "retry");
				}

				// Both orientations are marked missed unless the interval is manual. The reason is
				// added in parentheses when one is known.
				noteMissedUpdate(context, widgetId);
				message = context.getString(R.string.message_cannotFetchData) + (reason.equals("") ? "" : " (" + reason + ")");
			} else {

				String chartMethod = MeteogramWidgetConfigureActivity.getPref(context, widgetId, "compressionOverWiFi", R.string.default_compressionOverWiFi);
				String sharpen = MeteogramWidgetConfigureActivity.getPref(context, widgetId, "dataSaving", R.string.default_dataSaving);
				String showStats = MeteogramWidgetConfigureActivity.getPref(context, widgetId, "compressionStats", R.string.default_compressionStats);

				// Sharpening runs when dataSaving holds a value that is neither the default nor
				// "false"; that value is the percent passed to sharpenBitmap. It is skipped on
				// Wi-Fi when compressionOverWiFi is "false".
				if(!sharpen.equals(context.getString(R.string.default_dataSaving)) && !sharpen.equals("false") && (!chartMethod.equals("false") || !compressed)) {
					bitmap = sharpenBitmap(bitmap, Double.valueOf(sharpen));
				}

				// The missed flags are updated before saving, and saving writes both cache
				// variants for the fetched size and orientation.
				noteGotUpdate(context, widgetId, widgetState.info);
				saveBitmap(context, widgetId, bitmap, widgetState.info);
				
				// With statistics on and both sizes present, the message shows the sizes before
				// and after with an arrow, and the percentage on a second line, for 5 s.
				if(!showStats.equals("false") && !compressionSizeBefore.equals("") && !compressionSizeAfter.equals("") && !compressionSizeBefore.equals("")) {
					messageDuration = 5000;
					message = compressionSizeBefore + "  \u21e8  " + compressionSizeAfter + "\n(" + compressionPercent + ")";
				} else {
					message = "";
				}
			}
			
			if(!silent) { showMessageInWidget(context,context.getString(R.string.message_finishing),widgetId,widgetManager,widgetState); }
			
			return bitmap;
		}
		
		/**
		 * Runs on the calling thread before doInBackground; the progress messages need the widget
		 * manager.
		 */
		@Override
		protected void onPreExecute() {
			widgetManager = AppWidgetManager.getInstance(context);
		}

		/**
		 * Runs on the main thread. It shows the cached chart when the B file exists, flashes a
		 * hint or the result message, updates the notification and finishes the request. Plain
		 * service requests also drop this widget's tasks from the shared list. The bitmap has
		 * already been written to disk, so it is recycled.
		 */
		@Override
		protected void onPostExecute(Bitmap b) {
			getOrientationId(context, widgetId, "GetServerWidgetAsyncTask onPostExecute (bitmap is" + (b == null ? "" : " NOT") + " null, and message is " + message + ")");
			// isBlankMessage is true when no cached chart exists, so the follow-up text becomes
			// the blank-widget hint.
			boolean isBlankMessage = !MeteogramService.setContentUriForWidget(context, widgetId, widgetState, widgetManager);
			flashWidgetHints(context, message, widgetId, widgetManager, widgetState, messageDuration, isBlankMessage);
			MeteogramService.showNotification(context, widgetId, widgetState, temperature);
			MeteogramService.clearRecentActions(context, widgetId);
			MeteogramService.finishRequest(request);
			if (request.jobService == null && request.firebaseJob == null) {
				clearAsyncTasks(context, request.asyncTasks, widgetId);
			}

			if(b != null) { b.recycle(); }
		}

		/**
		 * Called instead of onPostExecute after a cancel, such as when a newer request for the
		 * same widget replaces this task. For service requests, only the last unfinished task for
		 * the widget shows the timeout message, so a replaced task stays quiet; job requests
		 * always show it. finishRequest runs in every case.
		 */
		@Override
		protected void onCancelled(Bitmap b) {
			getOrientationId(context, widgetId, "GetServerWidgetAsyncTask onCancelled");
			boolean lastRunning = true;
			if(request.jobService == null && request.firebaseJob == null) {
				lastRunning = areAllFinished(context, request.asyncTasks, widgetId);
			}
			if(lastRunning) {
				boolean needToChangeMessage = !MeteogramService.setContentUriForWidget(context, widgetId, widgetState, widgetManager);
				MeteogramService.showMessageInWidget(context,
						context.getString(R.string.message_cannotFetchData) + " (" + context.getString(R.string.message_reasonTimeout) + ")",
						widgetId, widgetManager, widgetState,
						messageDuration, needToChangeMessage ? context.getString(R.string.info_blankWidget) : "");
			}
			finishRequest(request);
			if(b != null) { b.recycle(); }
		}
	}

	/**
	 * Receives the server's JSON settings for one widget and starts the chart fetch. Device
	 * widgets render in an off-screen WebView through WebLoader; server widgets download the image
	 * with ServerWidgetFetchTask. The field named jobService holds the whole StartRequest.
	 */
	private static final class TaskListenerForWidget implements TaskListener<JSONObject> {

		Context context;
		int widgetId;
		WidgetState s;
		StartRequest jobService;
		String[] gotLocation;

		TaskListenerForWidget (Context c, int aW, WidgetState ws, StartRequest js, String[] gotLocation) {
			context = c;
			widgetId = aW;
			s = ws;
			jobService = js;
			this.gotLocation = gotLocation;
		}

		/**
		 * Partial results are ignored.
		 */
		@Override public void onTaskInComplete(JSONObject o) {}

		@Override
		public void onTaskComplete(JSONObject o) {
			WidgetUtils.ServerInfo info = WidgetUtils.parseServerInfo(context, o, widgetId);

			new StringBuilder("Using existing baseURLForApp: ").append(info.baseUrl);

			new StringBuilder("onTaskComplete AdvanceInfo: ").append(info);

			WidgetUtils.info dimensions = s.info;

			// A device widget needs permission to draw overlays. Without it, the permission screen
			// is started in a new task and this run falls back to a server widget.
			boolean isDeviceWidget = MeteogramWidgetConfigureActivity.isDeviceWidget(context, widgetId, info.json);

			if(isDeviceWidget && !WidgetUtils.hasOverlayPermission(context)) {
				Context appContext5 = context.getApplicationContext();
				Intent clickIntent5 = new Intent(appContext5, MyOverlayPermissionActivity.class);
				clickIntent5.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				clickIntent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext5.startActivity(clickIntent5);
				isDeviceWidget = false;
			}
			Context appContext6 = context.getApplicationContext();
			String widgetType = isDeviceWidget ? "deviceWidget" : "serverWidget";
			// The WebView loads the app page with the request parameters after "#getMeteogram/".
			if(isDeviceWidget && WidgetUtils.hasOverlayPermission(context)) {
				String baseUrlForApp = info.baseUrl + "/app/" + info.appPath + ".html#getMeteogram/";
				String[] urlParts = WidgetUtils.buildRequestParams(context, widgetId, widgetId, gotLocation, s.chartWidth, s.chartHeight, dimensions.density, s.rotation, widgetType, jobService.trigger, info.json);
				// configId goes up by one for each device render, so updateIfConfigCurrent can
				// tell results of an older render apart.
				String configId = String.valueOf(Integer.parseInt(MeteogramWidgetConfigureActivity.getPref(context, widgetId, "configId", R.string.default_configId)) + 1);
				MeteogramWidgetConfigureActivity.setPref(context, widgetId, "configId", configId);
				final WebLoader webLoader = new WebLoader(appContext6);
				String fullUrl = baseUrlForApp + urlParts[1];
				webLoader.widgetState = s;
				webLoader.widgetId = widgetId;
				webLoader.configId = configId;
				webLoader.requestParams = urlParts;
				webLoader.fullUrl = fullUrl;
				webLoader.jobRequest = jobService;
				WidgetUtils.cleanCache(webLoader.context);
				// The WebView is created, and starts loading, on a later turn of the current
				// thread's message queue.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						webLoader.webView = new WebView(webLoader.context);
						webLoader.webView.getSettings().setJavaScriptEnabled(true);
						webLoader.webView.setTag(webLoader.widgetId);
						webLoader.webView.loadUrl(webLoader.fullUrl);
					}
				});
			} else {
				String baseUrl = WidgetUtils.getProviderUrl(context);
				baseUrl += "/getMeteogram/";
				String[] urlParts = WidgetUtils.buildRequestParams(context, widgetId, widgetId, gotLocation, s.chartWidth, s.chartHeight, dimensions.density, s.rotation, widgetType, jobService.trigger, info.json);
				// The task is attached to the job that started the request. For service requests,
				// it replaces this widget's earlier tasks in the shared list, which are cancelled
				// first.
				ServerWidgetFetchTask gawp = new ServerWidgetFetchTask(appContext6, s, widgetId, urlParts, jobService);
				gawp.execute(baseUrl);
				if(jobService.jobService != null) {
					jobService.jobService.task = gawp;
				} else if(jobService.firebaseJob != null) {
					jobService.firebaseJob.task = gawp;
				} else {
					clearAsyncTasks(context, jobService.asyncTasks, widgetId);
					jobService.asyncTasks.add(gawp);
				}
			}
		}
	}

	/**
	 * Passes the location result on to delayedUpdateAppWidget. A null result stores "Unknown" as
	 * the place name and leads to the cannot-detect-location message.
	 */
	private static final class LocationListener implements TaskListener<String[]> {

        private StartRequest request;
        private int widgetId;
        private WidgetState widgetState;
        private Context context;

		LocationListener(Context context, int widgetId, WidgetState widgetState, StartRequest request) {
			this.context = context;
			this.widgetId = widgetId;
			this.widgetState = widgetState;
			this.request = request;
            getOrientationId(context, widgetId, "gotLocationCompleteListener constructor");
		}
		
		@Override public void onTaskInComplete(String[] o) {
			getOrientationId(context, widgetId, "gotLocationCompleteListener onTaskInComplete");
		}

		@Override
        public void onTaskComplete(String[] o) {
            getOrientationId(context, widgetId, "gotLocationCompleteListener onTaskComplete " + (o==null?"null":"non-null"));
			// o[1] is the short place name, in the array layout that updateAppWidget uses.
			widgetState.info.placeName = o==null?"Unknown":o[1];
            delayedUpdateAppWidget(context, widgetId, o, widgetState, request);
        }
    }
	
	/**
	 * Ends one request, however it started. A platform job on Lollipop and later calls
	 * jobFinished, and a Firebase job does too when it has parameters; both pass false, asking for
	 * no reschedule. A service request goes through the start-id bookkeeping without a message.
	 */
	static void finishRequest(StartRequest request) {
		if (request.jobService == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			if (request.firebaseJob != null) {
				com.firebase.jobdispatcher.JobParameters params = request.firebaseJobParams;
				if (params != null) {
					request.firebaseJob.jobFinished(params, false);
				}
			} else {
				finishRequest(request, null, false);
			}
		} else {
			request.jobService.jobFinished(request.jobParams, false);
		}
	}

	/**
	 * Service-request form that also clears the widget message when this is the last request.
	 */
	static void finishRequest(StartRequest request, WidgetState state) {
        finishRequest(request, state, true);
    }

    /**
     * Removes the request's service start id, and only the call that actually removes it has any
     * effect. The 35 s fallback in delayedUpdateAppWidget and the normal completion can both call
     * this, and only the first one counts. A null request is ignored.
     */
    static private void finishRequest(StartRequest request, WidgetState state, boolean showMessage) {

        if (request == null) { return; }

        new StringBuilder("startIdList remove: ").append(request.currentStartId);

        // Integer.valueOf selects remove(Object), which removes by value; remove(int) would treat
        // the start id as a list index.
        boolean thisJobWasFirst = request.startIds.remove(Integer.valueOf(request.currentStartId));
        if(thisJobWasFirst) {
            new StringBuilder("startIdList just removed: ").append(request.currentStartId);
            // stopSelf runs only after the last outstanding start id, so requests that overlap
            // keep the service alive. showMessageInWidget receives request.startId, which holds
            // the widget id.
            if (request.startIds.size() == 0) {
                if (showMessage && state != null) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(request.service);
                    showMessageInWidget(request.service, "", request.startId, appWidgetManager, state);
                }
                request.service.stopSelf();
                if (useWakeLock && wakeLock != null && wakeLock.isHeld()) { wakeLock.release(); wakeLock.isHeld(); }
            }
        } else { new StringBuilder("startIdList already removed: ").append(request.currentStartId); }
    }

    /**
     * Jobs are used instead of alarms only when useSchedulerNotAlarm is "true" and
     * useNewJobScheduler also returns true.
     */
    static boolean useScheduler(Context context) {
		return MeteogramWidgetConfigureActivity.getPref(context, Integer.MAX_VALUE, "useSchedulerNotAlarm", R.string.default_useSchedulerNotAlarm).equals("true")
				&& useNewJobScheduler(context);
	}
	
	/**
	 * This public form also pushes the views to the launcher.
	 */
	public static boolean setContentUriForWidget(Context context, int appWidgetId, WidgetState state, AppWidgetManager appWidgetManager) {
		return setContentUriForWidget(context, appWidgetId, state, appWidgetManager, true);
	}

	/**
	 * Shows the cached chart only if configId still equals the stored value, meaning no newer
	 * device render has started since. Returns false otherwise, or when no cache file exists.
	 */
	public static boolean updateIfConfigCurrent(final Context context, int appWidgetId, WidgetState state, AppWidgetManager appWidgetManager, String configId) {
		boolean b;
		String currentConfigId = MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "configId", R.string.default_configId);
		if (currentConfigId.equals(configId)) {
			getOrientationId(context, appWidgetId, "configId is still on " + currentConfigId);
			b = setContentUriForWidget(context, appWidgetId, state, appWidgetManager);
		} else {
			getOrientationId(context, appWidgetId, "configId MOVED ON");
			b = false;
		}
		return b;
	}

	/**
	 * When the B file exists, points the orientation's image view at the cached files, hides the
	 * message and the placeholder, and returns true. Otherwise it returns false and changes
	 * nothing. With doApiCall, the views are pushed by a full update and contentRequestExpected is
	 * set; without it, only state.views changes, for use as notification content.
	 */
	private static boolean setContentUriForWidget(final Context context, int appWidgetId, WidgetState state, AppWidgetManager appWidgetManager, boolean doApiCall) {
		new StringBuilder("setContentUriForWidget for ").append(context.getPackageName());

		WidgetUtils.info info = state.info;

		File directory = getBitmapDir(context);

		String fileNameA = cacheFileName(context, appWidgetId, info, "A");
		String fileNameB = cacheFileName(context, appWidgetId, info, "B");
		File fileA = new File(directory, fileNameA);
		File fileB = new File(directory, fileNameB);

		if(fileB.exists()) {
			getOrientationId(context, appWidgetId, "setContentUriForWidget (" + doApiCall + ") bitmap found");
			getOrientationId(context, appWidgetId, "setContentUriForWidget widget orientation: " + info.orientation);
			String provider = context.getPackageName() + ".appwidgetfileprovider";
			Uri uriA = AppWidgetFileProvider.getUri(context, provider, fileA);
			Uri uriB = AppWidgetFileProvider.getUri(context, provider, fileB);

			new StringBuilder("uriA: ").append(uriA.toString());
			new StringBuilder("uriB: ").append(uriB.toString());

			int imageViewId = getViewId(context, "imageView", info.orientation);
			int backgroundViewId = getViewId(context, "widgetBackground", info.orientation);
			int messageViewId = getViewId(context, "message", info.orientation);

			// Both URIs are set in order on the same view, so B is the one applied last.
			state.views.setImageViewUri(imageViewId, uriA);
			state.views.setImageViewUri(imageViewId, uriB);
			state.views.setViewVisibility(imageViewId, View.VISIBLE);

			state.views.setTextViewText(messageViewId, "");
			state.views.setViewVisibility(messageViewId, View.GONE);

			state.views.setViewVisibility(backgroundViewId, View.GONE);

			if(doApiCall) {
				MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "contentRequestExpected", "true");
				appWidgetManager.updateAppWidget(appWidgetId, state.views);
			}
			return true;
		} else {
			getOrientationId(context, appWidgetId, "setContentUriForWidget (" + doApiCall + ") no bitmap found");
			return false;
		}
	}

	/**
	 * Continues a request once a location is known. It records birthTime on first use and stops
	 * with a message when the location is null. For service requests it arms a 35 s finish
	 * fallback. It then fetches the server settings through JsonFetchTask, whose listener starts
	 * the chart fetch.
	 */
	static void delayedUpdateAppWidget(final Context context, final int appWidgetId, String[] gotLocation, final WidgetState state, final StartRequest jobID) {
		
		getOrientationId(context, appWidgetId, "delayedUpdateAppWidget");
		
		if(MeteogramWidgetConfigureActivity.getPrefIfSet(context, appWidgetId, "birthTime") == null) { MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "birthTime", nowString()); }
		
		if(gotLocation == null) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

			showMessageInWidget(context, context.getString(R.string.toast_cannotDetectLocation) + " (" + context.getString(R.string.app_name) + ")", appWidgetId, appWidgetManager, state, 2500);

			finishRequest(jobID);

			return;
		}

		// callbackDelay is 35000 ms. If nothing finishes the request sooner, this releases it
		// after that time, and a later normal finish then has no effect.
		if(jobID.jobService == null && jobID.firebaseJob == null) {
			long delay = callbackDelay;
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finishRequest(jobID, state);
				}
			}, delay);
		}
		
		WidgetUtils.info info = state.info;

		boolean isDeviceWidget = MeteogramWidgetConfigureActivity.isDeviceWidget(context, appWidgetId, (JSONObject)null);
		String serverOrDevice = isDeviceWidget ? "deviceWidget" : "serverWidget";
		// Here only parts 0 and 2 of the parameters form the settings request; the chart fetch
		// builds its own parameters later.
		String[] urlParts = WidgetUtils.buildRequestParams(context, appWidgetId, appWidgetId, gotLocation, state.chartWidth, state.chartHeight, info.density, state.rotation, serverOrDevice, jobID.trigger, null);
		String baseUrl = WidgetUtils.getServerUrl(context);
		new JsonFetchTask(new TaskListenerForWidget(context, appWidgetId, state, jobID, gotLocation), urlParts[0], urlParts[2]).execute(baseUrl);
	}

	/**
	 * Holds what a device-side render needs: the off-screen WebView, an optional overlay view
	 * added to the window manager, and the request identity (widget, configId and StartRequest)
	 * used on success or failure.
	 */
	static final class WebLoader {
		Context context;
		WebView webView;
		FrameLayout overlay;
		String configId;
		int widgetId;
		WidgetState widgetState;
		String[] requestParams;
		String fullUrl;
		StartRequest jobRequest;
		String extra;

		WebLoader(Context c) {
			context = LocaleUtils.wrapContext(c, WidgetUtils.getLanguage(c));
		}
	
		/**
		 * Removes the overlay window if there is one and tears down the WebView: stop loading,
		 * remove the "Android" JavaScript interface, clear history and child views, load
		 * about:blank and destroy. The fields are set to null, so a second call does nothing.
		 */
		final void release() {
			if(overlay != null) {
				overlay.removeAllViews();
				WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
				wm.removeView(overlay);
				overlay = null;
			}
			if(webView != null) {
			    webView.stopLoading();
				webView.removeJavascriptInterface("Android");
			    webView.setTag(null);
			    webView.clearHistory();
			    webView.removeAllViews();
                webView.loadUrl("about:blank");
			    webView.destroy();
				webView = null;
			}

		}

		/**
		 * Schedules a retry 10 to 15 minutes ahead, marks updates missed, and shows the cached
		 * chart if this render is still current. If retry is set and the widget is enabled but not
		 * ready, the whole widget update runs again through MeteogramWidget.updateWidget instead
		 * of showing an error. Otherwise the error message, with extra in parentheses, shows for
		 * 2.5 s. In every case the loader is released and the request finished.
		 */
		final void handleFetchFailure(String extra, boolean retry) {

			// The delay is 300000 * (2 + random) ms; for example, random 0.2 gives 660000 ms, or
			// 11 minutes.
			long randomInterval = (long)(300_000d * (2d + Math.random()));
			scheduleNextUpdate(context, widgetId, randomInterval, "retry");
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			boolean needToChangeMessage = false;
			// Without a widget state, no missed flags are set and no cached chart is shown.
			if (widgetState != null) {
				noteMissedUpdate(context, widgetId);
				needToChangeMessage = !MeteogramService.updateIfConfigCurrent(context, widgetId, widgetState, widgetManager, configId);
			}
			if (retry && WidgetUtils.isWidgetEnabled(context, widgetId) && !WidgetUtils.isWidgetReady(context, widgetId, true)) {
				// Schedule a re-run of whole widget...
				MeteogramWidget.updateWidget(context, widgetId, jobRequest.trigger, false, true);
			} else {
				String message = context.getString(R.string.message_cannotFetchData);
				if (extra != null) {
					message = message + " (" + extra + ")";
				}
				MeteogramService.showMessageInWidget(context, message, widgetId, widgetManager, widgetState, 2_500, needToChangeMessage ? context.getString(R.string.info_blankWidget) : "");
			}
			clearRecentActions(context, widgetId);
			release();
			finishRequest(jobRequest);
		}

	}

	/**
	 * Cancels the scheduled updates of every placed widget of this provider.
	 */
	static void cancelAllWidgetUpdates(Context context) {
		int[] appWidgetIds = AppWidgetManager.getInstance(context)
				.getAppWidgetIds(new ComponentName(context, MeteogramWidget.class));
		for (int appWidgetId : appWidgetIds) {
			cancelWidgetUpdates(context, appWidgetId);
		}
	}

	/**
	 * Marks both orientations missed, except when the interval is manual.
	 */
	public static void noteMissedUpdate(Context context, int appWidgetId) {
		markUpdatesMissed(context, appWidgetId);
	}

	/**
	 * Widget ids that the launcher still reports but that never got the "configured" preference
	 * have their updates cancelled. Their ids are then deleted through an AppWidgetHost with host
	 * id 1.
	 */
	static void cullPhantomWidgets(Context context) {
		AppWidgetHost host = new AppWidgetHost(context, 1);
		for (int appWidgetId : AppWidgetManager.getInstance(context)
				.getAppWidgetIds(new ComponentName(context, MeteogramWidget.class))) {
			if (MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "configured") == null) {
				cancelWidgetUpdates(context, appWidgetId);
				host.deleteAppWidgetId(appWidgetId);
				new StringBuilder("cullPhantomWidgets: ").append(appWidgetId).append(" culled");
			}
		}
	}

	/**
	 * Stores an empty recentActions value for the widget.
	 */
	public static void clearRecentActions(Context context, int appWidgetId) {
		MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "recentActions", "");
	}

	/**
	 * Opens the configuration screen for this widget. Using the widget id as request code keeps
	 * one PendingIntent per widget, and FLAG_UPDATE_CURRENT refreshes its extras.
	 */
	private static PendingIntent createConfigureIntent(Context context, int appWidgetId) {
		Context appContext = context.getApplicationContext();
		Intent intent = new Intent(appContext, MeteogramWidgetConfigureActivity.class);
		intent.setAction("ConfigureWidget");
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.putExtra("fromWidgetClick", true);
		return PendingIntent.getActivity(appContext, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Returns files/appWidgetBitmaps in the app's private storage. mkdirs runs on each call and
	 * does nothing when the directory already exists.
	 */
	static File getBitmapDir(Context context) {
		File directory = new File(context.getFilesDir(), "appWidgetBitmaps");
		directory.mkdirs();
		return directory;
	}

	/**
	 * With overrideDefaultBehaviour "true", the useNewJobScheduler setting alone decides.
	 * Otherwise the built-in default decides, and only on Lollipop and later. useAllowWhileIdle
	 * and useWindowMethod follow the same pattern, with M and KitKat as their minimum versions.
	 */
	static boolean useNewJobScheduler(Context context) {
		String overrideDefault = MeteogramWidgetConfigureActivity.getPref(context, Integer.MAX_VALUE, "overrideDefaultBehaviour",
				R.string.default_overrideDefaultBehaviour);
		String useNewJobScheduler = MeteogramWidgetConfigureActivity.getPref(context, Integer.MAX_VALUE, "useNewJobScheduler",
				R.string.default_useNewJobScheduler);
		return overrideDefault.equals("true") ? useNewJobScheduler.equals("true")
				: context.getString(R.string.default_useNewJobScheduler).equals("true") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * A parsed interval of Long.MAX_VALUE counts as manual, the same value that scheduleNextUpdate
	 * handles as manual.
	 */
	private static boolean isManualUpdateInterval(Context context, int appWidgetId) {
		return MeteogramWidgetConfigureActivity.parseInterval(MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "updateInterval",
				R.string.default_updateInterval)) == Long.MAX_VALUE;
	}

	/**
	 * Manual intervals are never marked missed, so onlyIfMissed requests skip them.
	 */
	private static void markUpdatesMissed(Context context, int appWidgetId) {
		if (!isManualUpdateInterval(context, appWidgetId)) {
			MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "missedUpdateLandscape", "true");
			MeteogramWidgetConfigureActivity.setPref(context, appWidgetId, "missedUpdatePortrait", "true");
		}
	}

	/**
	 * Below Lollipop, the useFirebase setting is forced to "true", but it is only read when
	 * overrideDefaultBehaviour is "true". Otherwise the built-in default decides, with no version
	 * check.
	 */
	static boolean useFirebase(Context context) {
		String overrideDefault = MeteogramWidgetConfigureActivity.getPref(context, Integer.MAX_VALUE, "overrideDefaultBehaviour",
				R.string.default_overrideDefaultBehaviour);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			MeteogramWidgetConfigureActivity.setPref(context, Integer.MAX_VALUE, "useFirebase", "true");
		}
		String useFirebase = MeteogramWidgetConfigureActivity.getPref(context, Integer.MAX_VALUE, "useFirebase",
				R.string.default_useFirebase);
		return overrideDefault.equals("true") ? useFirebase.equals("true") : context.getString(R.string.default_useFirebase).equals("true");
	}

	static boolean useAllowWhileIdle(Context context) {
		String overrideDefault = MeteogramWidgetConfigureActivity.getPref(context, Integer.MAX_VALUE, "overrideDefaultBehaviour",
				R.string.default_overrideDefaultBehaviour);
		String useAllowWhileIdle = MeteogramWidgetConfigureActivity.getPref(context, Integer.MAX_VALUE, "useAllowWhileIdle",
				R.string.default_useAllowWhileIdle);
		return overrideDefault.equals("true") ? useAllowWhileIdle.equals("true")
				: context.getString(R.string.default_useAllowWhileIdle).equals("true") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * Shift buttons are active when either shiftStart or shiftEnd is "true".
	 */
	private static boolean hasShiftEnabled(Context context, int appWidgetId) {
		String shiftStart = MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "shiftStart", R.string.default_shiftStart);
		String shiftEnd = MeteogramWidgetConfigureActivity.getPref(context, appWidgetId, "shiftEnd", R.string.default_shiftEnd);
		return shiftStart.equals("true") || shiftEnd.equals("true");
	}

	static boolean useWindowMethod(Context context) {
		String overrideDefault = MeteogramWidgetConfigureActivity.getPref(context, Integer.MAX_VALUE, "overrideDefaultBehaviour",
				R.string.default_overrideDefaultBehaviour);
		String useWindowMethod = MeteogramWidgetConfigureActivity.getPref(context, Integer.MAX_VALUE, "useWindowMethod",
				R.string.default_useWindowMethod);
		return overrideDefault.equals("true") ? useWindowMethod.equals("true")
				: context.getString(R.string.default_useWindowMethod).equals("true") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

}
