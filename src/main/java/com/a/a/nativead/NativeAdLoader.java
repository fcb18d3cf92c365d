package com.a.a.nativead;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renbezo.AdManager;
import com.renbezo.network.ActivityHolder;
import com.renbezo.network.AdEvent;
import com.renbezo.network.AdHttpResponse;
import com.renbezo.network.AdRequestTask;
import com.renbezo.network.AdResponse;
import com.renbezo.network.AdType;
import com.renbezo.network.AssetState;
import com.renbezo.network.ResponseCallback;
import com.renbezo.network.ViewTracker;

import java.util.LinkedList;
import java.util.Queue;

/**
 * All state is static and shared across the process. Ads bound to list positions are kept in
 * loadedAds. Fetched ads not yet bound wait in pendingAds.
 */
public class NativeAdLoader implements ResponseCallback {

    /**
     * The content adapter must be set before any count or view is requested.
     */
    private static BaseAdapter adapter;
    /**
     * With these values, ads fall at positions 1, 11, 21 and so on.
     */
    private static int firstAdPosition = 1;
    private static int adInterval = 10;
    private static AssetState state = AssetState.LOADING;
    private static SparseArray loadedAds = new SparseArray();
    private static Queue pendingAds = new LinkedList();

    private static NativeAdLoader instance = new NativeAdLoader();
    public static NativeAdLoader getInstance() {
        return instance;
    }

    ResponseCallback delegate = this;

    /**
     * Starts instream ads for a list: keeps the content adapter, holds the activity for CTA taps,
     * sets up the renderer and asks for one ad per ad position among the content rows.
     */
    public void load(Activity activity, BaseAdapter contentAdapter, String placement) {
        adapter = contentAdapter;
        ActivityHolder.setActivity(activity);
        NativeAdRenderer.setUp(activity.getApplicationContext());
        if (AdManager.canRequestAds()) {
            int slots = (contentAdapter.getCount() - firstAdPosition) / adInterval + 1;
            new AdRequestTask(false, slots, AdType.INSTREAM).execute(new String[]{placement});
        }
    }

    /**
     * Counts bound ad slots strictly before dataPos, leaving out the final list position.
     */
    private int countAdsBefore(int dataPos) {
        int count = 0;
        for (int i = 0; i < dataPos; i++) {
            if (loadedAds.get(i) == null || isLastPosition(i)) continue;
            count++;
        }
        return count;
    }

    /**
     * The last index of the combined list. For example, 20 content rows and 2 bound ads give 21.
     */
    private boolean isLastPosition(int pos) {
        return pos == (adapter.getCount() + loadedAds.size()) - 1;
    }

    /*
     *  Return the position of the content in the media list.
     *  Required for views that are not natives.
     */
    public int toContentPosition(int pos) {
        // When the state is not READY, positions pass through unchanged.
        if (state == AssetState.READY) {
            // For example, pos 12 with ads bound at 1 and 11 gives content index 10.
            pos = pos - countAdsBefore(pos);
            if (pos < 0 || pos >= adapter.getCount()) pos--;
        }

        return pos;
    }

    /*
     * Fetch the content for the given position from the adapter.
     */
    public View getContentView(int pos, View view, ViewGroup viewGroup) {
        // The recycled view is not passed on, so the content adapter always builds a fresh view.
        return adapter.getView(toContentPosition(pos),
                null,
                viewGroup);
    }

    /*
     * Render the native view for the ad mapped to the given position.
     */
    public View getNativeAdView(int pos, View view, ViewGroup viewGroup, NativeAdRenderer renderer) {
        View v = NativeAdRenderer.render(
                view,
                (NativeAd) loadedAds.get(pos)
        );

        // Notifies the adapter after every ad render, so counts that depend on the new binding are
        // recomputed.
        refresh();

        ViewTracker.track(
                v,
                (AdResponse) loadedAds.get(pos),
                AdType.INSTREAM
        );

        return v;
    }

    public ResponseCallback getDelegate() {
        return delegate;
    }

    @Override
    public void onResponse(AdHttpResponse response) {
        // Each parsed ad is queued, and the list refreshes after each one. If parsing fails
        // partway, ads already queued stay, and the state stays READY.
        if (response.isSuccess()) {
            if (response.isFilled()) {
                try {
                    for (int i = 0; i < response.getAds().length(); i++) {
                        this.pendingAds.add(new NativeAd(response.getAds()
                                .getJSONObject(i)
                                .getJSONObject("json"),
                                response.getPlacement()));

                        state = AssetState.READY;
                        refresh();
                    }

                    AdManager.dispatchEvent(AdEvent.adDidLoad, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    AdManager.dispatchEvent(AdEvent.adDidFailToLoad, null, e, null);
                }
            } else {
                AdManager.dispatchEvent(AdEvent.adDidNotLoad, response.getMessage(), null, null);
                // LOADING hides all ad rows until a later filled response.
                state = AssetState.LOADING;
            }
        } else {
            AdManager.dispatchEvent(AdEvent.adDidFailToLoad, null, new Exception(response.getMessage()), null);
            state = AssetState.LOADING;
        }
    }

    /*
     * Determine if an ad should be displayed in the given position.
     */
    public boolean shouldShowAd(int pos) {
        // For example, pos 11 gives (11 - 1) % 10 == 0, so it shows an ad. Java's % keeps the
        // sign, so pos 0 gives -1 and never shows an ad.
        return state == AssetState.READY
                && !isLastPosition(pos)
                && (pos - firstAdPosition) % adInterval == 0;
    }

    public void refresh() {
        AdAdapter.getInstance().notifyDataSetChanged();
    }

    /**
     * Binds the next queued ad to pos only once. Later calls reuse that binding, so a row keeps
     * the same ad across redraws. Returns false when the state is not READY or the queue is empty.
     */
    public boolean prepareAd(int pos) {
        if (loadedAds.indexOfKey(pos) < 0) {
            if (state == AssetState.READY && !pendingAds.isEmpty()) {
                // Mapping a pending ad to the given position. Loaded and ready...
                loadedAds.put(
                        pos,
                        pendingAds.poll()
                );
            } else {
                // Ad is not available; yet...
                return false;
            }
        }
        // Ad has been loaded and is ready...
        return true;
    }

    public int getTotalCount() {
        // The total is content rows plus bound ad slots, excluding the last position. When the
        // state is not READY, only content rows count.
        int adRows = countAdsBefore(adapter.getCount() + loadedAds.size());
        return state == AssetState.READY
                // Ad is ready...
                ? adRows + adapter.getCount()
                // Ad is not ready. Return plain number.
                : adapter.getCount();
    }
}
