/*
 * Loads the skin list from a JSON array in the assets file. The file is read fully into memory,
 * decoded as UTF-8, and one SkinDetail is built per element in array order. Any failure is printed
 * and returns the skins parsed before it, so callers get a list that may be empty but is not null.
 */
package com.norvezo.chiji.manager;

import android.content.Context;

import com.norvezo.chiji.bean.SkinDetail;
import com.norvezo.chiji.utils.IOUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the skin list shipped in the app's assets.
 */
public class DataManager {
	private static final String SKINS_FILE = "skins.json";

	public static List<SkinDetail> readSkinDetails(Context context) {
		List<SkinDetail> skins = new ArrayList<SkinDetail>();
		InputStream ips = null;
		try {
			ips = context.getAssets().open(SKINS_FILE);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// read returns -1 only at end of stream, so the loop copies every chunk of up to 2048
			// bytes.
			byte[] bytes = new byte[2048];
			int hasRead = 0;
			while ((hasRead = ips.read(bytes)) != -1) {
				bos.write(bytes, 0, hasRead);
			}
			JSONArray array = new JSONArray(bos.toString("UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				// Only zipUrl may be absent, since it uses optString; any other missing or
				// mistyped key throws and ends the loop.
				skins.add(new SkinDetail(item.getLong("skinId"), item.getString("skinName"),
						item.getString("authorName"), item.getLong("size"),
						item.optString("zipUrl"), item.getString("imageUrl")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// ips stays null if open failed, which closeQuietly accepts, so the stream is closed
			// on every path.
			IOUtils.closeQuietly(ips);
		}
		return skins;
	}
}
