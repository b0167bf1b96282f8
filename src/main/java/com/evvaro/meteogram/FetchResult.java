/*
 * Carries one fetch's outcome back from MeteogramFetchTask: status flags, the last-modified time
 * and a new WeatherData.
 */
package com.evvaro.meteogram;

import model.WeatherData;

public final class FetchResult {

	public boolean hasUpdate = false;
	public boolean serverOverload = false;
	public boolean cached = false;
	public String lastUpdated;
	public final WeatherData data;

	public FetchResult() {
		this.data = new WeatherData();
	}

}
