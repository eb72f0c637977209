/*
 * Resolves ids by name in the calling context's own package. getIdentifier returns 0 when no
 * resource matches.
 */
package com.belratix.newssdk.tools;

import android.content.Context;

public class ResourceUtils {

	/** Looks a resource id up by type and name in the running app's package. */
	public static int getResourceId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
