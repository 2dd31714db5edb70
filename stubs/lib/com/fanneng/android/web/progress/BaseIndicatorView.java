package com.fanneng.android.web.progress;

// Stand-in for SuperWebX5's progress indicator base view. The app only ever passes null, so SuperWebX5 shows
// no indicator and nothing of the view is needed.
public abstract class BaseIndicatorView {
}
