/*
 * Applies and switches the app theme. Value 1 selects Training, 2 selects Production, and any
 * other value leaves the activity's theme unchanged. Switching saves the choice, then finishes and
 * restarts the same activity so that the saved theme is applied when it is created again.
 */
package com.alrevel.utilites;

import android.app.Activity;
import android.content.Intent;

import com.alrevel.R;

public class ThemeUtils {

    private static final String TAG = "ThemeUtils";

    /**
     * setTheme only affects views inflated afterwards, so this must run before the activity sets
     * its content.
     */
    public static void setThemeOnActivityCreate(Activity activity,int themeValue){
        switch (themeValue) {
            case 1:
                activity.setTheme(R.style.Training);
                break;
            case 2:
                activity.setTheme(R.style.Production);
                break;
        }
    }

    public static void changeToTheme(Activity activity,int chosenTheme){
        PreferenceUtils.getInstance(activity).saveAppTheme(chosenTheme);
        activity.finish();
        // Zero animation ids make the restart look like an in-place refresh.
        activity.overridePendingTransition(0, 0);
        activity.startActivity(new Intent(activity,activity.getClass()));
        Log.d(TAG, "new theme = "+chosenTheme);
    }
}
