/*
 * Handles a tap on a native ad's button by opening its destination.
 */
package com.a.a.nativead;

import android.view.View;

import com.renbezo.AdManager;
import com.renbezo.network.ActivityHolder;
import com.renbezo.network.AdEvent;

final class AdClickListener implements View.OnClickListener {

    final NativeAd ad;

    AdClickListener(NativeAd ad) {
        this.ad = ad;
    }

    @Override
    public void onClick(View view) {
        AdManager.dispatchEvent(AdEvent.userWillLeaveApp, null, null, null);
        // Marked before the refresh below, so the redraw collapses this ad's row into a hidden
        // one-pixel view.
        ad.markClicked();
        ActivityHolder.openUrl(ad.getDestinationUrl());

        NativeAdLoader.getInstance().refresh();
    }
}
