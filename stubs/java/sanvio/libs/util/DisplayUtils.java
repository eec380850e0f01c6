// Stand-in for the app maker's library sanvio.libs (not served by any registry): util.DisplayUtils.
package sanvio.libs.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size helpers. Layout values are designed for a screen 320 units wide; getScaledValue
 * turns such a value into pixels for the current screen.
 */
public class DisplayUtils {
    /** Width of the design the scaled values refer to. */
    public static final int DESIGN_WIDTH = 320;

    private static float sScale = 0f;

    /** Stores scale = screen width in pixels / DESIGN_WIDTH. */
    public static void calculateScaling(Context context) {
        DisplayMetrics dm = metrics(context);
        sScale = (float) dm.widthPixels / DESIGN_WIDTH;
    }

    /** value multiplied by the stored scale (computed from the system metrics if never set). */
    public static int getScaledValue(int value) {
        if (sScale <= 0f) {
            calculateScaling(null);
        }
        return Math.round(value * sScale);
    }

    public static int dip2px(Context context, float dpValue) {
        float density = metrics(context).density;
        return (int) (dpValue * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    private static DisplayMetrics metrics(Context context) {
        if (context != null && context.getResources() != null) {
            return context.getResources().getDisplayMetrics();
        }
        return Resources.getSystem().getDisplayMetrics();
    }
}
