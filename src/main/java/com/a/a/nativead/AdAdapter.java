/*
 * Wraps the host's list content and interleaves native ad rows, delegating counts, row types and
 * view creation to the NativeAdLoader singleton.
 */
package com.a.a.nativead;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class AdAdapter extends BaseAdapter {

    private static AdAdapter instance = new AdAdapter();
    private NativeAdLoader manager = NativeAdLoader.getInstance();

    public static AdAdapter getInstance() {
        return instance;
    }

    @Override
    public int getCount() {
        return manager.getTotalCount();
    }

    @Override
    public Object getItem(int i) {
        return 0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // Whether a row is an ad slot depends only on its position; getView still falls back to
        // content when no ad can be bound to the slot yet.
        return manager.shouldShowAd(i)
                ? ViewType.NATIVE.code
                : ViewType.CONTENT.code;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The && order runs prepareAd only for ad slots, and it may bind a queued ad to this
        // position as a side effect.
        return getItemViewType(i) == ViewType.NATIVE.code
                && manager.prepareAd(i)
                    ? manager.getNativeAdView(i, view, viewGroup, NativeAdRenderer.getInstance())
                    : manager.getContentView(i, view, viewGroup);
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two ViewType codes, so recycled ad and content views are kept apart.
        return 2;
    }
}
