// Stand-in for EasyPopup's BasePopup (com.zyyoona7.popup): a PopupWindow built from a layout, with
// the subclass filling in its attributes and views, shown against an anchor view. Members the app
// never calls by a readable name keep the names it calls them by.
package com.zyyoona7.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public abstract class BasePopup<T extends BasePopup> {

    // Vertical placement against the anchor (YGravity).
    private static final int Y_CENTER = 0;
    private static final int Y_ABOVE = 1;
    private static final int Y_BELOW = 2;
    private static final int Y_ALIGN_TOP = 3;
    private static final int Y_ALIGN_BOTTOM = 4;
    // Horizontal placement against the anchor (XGravity).
    private static final int X_CENTER = 0;
    private static final int X_LEFT = 1;
    private static final int X_RIGHT = 2;
    private static final int X_ALIGN_LEFT = 3;
    private static final int X_ALIGN_RIGHT = 4;

    private Context mContext;
    private PopupWindow mPopupWindow;
    private View mContentView;
    private int mLayoutId;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean mFocusAndOutsideEnable = true;

    protected abstract void initAttributes();

    protected abstract void initViews(View view, T popup);

    public T setContext(Context context) {
        mContext = context;
        return self();
    }

    public T setContentView(@LayoutRes int layoutId, int width, int height) {
        mLayoutId = layoutId;
        mWidth = width;
        mHeight = height;
        return self();
    }

    /**
     * setFocusAndOutsideEnable: when true, a touch outside the popup closes it.
     */
    public T O000000o(boolean focusAndOutsideEnable) {
        mFocusAndOutsideEnable = focusAndOutsideEnable;
        return self();
    }

    /**
     * apply: builds the window from the subclass's attributes and views.
     */
    public T initView() {
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow();
        }
        initAttributes();
        if (mContentView == null) {
            mContentView = LayoutInflater.from(mContext).inflate(mLayoutId, null);
        }
        mPopupWindow.setContentView(mContentView);
        mPopupWindow.setWidth(mWidth);
        mPopupWindow.setHeight(mHeight);
        initViews(mContentView, self());
        if (mFocusAndOutsideEnable) {
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setBackgroundDrawable(null);
        }
        return self();
    }

    /**
     * findViewById in the popup's content.
     */
    public View O000000o(@IdRes int viewId) {
        return mContentView == null ? null : mContentView.findViewById(viewId);
    }

    /**
     * Shows the popup placed against the anchor (yGravity 0 centre, 1 above, 2 below, 3 align top,
     * 4 align bottom; xGravity 0 centre, 1 left, 2 right, 3 align left, 4 align right), moved by
     * x and y px.
     */
    public void showAtAnchorView(View anchor, int yGravity, int xGravity, int x, int y) {
        if (mPopupWindow == null) {
            initView();
        }
        mContentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = mWidth > 0 ? mWidth : mContentView.getMeasuredWidth();
        int height = mHeight > 0 ? mHeight : mContentView.getMeasuredHeight();
        switch (xGravity) {
            case X_LEFT:
                x -= width;
                break;
            case X_RIGHT:
                x += anchor.getWidth();
                break;
            case X_ALIGN_RIGHT:
                x -= width - anchor.getWidth();
                break;
            case X_CENTER:
                x += anchor.getWidth() / 2 - width / 2;
                break;
            case X_ALIGN_LEFT:
            default:
                break;
        }
        // The window drops down from the anchor's bottom edge.
        switch (yGravity) {
            case Y_ABOVE:
                y -= height + anchor.getHeight();
                break;
            case Y_ALIGN_TOP:
                y -= anchor.getHeight();
                break;
            case Y_ALIGN_BOTTOM:
                y -= height;
                break;
            case Y_CENTER:
                y -= anchor.getHeight() / 2 + height / 2;
                break;
            case Y_BELOW:
            default:
                break;
        }
        PopupWindowCompat.showAsDropDown(mPopupWindow, anchor, x, y, Gravity.NO_GRAVITY);
    }

    /**
     * dismiss.
     */
    public void O0000OOo() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
