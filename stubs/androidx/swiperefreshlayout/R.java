// Stand-in for the R class the androidx swiperefreshlayout AAR gets at app build (the build unpacks classes.jar only): the styleable its spinner reads.
package androidx.swiperefreshlayout;

public final class R {
    public static final class styleable {
        public static final int[] SwipeRefreshLayout = com.yofijoy.zhetian.juhe.android.formal.R.styleable.SwipeRefreshLayout;
        public static final int SwipeRefreshLayout_swipeRefreshLayoutProgressSpinnerBackgroundColor =
                com.yofijoy.zhetian.juhe.android.formal.R.styleable.SwipeRefreshLayout_swipeRefreshLayoutProgressSpinnerBackgroundColor;
    }
}
