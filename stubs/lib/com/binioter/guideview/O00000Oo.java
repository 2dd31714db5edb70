// Stand-in for GuideView's Component (com.binioter.guideview), under the name the app calls it by:
// a view shown on the mask guide beside the highlighted target.
package com.binioter.guideview;

import android.view.LayoutInflater;
import android.view.View;

public interface O00000Oo {

    /**
     * getView: the component's view.
     */
    View O000000o(LayoutInflater inflater);

    /**
     * getAnchor: which side of the target the view sits on (1 left, 2 top, 3 right, 4 bottom,
     * 5 over the target).
     */
    int O000000o();

    /**
     * getFitPosition: how the view lines up along that side (16 start, 32 centre, 48 end).
     */
    int O00000Oo();

    /**
     * getXOffset, in dp.
     */
    int O00000o0();

    /**
     * getYOffset, in dp.
     */
    int O00000o();
}
