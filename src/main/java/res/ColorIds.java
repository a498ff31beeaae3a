/*
 * Gathers the app's colour resource ids under short constant names in res.ColorIds, so other code
 * reaches the R.color entries through this class. Each constant copies one generated id. Some
 * names differ from their resources, for example colorPrimary points at color_primary and
 * iconColor at icon_color.
 */
package res;

import lannero.mscp4e.R;

public final class ColorIds {
    public static final int button_text = R.color.button_text;
    public static final int colorPrimary = R.color.color_primary;
    public static final int colorPrimaryDark = R.color.color_primary_dark;
    public static final int darkGray = R.color.dark_gray;
    public static final int dark_red_collor = R.color.dark_red_collor;
    public static final int drawerArrow = R.color.drawer_arrow;
    public static final int global_background = R.color.global_background;
    public static final int iconColor = R.color.icon_color;
    public static final int icons = R.color.icons;
    public static final int info_text = R.color.info_text;
    public static final int introTitle = R.color.intro_title;
    public static final int midGray = R.color.mid_gray;
    public static final int navItem = R.color.nav_item;
    public static final int navItemColor = R.color.nav_item_color;
    /**
     * navItem, navItemColor and navigationItem point at three separate resources, not at one
     * resource under three names.
     */
    public static final int navigationItem = R.color.navigation_item;
    public static final int primary = R.color.primary;
    public static final int primaryColor = R.color.primary_color;
    public static final int status_bar = R.color.status_bar;
    public static final int tabTint = R.color.tab_tint;
    public static final int white = R.color.white;
    /**
     * white and white_collor likewise point at two distinct colour resources.
     */
    public static final int white_collor = R.color.white_collor;
}
