// Stand-in for the R class the androidx lifecycle-viewmodel AAR gets at app build (the build unpacks classes.jar only): the id its code reads.
package androidx.lifecycle.viewmodel;

public final class R {
    public static final class id {
        public static final int view_tree_view_model_store_owner = com.yofijoy.zhetian.juhe.android.formal.R.id.view_tree_view_model_store_owner;
    }
}
