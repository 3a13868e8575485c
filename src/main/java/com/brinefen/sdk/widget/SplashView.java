/*
 * Builds a full-screen splash. It inflates a landscape or portrait layout chosen by resource name
 * and fills its iv_splash image from a matching asset. The string resource YOFI_SPLASH_TYPE picks
 * the image scaling and background colour. All of this happens in the constructor, so the view is
 * complete once created.
 */
package com.brinefen.sdk.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brinefen.sdk.utils.ResUtils;

import java.io.InputStream;

public class SplashView extends RelativeLayout {
    private ImageView imageView;
    private Context context;
    private LinearLayout linearLayout;
    private LayoutParams layoutParams;
    private boolean isLandScape;
    private AssetManager assetManager;
    private View view;

    public SplashView(Context context, boolean isLandScape) {
        super(context);
        this.context = context;
        this.isLandScape = isLandScape;
        initView();
    }

    private void initView() {
        linearLayout = createLinear();
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (isLandScape) {
            // The layout is inflated without a parent, so its own root parameters are dropped;
            // layoutParams supplies MATCH_PARENT when it is added below.
            view = LayoutInflater.from(getContext()).inflate(ResUtils.getId(context, "yofi_splash_layout_land", "layout"), null);
        } else {
            view = LayoutInflater.from(getContext()).inflate(ResUtils.getId(context, "yofi_splash_layout_port", "layout"), null);
        }
        imageView = view.findViewById(getResources().getIdentifier("iv_splash", "id", context.getPackageName()));
        assetManager = context.getAssets();
        // try-with-resources closes the stream. A missing or unreadable asset is ignored, and the
        // image keeps whatever the layout set.
        try (InputStream in = assetManager.open(isLandScape ? "splash_image/splash_land.png" : "splash_image/splash.png")) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
        }

        String splashstyle;
        try {
            // getIdentifier returns 0 when the string is absent, getString then throws, and the
            // style falls back to "default".
            splashstyle = context.getResources().getString(context.getResources().getIdentifier("YOFI_SPLASH_TYPE", "string", context.getPackageName()));
        } catch (Exception e) {
            splashstyle = "default";
        }
        // "centerlogo" shows the whole image centred on white. Any other value stretches the image
        // to fill the view on black, ignoring its aspect ratio.
        if (splashstyle.equals("centerlogo")) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            linearLayout.setBackgroundColor(Color.rgb(255, 255, 255));
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            linearLayout.setBackgroundColor(Color.rgb(0, 0, 0));
        }

        linearLayout.addView(view, layoutParams);
        addView(linearLayout);
    }

    private LinearLayout createLinear() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayout;
    }

}
