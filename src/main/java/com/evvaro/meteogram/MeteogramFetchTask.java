/*
 * Downloads one widget's chart image over HTTP and saves it, returning a FetchResult whose
 * WeatherData carries either the server's header values or an error message built by
 * buildErrorMessage. call() runs in fixed stages: build the parameters, check connectivity, send a
 * GET or a POST, read the metadata headers, decode the bitmap, verify it, bump the usage counters
 * and save. Between stages it marks the session state and pushes stage messages to the widget
 * through SettingsHelper.sendMessage. The constructor installs the HTTP response cache first.
 */
package com.evvaro.meteogram;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

/**
 * Fetches one widget's image, saves it and reports status. Every failure returns early with its
 * message in data.payload instead of throwing.
 */
public final class MeteogramFetchTask implements Callable<FetchResult> {

	public final LocaleContextWrapper appContext;
	
	public final int widgetId;
	public final String url;
	public final WidgetUpdateSession request;
	public final WidgetLayout widgetIds;
	public final String units;
	
	/**
	 * request must be non-null: its widgetRenderer and widgetName are copied here as widgetIds and
	 * units, and both are passed along with every stage message.
	 */
	public MeteogramFetchTask(MyApplication context, int widgetId, String url, WidgetUpdateSession request) {
		this.appContext = LocaleContextWrapper.wrapContext(context);
		this.widgetId = widgetId;
		this.url = url;
		this.request = request;
		this.widgetIds = request.widgetRenderer;
		this.units = request.widgetName;
		MeteogramUtils.installHttpResponseCache(context);
	}

