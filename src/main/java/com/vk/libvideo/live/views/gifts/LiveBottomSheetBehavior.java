/*
 * The sheet's top is kept at a target derived from the parent's height, the peek height and the
 * state, both on layout and on each state change. setState first records the visual position, then
 * moves the layout, then offsets the sheet by translation and animates that back to zero. So
 * onStateChanged fires at once and onStateSettled only after the animation. The sheet view comes
 * from from or from the first layout.
 */
package com.vk.libvideo.live.views.gifts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * The gifts panel's sheet: lies at the bottom of its CoordinatorLayout, shown by its peek height
 * when collapsed (4) and below the bottom edge when hidden (5). setState slides there and reports
 * the settled state; setStateInternal moves there at once.
 */
public class LiveBottomSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(@NonNull View bottomSheet, int newState);

        public abstract void onSlide(@NonNull View bottomSheet, float slideOffset);

        public abstract void onStateSettled(@NonNull View bottomSheet, int newState);
    }

    private int state = STATE_COLLAPSED;
    private int peekHeight;
    private boolean hideable;
    private BottomSheetCallback callback;
    private View sheet;

    public LiveBottomSheetBehavior() {
    }

    public LiveBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> LiveBottomSheetBehavior<V> from(V view) {
        // Throws IllegalArgumentException unless the view sits in a CoordinatorLayout whose params
        // carry this behavior.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)
                || !(((CoordinatorLayout.LayoutParams) params).getBehavior() instanceof LiveBottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout with LiveBottomSheetBehavior");
        }
        LiveBottomSheetBehavior<V> behavior = (LiveBottomSheetBehavior<V>) ((CoordinatorLayout.LayoutParams) params).getBehavior();
        behavior.sheet = view;
        return behavior;
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        // The parent lays the child out normally first; returning true stops CoordinatorLayout
        // from laying it out again over the offset.
        parent.onLayoutChild(child, layoutDirection);
        sheet = child;
        child.offsetTopAndBottom(targetTop(state) - child.getTop());
        return true;
    }

    private int targetTop(int state) {
        int parentHeight = ((View) sheet.getParent()).getHeight();
        // E.g. a parent 1000 px high with a 200 px peek gives a top of 800 when collapsed and 1000
        // when hidden, just below the bottom edge.
        return state == STATE_HIDDEN ? parentHeight : parentHeight - peekHeight;
    }

    public void setHideable(boolean hideable) {
        this.hideable = hideable;
    }

    public void setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
    }

    public void setBottomSheetCallback(BottomSheetCallback callback) {
        this.callback = callback;
    }

    public int getState() {
        return state;
    }

    public void setState(final int newState) {
        // Setting the current state does nothing, and neither does hiding while the sheet is not
        // hideable.
        if (newState == state || (newState == STATE_HIDDEN && !hideable)) return;
        // The on-screen top, which is the layout top plus any translation still in flight; 0
        // without a sheet.
        float from = sheet == null ? 0f : sheet.getTranslationY() + sheet.getTop();
        setStateInternal(newState);
        if (sheet == null || sheet.getParent() == null) return;
        // E.g. going from collapsed at 800 to hidden: the layout top becomes 1000, a translation
        // of -200 keeps the sheet at 800, and it then slides down over 200 ms.
        sheet.setTranslationY(from - sheet.getTop());
        sheet.animate().translationY(0f).setDuration(200L).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onStateSettled(sheet, newState);
            }
        }).start();
    }

    public void setStateInternal(int newState) {
        state = newState;
        if (sheet != null && sheet.getParent() != null) {
            sheet.offsetTopAndBottom(targetTop(newState) - sheet.getTop());
        }
        // Called for every change, before any animation ends.
        if (callback != null) callback.onStateChanged(sheet, newState);
    }
}
