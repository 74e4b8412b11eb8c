/*
 * Loads the JSON in the region.txt asset, parses it with Gson into a Region and caches it in one
 * shared instance. The cache lasts until clear() drops both the region and the instance.
 */
package com.garmenia.abase.utils;

import android.content.Context;
import android.text.TextUtils;

import com.garmenia.abase.bean.region.Region;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RegionUtil {

	private Context context;
	private Region region;

	private static RegionUtil instance = null;

	private RegionUtil(Context context) {
		this.context = context;
	}

	/**
	 * The first caller's context is kept; later calls ignore their argument and get the same
	 * object.
	 */
	public static RegionUtil getInstance(Context context) {
		if (instance == null) {
			instance = new RegionUtil(context);
		}
		return instance;
	}

	public Region getRegion() {
		if (region == null) {
			try (InputStream is = context.getResources().getAssets()
						.open("region.txt")) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int ch = 0;
				while ((ch = is.read()) != -1) {
					bos.write(ch);
				}
				String json = bos.toString();
				// An empty asset returns null without caching, so the next call reads the file
				// again.
				if (TextUtils.isEmpty(json)) {
					return null;
				}
				region = new Gson().fromJson(json, Region.class);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return region;
	}

	public void clear() {
		region = null;
		instance = null;
	}

}
