// Stand-in for the R class the Glide AAR gets at app build (the build unpacks classes.jar only): the view tag id its targets read.
package com.bumptech.glide;

public final class R {
    public static final class id {
        public static final int glide_custom_view_target_tag = com.yofijoy.zhetian.juhe.android.formal.R.id.glide_custom_view_target_tag;
    }
}
