/*
 * Short constant names for six drawable resource ids, each copied from R.drawable and read through
 * res.IconIds.
 */
package res;

import lannero.mscp4e.R;

public final class IconIds {
    public static final int archive = R.drawable.archive;
    public static final int archiveModeButton = R.drawable.archive_mode_button;
    public static final int edit = R.drawable.edit;
    public static final int inboxModeButton = R.drawable.inbox_mode_button;
    public static final int info_grey = R.drawable.info_grey;
    public static final int logout = R.drawable.logout;
}
