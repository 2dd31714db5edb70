package com.fanneng.android.web.progress;

import android.content.Context;
import android.widget.FrameLayout;

// Stand-in for SuperWebX5's progress indicator base view. The app only ever passes null; a given indicator
// is shown above the WebView.
public abstract class BaseIndicatorView extends FrameLayout {

    public BaseIndicatorView(Context context) {
        super(context);
    }
}