	@Override
	public FetchResult call() {
		final int widgetId = this.widgetId;
		var result = new FetchResult();
		var d = result.data;
		LocaleContextWrapper appContext = this.appContext;
		WidgetUpdateSession request = this.request;

		// The returned array holds the query string, the extras header value and the POST body at
		// indexes 0, 1 and 2.
		String[] req = MeteogramUtils.buildRequestParamsFor(appContext, request);

		String qs = req[0];
		String extras = req[1];
		String body = req[2];

		// A body over the size limit switches to a POST that carries the body and leaves the URL
		// bare; otherwise the query string is appended to the URL and sent as a GET.
		boolean modifyingUrl = MeteogramUtils.exceedsSizeLimit(body);
		String requestUrl = modifyingUrl ? url : url + qs;

		if (!SettingsHelper.isNetworkConnected(appContext)) {
			d.payload = buildErrorMessage(appContext, appContext.getString(R.string.failed_to_reach_server));
			return result;
		}

		AppWidgetManager awm = AppWidgetManager.getInstance(appContext);

		SettingsHelper.sendMessage(appContext, appContext.getString(R.string.stage_fetch_preparing), widgetId, awm, 0, "", widgetIds, units);

		// An empty detail makes buildErrorMessage return only the generic problem text, with no
		// parentheses.
		if (!SettingsHelper.isUnmeteredNetworkAllowed(appContext, SettingsHelper.getConnectivityManager(appContext))) {
			d.payload = buildErrorMessage(appContext, "");
			return result;
		}

		request.markState("fetch");
		SettingsHelper.sendMessage(appContext, appContext.getString(R.string.stage_fetch_complete), this.widgetId, awm, 0, "", widgetIds, units);
		Pattern sanitized = MeteogramUtils.numberPattern;

		String compressionSizeBefore;
		String compressionSizeAfter;
		String compressionPercentage;
		String chartWidth;
		String chartHeight;
		String deviceId;
		InputStream stream;
		try {

			URL obj = new URL(requestUrl);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			// Ten seconds to connect and fifteen to read; when either runs out, a
			// SocketTimeoutException is thrown and handled below.
			con.setConnectTimeout(10000);
			con.setReadTimeout(15000);

			// Only the GET path sends the extras header.
			if (!modifyingUrl) {
				con.setRequestProperty("X-Meteogram-Extras", extras);
			}

			if (modifyingUrl) {
				con.setDoOutput(true);
				con.setDoInput(true);
				con.setRequestProperty("Content-Type", "text/plain");
				con.setRequestProperty("Accept", "text/plain");
				con.setRequestMethod("POST");
				// The body must be written before getResponseCode, because that call sends the
				// request and reads the reply.
				OutputStream os = con.getOutputStream();
				OutputStreamWriter osw = new OutputStreamWriter(os);
				osw.write(body);
				osw.flush();
				osw.close();
			}

			// Get the http status code
			int responseCode = con.getResponseCode();
			
			// Any status other than 200 ends here. A meteogram-problem-source header takes
			// precedence over the status code; otherwise 414, 429, 502 and 503 each get their own
			// text and every other code gets the default. So a 429 without that header yields
			// httpResponseProblem_429.
			if (responseCode != 200) {
				// there was an error
				String serverOverload = con.getHeaderField("meteogram-serverOverload");
				String httpResponseProblemSource = con.getHeaderField("meteogram-problem-source");
				d.payload = buildErrorMessage(appContext,
						httpResponseProblemSource != null ?
						appContext.getString(R.string.httpResponseProblemSourceError) + " " + httpResponseProblemSource :
						responseCode == 414 ? appContext.getString(R.string.httpResponseProblem_414) :
						responseCode == 429 ? appContext.getString(R.string.httpResponseProblem_429) :
						responseCode == 502 ? appContext.getString(R.string.failed_to_get_bitmap_from_server_exception) :
						responseCode == 503 ? appContext.getString(R.string.httpResponseProblem_503) :
						appContext.getString(R.string.httpResponseProblem_default));
				// Only the exact header value "true" sets serverOverload.
				result.serverOverload = serverOverload != null && serverOverload.equals("true");
				return result;
			}

			// get info from HTTP headers:

			// The current temperature at the location.
			String temperature = con.getHeaderField("meteogram-temperature");
			// A missing temperature header is stored as the text "undefined", not null.
			d.temperature = temperature == null ? "undefined" : temperature;
		
			// The chart header.
			String chartHeader = con.getHeaderField("meteogram-header");
			// HttpURLConnection exposes header bytes as ISO-8859-1 characters; re-encoding them
			// and decoding as UTF-8 restores the text. For example, the UTF-8 bytes C3 A9 arrive
			// as "Ã©" and become "é".
			if (chartHeader != null)
				chartHeader = new String(chartHeader.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			d.header = chartHeader;

			String alerts = con.getHeaderField("meteogram-alerts");
			if (alerts != null)
				alerts = new String(alerts.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			d.alerts = alerts;
			// setAlerts receives the alerts even when they are null, and its result becomes
			// result.cached.
			result.cached = MeteogramUtils.setAlerts(appContext, widgetId, alerts);

			String fullAddress = con.getHeaderField("meteogram-location");
			// Location and message are set only when their headers are present; otherwise those
			// fields keep the WeatherData defaults.
			if (fullAddress != null)
				d.location = MeteogramUtils.urlDecode(fullAddress);

			// a message to be displayed in the app
			String message = con.getHeaderField("meteogram-message");
			if (message != null)
				d.payload = MeteogramUtils.urlDecode(message);

			compressionSizeBefore = con.getHeaderField("meteogram-compressionSizeBefore");
			compressionSizeAfter = con.getHeaderField("meteogram-compressionSizeAfter");
			// With no percentage header this becomes the text "null%".
			compressionPercentage = con.getHeaderField("meteogram-compressionPercentage") + "%";
			chartWidth = con.getHeaderField("meteogram-chartWidth");
			chartHeight = con.getHeaderField("meteogram-chartHeight");
			deviceId = con.getHeaderField("meteogram-deviceId");
			String cloudFlareCacheStatus = con.getHeaderField("cf-cache-status");
			String cloudFlareCacheControl = con.getHeaderField("cache-control");

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", LocaleContextWrapper.getCurrentLocale(appContext));
			// getLastModified returns 0 when there is no Last-Modified header, which formats as
			// the epoch in the device's time zone.
			result.lastUpdated = sdf.format(new Date(con.getLastModified()));

			if (SettingsHelper.getBooleanPreference(appContext, "bufferedInputStream")) {
				// The preference is in kibibytes, so a value of "8" gives an 8192-byte buffer; a
				// non-numeric value throws and lands in the generic catch below.
				int buffer = 1024 * Integer.parseInt(SettingsHelper.getBufferedStreamSize(appContext));
				stream = new BufferedInputStream(con.getInputStream(), buffer);
			} else {
				stream = con.getInputStream();
			}

		} catch (SocketTimeoutException e) {
			// 1. Having a bad internet connection.
			// 2. Trying to download a large file over a slow connection.
			d.payload = buildErrorMessage(appContext, appContext.getString(R.string.failed_to_reach_location_server));
			return result;
		} catch (UnknownHostException e) {
			d.payload = buildErrorMessage(appContext, appContext.getString(R.string.failed_to_reach_server));
			return result;
		} catch (ProtocolException e) {
			d.payload = buildErrorMessage(appContext, appContext.getString(R.string.failed_to_reach_location_server));
			return result;
		} catch (FileNotFoundException e) {
			d.payload = buildErrorMessage(appContext, appContext.getString(R.string.failed_to_get_bitmap_from_server_exception));
			return result;
		} catch (SSLException e) {
			d.payload = buildErrorMessage(appContext, appContext.getString(R.string.httpResponseProblem_default));
			return result;
		} catch (Exception e) {
			// Every other failure in the connection block lands here, including a failed response
			// code read or a bad buffer size. The specific catches above must stay before this one
			// for the code to compile.
			d.payload = buildErrorMessage(appContext, appContext.getString(R.string.failed_to_get_bitmap_from_server_exception));
			return result;
		}

		request.markState("decode");
		SettingsHelper.sendMessage(appContext, appContext.getString(R.string.stage_decode_bitmap), this.widgetId, awm, 0, "", widgetIds, units);

		Bitmap bitmap;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Turning inScaled off keeps the pixels at the size the server sent, with no density
			// scaling, and the size check below relies on that.
			options.inScaled = false;
			bitmap = BitmapFactory.decodeStream(stream, null, options);
		} catch (Exception e) {
			d.payload = buildErrorMessage(appContext, appContext.getString(R.string.httpResponseProblem_default));
			return result;
		} finally {
			// The stream is closed whether decoding succeeds or throws.
			try {
				stream.close();
			} catch (IOException ignored) {}
		}

		// decodeStream returns null rather than throwing when it cannot decode the data.
		if (bitmap == null) {
			d.payload = buildErrorMessage(appContext, appContext.getString(R.string.httpResponseProblem_default));
			return result;
		}

		// check we got the size the server said it sent.
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		// This check runs only when both size headers arrived; for example, headers of 800 and 400
		// against an 800 by 399 bitmap fail it.
		if (chartWidth != null && chartHeight != null) {
			if (bitmapWidth != Integer.parseInt(chartWidth) || bitmapHeight != Integer.parseInt(chartHeight)) {
				d.payload = buildErrorMessage(appContext, appContext.getString(R.string.httpResponseProblem_default));
				return result;
			}
		}

		// The deviceId sent by the server must match this device.
		if (deviceId != null && !deviceId.equals(Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID))) {
			d.payload = buildErrorMessage(appContext, appContext.getString(R.string.httpResponseProblem_default));
			return result;
		}

		SettingsHelper.sendMessage(appContext, appContext.getString(R.string.stage_process_bitmap), this.widgetId, awm, 0, "", widgetIds, units);

		String compressionOverWiFi = SettingsHelper.getStringPreference(appContext, widgetId, "compressionOverWiFi", R.string.default_compressionOverWiFi);
		String dataSaving = SettingsHelper.getStringPreference(appContext, widgetId, "dataSaving", R.string.default_dataSaving);
		String makeCompressionStatsVisible = SettingsHelper.getStringPreference(appContext, widgetId, "compressionStats", R.string.default_compressionStats);

		// Both counters are stored under id Integer.MAX_VALUE rather than widgetId. Each is read,
		// parsed, incremented and written back, so "41" becomes "42". They rise for every decoded
		// and verified image, even if the save below fails.
		String countStr = SettingsHelper.getStringPreference(appContext, Integer.MAX_VALUE, "countForDataUsage", R.string.default_countForDataUsage);
		int count = Integer.parseInt(countStr) + 1;
		countStr = String.valueOf(count);
		SettingsHelper.putPreferenceString(Integer.MAX_VALUE, appContext, "countForDataUsage", countStr);

		String updateCountStr = SettingsHelper.getStringPreference(appContext, Integer.MAX_VALUE, "updateCount", R.string.default_updateCount);
		int updateCount = Integer.parseInt(updateCountStr) + 1;
		updateCountStr = String.valueOf(updateCount);
		SettingsHelper.putPreferenceString(Integer.MAX_VALUE, appContext, "updateCount", updateCountStr);

		boolean canUpdate = SettingsHelper.saveBitmap(appContext, widgetId, bitmap, widgetIds);
		// Stats appear only when the preference is "true" and both size headers are non-empty. The
		// text is the before size, an arrow and the after size, then the percentage in parentheses
		// on a new line.
		if (makeCompressionStatsVisible.equals("true")) {
			if (compressionSizeBefore != null && !compressionSizeBefore.isEmpty()) {
				if (compressionSizeAfter != null && !compressionSizeAfter.isEmpty()) {
					// When stats are shown, this text replaces any server message stored in payload
					// earlier.
					d.payload = compressionSizeBefore + "  \u21E8  " + compressionSizeAfter + "\n(" + compressionPercentage + ")";
				}
			}
		}

		// The bitmap is recycled only after saveBitmap has used the pixels; the save's return
		// value becomes hasUpdate.
		bitmap.recycle();
		result.hasUpdate = canUpdate;
		return result;
	}

	public String buildErrorMessage(Context context, String errorDetails) {
		// Marks the missed updates and wraps the details in parentheses after the generic error text.
		int widgetId = this.widgetId;
		// The missed-update flags for both orientations are set only while an update interval is
		// enabled. Every early error return in call() passes through here, so each such failure
		// sets them.
		if (!SettingsHelper.isUpdateIntervalDisabled(context, widgetId)) {
			SettingsHelper.putPreferenceString(widgetId, context, "missedUpdateLandscape", "true");
			SettingsHelper.putPreferenceString(widgetId, context, "missedUpdatePortrait", "true");
		}
		// For example, details "timeout" give the problem text followed by " (timeout)"; empty
		// details add nothing.
		return context.getString(R.string.problem_downloading_meteogram_image) + (errorDetails.isEmpty() ? "" : (" (" + errorDetails + ")"));
	}

}
