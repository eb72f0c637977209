/*
 * Marks an item as a favourite by storing its id as a key in the private preferences file
 * "belratix_favorite". Only whether the key is present counts, not its value.
 */
package com.belratix.newssdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

/** Favourite items, kept in the app's SharedPreferences. */
public class FavoriteUtils {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("belratix_favorite", Context.MODE_PRIVATE);
	}

	public static boolean isFavorite(Context context, String itemId) {
		return prefs(context).contains(itemId);
	}

	/** action is "add" or "delete". */
	public static void updateFavorite(Context context, String itemId, String action) {
		// Any action other than "add" or "delete", including null, is ignored.
		if ("add".equals(action)) {
			// apply writes to disk in the background but updates the in-memory map at once, so
			// isFavorite sees the change immediately.
			prefs(context).edit().putBoolean(itemId, true).apply();
		} else if ("delete".equals(action)) {
			prefs(context).edit().remove(itemId).apply();
		}
	}
}
