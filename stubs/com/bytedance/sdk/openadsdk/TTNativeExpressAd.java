// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk): a loaded express banner, rendered into a plain View.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class TTNativeExpressAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);

        void onAdDismiss();
    }

    private final Context context;
    private final AdSlot slot;
    private AdInteractionListener listener;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** Releases the ad: a render still pending reports nothing. */
    public void destroy() {
        listener = null;
    }

    public void render() {
        TTAdNative.later(() -> {
            if (listener == null) return;
            float density = context.getResources().getDisplayMetrics().density;
            // A blank view sized from the slot, unlike the Pangle SDK, which renders the ad itself
            // and can report render failure.
            View view = new View(context);
            view.setLayoutParams(new FrameLayout.LayoutParams(
                    Math.round(slot.expressWidth * density), Math.round(slot.expressHeight * density)));
            listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
        });
    }
}
