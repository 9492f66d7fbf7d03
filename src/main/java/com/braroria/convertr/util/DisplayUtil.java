/*
 * Converts density-independent pixels to whole pixels for the context's display, truncating: 3 dp
 * at density 1.5 gives 4.
 */
package com.braroria.convertr.util;

import android.content.Context;
import android.util.TypedValue;

public final class DisplayUtil {
	
	public static int getPixelHeightFromDip(Context ctx, int dip) {
		
		Float px = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dip, ctx.getResources().getDisplayMetrics());
		
		return px.intValue();
	}
}
