package com.fanneng.android.web;

import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;

// Stand-in for SuperWebX5's web layout interface (compiled-out name kept as the app calls it): supplies the
// layout that SuperWebX5 puts into its parent, and the X5 WebView inside that layout.
public interface O00000o0 {
    /** The layout to add into the parent ViewGroup. */
    ViewGroup O000000o();

    /** The WebView inside that layout; null lets SuperWebX5 create one and add it to the layout. */
    WebView O00000Oo();
}
