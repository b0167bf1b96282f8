/*
 * Builds the request parameter strings for a chart fetch as a Callable, so it can run on an
 * executor. Given a WidgetUpdateSession, it derives them from that session. Without one, the
 * caller must fill the public fields before call(), and they are passed through with two false
 * flags.
 */
package com.evvaro.meteogram;

import android.content.Context;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public final class LocationLoaderTask implements Callable<String[]> {

	public final LocaleContextWrapper appContext;

	public final WidgetUpdateSession request;

	public int startDay;
	public LocationInfo provider;
	public int startHour;
	public int endHour;
	public float zoom;
	public String locationName;
	public String units;
	public String query;
	public JSONObject json;

	public LocationLoaderTask(Context context, WidgetUpdateSession request) {
		appContext = LocaleContextWrapper.wrapContext(context);
		this.request = request;
	}

	@Override
	public String[] call() {
		return request != null ? MeteogramUtils.buildRequestParamsFor(appContext, request) :
				MeteogramUtils.buildRequestParams(appContext, startDay, provider, startHour,
						endHour, zoom, locationName,
						units, query, json, false, false);
	}

}
