/*
 * Builds the list row for one native ad from the library's own layout. It fills the headline and
 * button text, applies the ad's colours, and shows the icon or image once it is loaded, or a
 * spinner placeholder until then. It also wires the button to an AdClickListener. A clicked ad
 * produces a collapsed, hidden row instead. NativeAdLoader calls render each time AdAdapter draws
 * an ad row, and NativeAd's image callback triggers the redraw that swaps the placeholder for the
 * asset.
 */
package com.a.a.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbezo.AdManager;
import com.renbezo.R;
import com.renbezo.network.AdEvent;

import java.util.regex.Pattern;

/**
 * The static inflater, ids, colour pattern, animation and sizes are set by setUp, which must run before
 * render. Each call inflates a fresh view and ignores the passed view.
 */
public class NativeAdRenderer {

    private static Context context;
    private static int layoutResId;
    private static int imageViewId;
    private static int titleViewId;
    private static int ctaButtonId;
    private static int containerViewId;
    /**
     * Shared static that is overwritten on every render; each call uses it only for its own row.
     */
    private static RelativeLayout container = null;
    private static Pattern colorPattern;
    private static AlphaAnimation fadeAnimation;
    private static int adWidth;
    private static int adHeight;
    private static LayoutInflater inflater;

    private static NativeAdRenderer instance = new NativeAdRenderer();
    public static NativeAdRenderer getInstance() {
        return instance;
    }

    /**
     * Sets the statics that render needs: the library's own row layout and its views, the colour
     * pattern for #RRGGBB and #AARRGGBB, the fade-in and the size of the image's placeholder.
     */
    static void setUp(Context context) {
        NativeAdRenderer.context = context;
        inflater = LayoutInflater.from(context);
        layoutResId = R.layout.renbezo_native_ad;
        containerViewId = R.id.renbezo_ad_container;
        titleViewId = R.id.renbezo_ad_title;
        imageViewId = R.id.renbezo_ad_image;
        ctaButtonId = R.id.renbezo_ad_cta;
        colorPattern = Pattern.compile("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
        fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
        // A half-second fade from transparent to opaque; one instance is shared by all rows.
        fadeAnimation.setDuration(500);
        // Width and height are the same square size, used for the placeholder box.
        adWidth = adHeight = context.getResources().getDimensionPixelSize(R.dimen.renbezo_ad_image_size);
    }

    public static View render(View view, NativeAd ad) {
        View v = inflater.inflate(layoutResId, null);

        if (ad.isClicked()) {
            // A one-pixel height together with GONE hides the row while it stays in the list, so
            // positions and counts do not shift after a click.
            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
            v.setVisibility(View.GONE);
        } else {
            container = v.findViewById(containerViewId);

            Button cta = null;
            try {
                TextView tv = v.findViewById(titleViewId);
                tv.setText(ad.getHeadline());

                ImageView iv = v.findViewById(imageViewId);

                cta = v.findViewById(ctaButtonId);
                String ctaText = ad.getCtaText();
                // Button text is used only when it is 1 to 30 characters long; a 31-character
                // label, for example, is dropped and the layout's default text stays.
                if (ctaText != null && ctaText.length() <= 30 && ctaText.length() >= 1) {
                    cta.setText(ctaText);
                }

                // Each color is applied only when it matches colorPattern; otherwise the layout's own color
                // stays.
                if (isValidColor(ad.getHeaderTextColor())) {
                    tv.setTextColor(Color.parseColor(ad.getHeaderTextColor()));
                }

                if (isValidColor(ad.getCtaColor())) {
                    cta.setBackgroundColor(Color.parseColor(ad.getCtaColor()));
                }

                if (isValidColor(ad.getCtaTextColor())) {
                    cta.setTextColor(Color.parseColor(ad.getCtaTextColor()));
                }

                GradientDrawable shape = new GradientDrawable();

                // With both colours the box is filled and gets a 2-pixel border; with one, only
                // that part is set; with neither, the container keeps the layout's background.
                if (isValidColor(ad.getBackgroundColor())
                        && isValidColor(ad.getBorderColor())) {
                    shape.setColor(Color.parseColor(ad.getBackgroundColor()));
                    shape.setStroke(2, Color.parseColor(ad.getBorderColor()));
                    container.setBackgroundDrawable(shape);
                } else if (isValidColor(ad.getBorderColor())) {
                    shape.setStroke(2, Color.parseColor(ad.getBorderColor()));
                    container.setBackgroundDrawable(shape);
                } else if (isValidColor(ad.getBackgroundColor())) {
                    shape.setColor(Color.parseColor(ad.getBackgroundColor()));
                    container.setBackgroundDrawable(shape);
                }

                Bitmap resource = null;
                boolean assetReady = false;

                // An icon with positive width and height takes precedence over the image. If
                // neither has positive sizes, assetReady stays false and the placeholder is shown.
                if (ad.getIconHeight() > 0 && ad.getIconWidth() > 0) {
                    assetReady = ad.isIconReady();
                    resource = ad.getIcon();
                } else if (ad.getImageHeight() > 0 && ad.getImageWidth() > 0) {
                    assetReady = ad.isImageReady();
                    resource = ad.getImage();
                }

                if (assetReady) {

                    iv.setImageBitmap(resource);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);

                    // The image fades in only on the first render with the asset, because
                    // markDisappeared is set right after, so later redraws of the same ad do not
                    // fade.
                    if (!ad.hasDisappeared()) {
                        iv.startAnimation(fadeAnimation);
                        ad.markDisappeared();
                    }

                } else {

                    // The whole row fades in unless the ad reports it has appeared.
                    if (!ad.hasAppeared()) {
                        v.startAnimation(fadeAnimation);
                    }

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);

                    // The spinner is centred in a box the size of the image and added as the
                    // container's first child, taking the image's place.
                    RelativeLayout placeHolderLayout = new RelativeLayout(context);
                    placeHolderLayout.setLayoutParams(layoutParams);

                    RelativeLayout.LayoutParams placeHolderParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    placeHolderParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    ProgressBar placeHolder = new ProgressBar(context);
                    placeHolder.setLayoutParams(placeHolderParams);
                    placeHolder.setIndeterminate(true);

                    // Changing layoutParams after setLayoutParams still takes effect, because
                    // placeHolderLayout holds the same object.
                    layoutParams.height = adHeight;
                    layoutParams.width = adWidth;
                    placeHolderLayout.addView(placeHolder);
                    container.addView(placeHolderLayout, 0);
                }

            } catch (Exception ex) {
                // Any failure while filling the row is reported as a load failure, but the partly
                // filled view is still returned and still gets its click handler.
                AdManager.dispatchEvent(AdEvent.adDidFailToLoad, "Could not render an ad.", null, null);
            }

            if (v != null) {
                // The row itself gets no click listener; only the button opens the destination.
                v.setOnClickListener(null);
            }

            attachClickListener(v, ad, cta);

        }

        return v;
    }

    private static void attachClickListener(View view, NativeAd ad, Button cta) {
        // No listener is attached when the destination URL is null or the lookup failed before cta
        // was assigned.
        if (ad.getDestinationUrl() != null && cta != null) {
            cta.setOnClickListener(new AdClickListener(ad));
        }
    }

    private static boolean isValidColor(String color) {
        // matches requires the whole string, so "#FF0000" passes while "FF0000" or "#F00" does
        // not. A null colour throws here, and render's catch reports it.
        return colorPattern.matcher(color).matches();
    }
}
