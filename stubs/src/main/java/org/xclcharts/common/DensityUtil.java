/*
 * Stand-in for XCL-Charts' org.xclcharts.common.DensityUtil (not served on Maven Central).
 */
package org.xclcharts.common;

import android.content.Context;

public class DensityUtil {
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
