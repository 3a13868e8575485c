// Stand-in for the R class the androidx lifecycle-runtime AAR gets at app build (the build unpacks classes.jar only): the id its code reads.
package androidx.lifecycle.runtime;

public final class R {
    public static final class id {
        public static final int view_tree_lifecycle_owner = com.yofijoy.zhetian.juhe.android.formal.R.id.view_tree_lifecycle_owner;
    }
}
