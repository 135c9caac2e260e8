/*
 * Keeps the day or night theme choice as an index in preferences and maps it to the matching full
 * and no-title style resources; every getter rereads the stored value, and switchTheme flips it
 * between the two.
 */
package com.bratavik.cmt.util;

import android.content.Context;

import com.bratavik.cmt.R;

public class ThemeManager {
    public static final int THEME_DAY = 0;
    public static final int THEME_NIGHT = 1;
    private static final String KEY_CURRENT_THEME_NUM = "KeyCurrentThemeNum";
    private static ThemeManager mInstance;
    private Context mContext;
    /**
     * Indexed by THEME_DAY (0) and THEME_NIGHT (1), so both arrays must keep that order.
     */
    private int[] mThemes = {
        R.style.Theme_cmt_day, R.style.Theme_cmt_night
    };
    private int[] mNoTitleThemes = {
        R.style.Theme_no_title_day, R.style.Theme_no_title_night
    };

    private ThemeManager(Context context) {
        mContext = context;
    }

    /**
     * The first context passed is kept for the life of the singleton; later contexts are ignored.
     */
    public static ThemeManager getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new ThemeManager(context);
        }
        return mInstance;
    }

    private void setCurrentTheme(int themeNum) {
        PrefUtils.setIntPreferences(mContext, "key_app_config_json", KEY_CURRENT_THEME_NUM, themeNum);
    }

    public int getCurrentTheme() {
        int num = PrefUtils.getIntPreferences(mContext, "key_app_config_json", KEY_CURRENT_THEME_NUM, THEME_DAY);
        // A stored index outside 0..1 would throw ArrayIndexOutOfBoundsException.
        return mThemes[num];
    }

    public int getCurrentThemeType() {
        return PrefUtils.getIntPreferences(mContext, "key_app_config_json", KEY_CURRENT_THEME_NUM, THEME_DAY);
    }

    public int getCurrentNoTitleTheme() {
        int num = PrefUtils.getIntPreferences(mContext, "key_app_config_json", KEY_CURRENT_THEME_NUM, THEME_DAY);
        return mNoTitleThemes[num];
    }

    public boolean isDayModel(){
        return (PrefUtils.getIntPreferences(mContext, "key_app_config_json", KEY_CURRENT_THEME_NUM, THEME_DAY) == THEME_DAY);
    }

    /**
     * Any stored value other than THEME_DAY switches to day; the new value is returned.
     */
    public int switchTheme(){
        if(PrefUtils.getIntPreferences(mContext, "key_app_config_json", KEY_CURRENT_THEME_NUM, THEME_DAY) == THEME_DAY) {
            setCurrentTheme(THEME_NIGHT);
            return THEME_NIGHT;
        } else {
            setCurrentTheme(THEME_DAY);
            return THEME_DAY;
        }
    }
}
