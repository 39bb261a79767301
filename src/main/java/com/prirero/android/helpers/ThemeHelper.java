package com.prirero.android.helpers;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.EventTheme;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.io.InputStream;

import io.reactivex.Single;

/**
 * Colours and images of the app. The container (app) theme and its images ship in assets/theme/.
 */
public class ThemeHelper {

    private static final String TAG = ThemeHelper.class.getSimpleName();
    private static final String THEME_ASSETS = "theme/";
    private static final ThemeHelper instance = new ThemeHelper();

    private EventTheme containerTheme;

    public static ThemeHelper getInstance() {
        return instance;
    }

    /**
     * The container theme, read from assets/theme/theme.json on first use.
     */
    public Single<EventTheme> getContainerTheme() {
        return Single.fromCallable(this::loadContainerTheme);
    }

    /**
     * The active event's theme. No event theme is loaded yet, so the container theme stands in.
     */
    public EventTheme getEventTheme() {
        return loadContainerTheme();
    }

    private synchronized EventTheme loadContainerTheme() {
        if (containerTheme == null) {
            try (InputStream in = PrireRoApplication.getInstance().getAssets().open(THEME_ASSETS + "theme.json")) {
                containerTheme = new EventTheme(ObjectMapperFactory.getObjectMapper().readTree(in));
            } catch (IOException e) {
                throw new IllegalStateException("Unable to read the container theme", e);
            }
        }
        return containerTheme;
    }

    /**
     * The colour of a "#RRGGBB"/"#AARRGGBB" string, or defaultColor for a null, empty or invalid one.
     */
    public int parseColor(String color, int defaultColor) {
        if (color == null || color.isEmpty()) {
            return defaultColor;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    /**
     * Sets the theme image assets/theme/name (".png" added when the name has no extension) as the
     * view's background.
     */
    public void setBackgroundImageFromAsset(String name, View view) {
        String path = THEME_ASSETS + (name.contains(".") ? name : name + ".png");
        try (InputStream in = view.getContext().getAssets().open(path)) {
            view.setBackground(new BitmapDrawable(view.getResources(), BitmapFactory.decodeStream(in)));
        } catch (Exception e) {
            PrireRoLog.w(TAG, "Unable to load theme image " + path, e);
        }
    }
}
