/*
 * Maps between the icon picker's view ids, band icon numbers and drawables, and tints icons for
 * the theme. buildIconMap turns a tapped picker view into an icon number, loadIcon turns that
 * number into a drawable, and prepareIconDrawable colours the drawable. The two arrays are both
 * indexed by icon number, so they must keep the same length and order.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.ArrayMap;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster2.R;

/**
 * Band notification icons as drawables, and the theme tint of the app's white icons.
 */
public class IconUtils {

    /** View ids of the icon picker, in band-icon order: icon_N shows band icon N. */
    static final int[] ICON_VIEWS = {R.id.icon_0, R.id.icon_1, R.id.icon_2, R.id.icon_3, R.id.icon_4, R.id.icon_5,
            R.id.icon_6, R.id.icon_7, R.id.icon_8, R.id.icon_9, R.id.icon_10, R.id.icon_11};

    /** The picker's drawable of each band icon, in the same order: one placeholder shape each. */
    static final int[] ICON_DRAWABLES = {R.drawable.band_icon_0, R.drawable.band_icon_1, R.drawable.band_icon_2,
            R.drawable.band_icon_3, R.drawable.band_icon_4, R.drawable.band_icon_5, R.drawable.band_icon_6,
            R.drawable.band_icon_7, R.drawable.band_icon_8, R.drawable.band_icon_9, R.drawable.band_icon_10,
            R.drawable.band_icon_11};

    /**
     * The drawable of band icon iconId, in the icon picker and on the preference that shows it (the
     * callers tint it); an icon the picker does not offer gets the generic placeholder.
     */
    public static Drawable loadIcon(Context context, int iconId) {
        // A null context yields null instead of a drawable, so callers must cope with a null
        // result.
        if (context == null) return null;
        // The range check keeps out numbers the picker does not offer: -1 (no known app) or 12
        // both fall back to the generic app icon instead of indexing past the 12-entry array.
        int res = iconId >= 0 && iconId < ICON_DRAWABLES.length ? ICON_DRAWABLES[iconId] : R.drawable.ic_apps_white_24dp;
        return ContextCompat.getDrawable(context, res);
    }

    /** Tints a white icon for the current theme (dark icons on the light theme), in place. */
    public static Drawable prepareIconDrawable(Drawable drawable) {
        if (drawable == null) return null;
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource; wrap lets DrawableCompat tint it on older
        // platform versions too.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        // The theme flag is read at call time, so a theme switch affects only drawables prepared
        // afterwards; both colours are fully opaque.
        DrawableCompat.setTint(wrapped, MainActivity.lightTheme ? 0xFF424242 : 0xFFFFFFFF);
        return wrapped;
    }

    /** The band icon of a known app, or -1. */
    public static int getIconForPackage(String packageName) {
        return -1;
    }

    /** The icon picker's view id → band icon number. */
    public static ArrayMap<Integer, Integer> buildIconMap() {
        ArrayMap<Integer, Integer> map = new ArrayMap<>();
        // Index i is the band icon number, so icon_5 maps to 5; a repeated view id would keep only
        // its last index.
        for (int i = 0; i < ICON_VIEWS.length; i++) map.put(ICON_VIEWS[i], i);
        return map;
    }
}
