// Stand-in for the R class the androidx activity AAR gets at app build (the build unpacks classes.jar only): the ids its code reads.
package androidx.activity;

public final class R {
    public static final class id {
        public static final int report_drawn = com.yofijoy.zhetian.juhe.android.formal.R.id.report_drawn;
        public static final int view_tree_on_back_pressed_dispatcher_owner = com.yofijoy.zhetian.juhe.android.formal.R.id.view_tree_on_back_pressed_dispatcher_owner;
    }
}
