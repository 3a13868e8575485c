// Stand-in for the R class the androidx core AAR gets at app build (the build unpacks classes.jar only): the ids ViewCompat reads when it loads.
package androidx.core;

public final class R {
    public static final class id {
        public static final int accessibility_custom_action_0 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_0;
        public static final int accessibility_custom_action_1 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_1;
        public static final int accessibility_custom_action_2 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_2;
        public static final int accessibility_custom_action_3 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_3;
        public static final int accessibility_custom_action_4 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_4;
        public static final int accessibility_custom_action_5 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_5;
        public static final int accessibility_custom_action_6 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_6;
        public static final int accessibility_custom_action_7 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_7;
        public static final int accessibility_custom_action_8 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_8;
        public static final int accessibility_custom_action_9 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_9;
        public static final int accessibility_custom_action_10 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_10;
        public static final int accessibility_custom_action_11 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_11;
        public static final int accessibility_custom_action_12 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_12;
        public static final int accessibility_custom_action_13 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_13;
        public static final int accessibility_custom_action_14 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_14;
        public static final int accessibility_custom_action_15 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_15;
        public static final int accessibility_custom_action_16 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_16;
        public static final int accessibility_custom_action_17 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_17;
        public static final int accessibility_custom_action_18 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_18;
        public static final int accessibility_custom_action_19 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_19;
        public static final int accessibility_custom_action_20 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_20;
        public static final int accessibility_custom_action_21 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_21;
        public static final int accessibility_custom_action_22 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_22;
        public static final int accessibility_custom_action_23 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_23;
        public static final int accessibility_custom_action_24 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_24;
        public static final int accessibility_custom_action_25 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_25;
        public static final int accessibility_custom_action_26 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_26;
        public static final int accessibility_custom_action_27 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_27;
        public static final int accessibility_custom_action_28 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_28;
        public static final int accessibility_custom_action_29 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_29;
        public static final int accessibility_custom_action_30 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_30;
        public static final int accessibility_custom_action_31 = com.yofijoy.zhetian.juhe.android.formal.R.id.accessibility_custom_action_31;
    }
}
