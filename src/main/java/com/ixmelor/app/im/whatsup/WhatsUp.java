/*
 * App-wide helpers: startup, a user-agent string, lazily loaded font faces, and display size and
 * density conversions. init runs Device.init, which does nothing, and then App.init, which
 * initialises RequestManager before SessionManager. Each font getter loads its asset file on its
 * first call and keeps it in a static field, so later calls reuse the same Typeface. The Device
 * helpers read the default display and the resource density.
 */
package com.ixmelor.app.im.whatsup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.WindowManager;

import com.ixmelor.app.im.whatsup.network.SessionManager;
import com.ixmelor.app.im.whatsup.network.requests.RequestManager;

public final class WhatsUp {

    public static void init(Activity activity) {
        WhatsUp.Device.init(activity);
        WhatsUp.App.init(activity);
    }

    public static final class App {
        private static Typeface sinkinFontRegular;
        private static Typeface sinkinFontItalic;
        private static Typeface sinkinFontBold;
        private static Typeface sinkinFontBoldItalic;

        public static void init(Activity activity) {
            RequestManager.init(activity);
            SessionManager.init(activity);
        }

        /**
         * Combines the app name, the fixed version 1.0.3, the Android release and the model. For
         * example, app name "X", release 9 and model "M1" give "X/1.0.3 (X) Android/9 (M1)".
         */
        public static String getUA(Context context) {
            String app = context.getString(R.string.app_name);
            return app + "/1.0.3" +
                    " (" + app + ") Android/" + Build.VERSION.RELEASE +
                    " (" + Build.MODEL + ")";
        }

        /**
         * The asset is loaded only while the field is null, and the first Context passed supplies
         * the AssetManager. The other three font getters follow the same pattern with their own
         * file and field.
         */
        public static Typeface getSinkinFontRegular(Context context) {
            if (sinkinFontRegular == null) {
                sinkinFontRegular = Typeface.createFromAsset(context.getAssets(),
                        "fonts/sinkinsans_regular.otf");
            }
            return sinkinFontRegular;
        }

        public static Typeface getSinkinFontItalic(Context context) {
            if (sinkinFontItalic == null) {
                sinkinFontItalic = Typeface.createFromAsset(context.getAssets(),
                        "fonts/sinkinsans_italic.otf");
            }
            return sinkinFontItalic;
        }

        public static Typeface getSinkinFontBold(Context context) {
            if (sinkinFontBold == null) {
                sinkinFontBold = Typeface.createFromAsset(context.getAssets(),
                        "fonts/sinkinsans_bold.otf");
            }
            return sinkinFontBold;
        }

        public static Typeface getSinkinFontBoldItalic(Context context) {
            if (sinkinFontBoldItalic == null) {
                sinkinFontBoldItalic = Typeface.createFromAsset(context.getAssets(),
                        "fonts/sinkinsans_bold_italic.otf");
            }
            return sinkinFontBoldItalic;
        }
    }

    public static final class Device {

        public static void init(Activity activity) {}

        /**
         * Runtime.maxMemory returns a long count of bytes, which is cast to int here.
         */
        public static int getMaxMemory() {
            return (int) Runtime.getRuntime().maxMemory();
        }

        public static int getCurrentHeight(Activity activity) {
            return getCurrentHeight(activity.getWindowManager());
        }

        /**
         * Height in pixels of the default display. The Activity overload delegates here through
         * the activity's WindowManager, and the width methods mirror this pair.
         */
        public static int getCurrentHeight(WindowManager wm) {
            return wm.getDefaultDisplay().getHeight();
        }

        public static int getCurrentWidth(Activity activity) {
            return getCurrentWidth(activity.getWindowManager());
        }

        public static int getCurrentWidth(WindowManager wm) {
            return wm.getDefaultDisplay().getWidth();
        }

        /**
         * Multiplies by the display density. For example, 10dp at density 2.0 gives 20px, and
         * convertPixelToDp divides, turning 20px back into 10dp.
         */
        public static float convertDpToPixel(float dp, Context context){
            return dp * getDensity(context);
        }

        public static float convertPixelToDp(float px, Context context){
            return px / getDensity(context);
        }

        /**
         * density is the dp-to-pixel scale factor, 1.0 on a 160-dpi baseline screen.
         */
        private static float getDensity(Context context) {
            return context.getResources().getDisplayMetrics().density;
        }
    }
}
