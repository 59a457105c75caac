package app.core;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

public class ScreenMetrics {


    /**
     * Returns the ratio of the screen height to the screen width.
     *
     * @param context The current context.
     * @return The screen height divided by the screen width
     */

    public static double getScreenRatio(Context context) {
        // Get constants of the length and width of the screen.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // The cast to double avoids integer division. For example, 1920 / 1080.0 gives about 1.78.
        return outMetrics.heightPixels / (double) outMetrics.widthPixels;
    }

    /**
     * Returns the diagonal amount of pixels the screen is composed of
     * ( pythagoras a^2 + b^2 = c^2 )
     *
     * @param context The current context
     * @return The diagonal pixel amount of the user's screen
     */
    public static double getDiagonalPixels(Context context) {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // For example, 1080 by 1920 pixels gives about 2203 pixels.
        return Math.sqrt(Math.pow(outMetrics.widthPixels, 2) + Math.pow(outMetrics.heightPixels, 2));
    }

    /**
     * Returns the width of the device in pixels.
     *
     * @param context The current context
     * @return The width of the user's screen, in pixels
     */
    public static double getScreenWidth(Context context) {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Returns the diagonal length of the screen in inches.
     *
     * @param context The current context
     * @return The diagonal length of the user's screen in inches
     */
    public static double getDiagonalInches(Context context) {

        Activity activity = ((Activity) context);
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);

        double widthPixels = (double) displaymetrics.widthPixels;
        double heightPixels = (double) displaymetrics.heightPixels;

        // This reads the same default display a second time to get the dpi values.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        double pixelsPerInchX = (double) dm.xdpi;
        double pixelsPerInchY = (double) dm.ydpi;

        // Each axis is converted to inches with its own dpi before the two are combined. For
        // example, 1080 px at 400 dpi is 2.7 in and 1920 px at 400 dpi is 4.8 in, which gives
        // about 5.51 in.
        return Math.sqrt(
                Math.pow(widthPixels / pixelsPerInchX, 2) +
                        Math.pow(heightPixels / pixelsPerInchY, 2)
        );
    }
}
