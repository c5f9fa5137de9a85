/*
 * Shows a bottom sheet holding a horizontally scrolling grid of gifts, a balance line, a progress
 * bar and a button that either sends the selected gift or closes the sheet. A presenter set
 * through setPresenter supplies the adapter, balance and selection state, and is told about
 * opening, resume, pause and destroy. The hidden flag mirrors the sheet state: the sheet callback,
 * setHidden and toggle all update it. onMeasure derives the row count and the sheet height from
 * the available height, and onSizeChanged applies them when the size changes. Until the first
 * posted hide has run, the sheet and button sit far off-screen.
 */
package com.vk.libvideo.live.views.gifts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vk.core.util.Screen;
import com.vk.libvideo.ActionIds;
import com.vk.libvideo.ColorRes;
import com.vk.libvideo.LayoutIds;
import com.vk.libvideo.PluralsRes;
import com.vk.libvideo.StringRes;
import com.vk.navigation.BackListener;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class GiftsView extends CoordinatorLayout implements GiftsContractView, BackListener {

    /**
     * Null until setPresenter is called. Several methods check for null, but onSizeChanged and
     * setHidden call it directly, so it must be set before the first layout or open.
     */
    private GiftsContract presenter;

    private final MaterialProgressBar progressBar;

    private final TextView balanceText;

    private final FrameLayout holder;
    private final FrameLayout sendButton;

    private final RecyclerView recyclerView;
    private final GridLayoutManager gridLayoutManager;

    private final LiveBottomSheetBehavior sheetBehavior;

    /**
     * True while the sheet is hidden; it starts as true and is used by toggle, isOpen and
     * onBackPressed.
     */
    private boolean hidden;
    private boolean buttonSelected;

    /**
     * Becomes true only after hideRunnable has run while attached; until then onSizeChanged does
     * not force the sheet state.
     */
    private boolean sheetReady;

    /**
     * Kept as a field so onDestroy can cancel it if it has not run yet.
     */
    private final Runnable hideRunnable;

    private final TextView cancelText;
    private final TextView sendText;

    public GiftsView(Context context) {
        this(context, null);
    }

    public GiftsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View content = inflater.inflate(LayoutIds.live_gifts, this, true);

        sendButton = content.findViewById(ActionIds.liveGiftsSendButt);
        recyclerView = content.findViewById(ActionIds.liveGiftsRecycle);

        cancelText = content.findViewById(ActionIds.liveGiftsSendTextCancel);
        sendText = content.findViewById(ActionIds.liveGiftsSendTextSend);

        balanceText = content.findViewById(ActionIds.liveGiftsBalance);

        holder = content.findViewById(ActionIds.liveGiftsHolder);

        progressBar = content.findViewById(ActionIds.liveGiftsProgress);

        // Pushes both views 2000px down so nothing shows before the posted hide places them
        // properly.
        sendButton.setTranslationY(2000f);
        holder.setTranslationY(2000f);

        // Starts in the unselected state: the cancel label is visible and the send label is
        // transparent.
        cancelText.setAlpha(1f);
        sendText.setAlpha(0f);

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button sends when a gift is selected, and otherwise only hides the
                // sheet.
                if (buttonSelected) {
                    if (presenter != null)
                        presenter.sendSelectedGift();
                } else {
                    sheetBehavior.setState(LiveBottomSheetBehavior.STATE_HIDDEN);
                }
            }
        });

        // In a horizontal grid the span count is the number of rows; 2 is only a start value that
        // onSizeChanged replaces with spanCount.
        gridLayoutManager = new GridLayoutManager(getContext(), 2, LinearLayoutManager.HORIZONTAL, false);
        gridLayoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(gridLayoutManager);

        sheetBehavior = LiveBottomSheetBehavior.from(holder);
        sheetBehavior.setHideable(true);
        sheetBehavior.setBottomSheetCallback(new LiveBottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Updated on every state change, including intermediate ones, so hidden follows
                // the sheet during drags.
                hidden = newState == LiveBottomSheetBehavior.STATE_HIDDEN;
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }

            @Override
            public void onStateSettled(@NonNull View bottomSheet, int newState) {
                if (newState == LiveBottomSheetBehavior.STATE_HIDDEN) {
                    // Once the sheet has settled hidden, the send button slides away as well.
                    setSendButtonVisible(false, true);
                    hidden = true;
                } else {
                    hidden = false;
                }

            }
        });

        hideRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable can fire after the view is detached, so it only touches the sheet
                // while the holder is attached.
                if (holder != null && ViewCompat.isAttachedToWindow(holder)) {
                    sheetBehavior.setStateInternal(LiveBottomSheetBehavior.STATE_HIDDEN);
                    setSendButtonVisible(false, false);

                    sheetReady = true;
                }
            }
        };

        // Posted so it runs after the view is attached and laid out rather than inside the
        // constructor.
        post(hideRunnable);

        hidden = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the sheet is hidden, touches are not consumed, so they reach views behind this
        // layout.
        if (sheetBehavior.getState() == LiveBottomSheetBehavior.STATE_HIDDEN) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setAdapter(GiftsRecyclerAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setButtonSelectedState(boolean selected) {
        // Returning early avoids restarting the fade animations and the background change for a
        // repeated state.
        if (buttonSelected == selected)
            return;

        buttonSelected = selected;

        if (buttonSelected) {//Показываем текст отправки
            cancelText.animate().alpha(0f).setDuration(100L).start();
            sendText.animate().alpha(1f).setDuration(100L).start();

            sendButton.setBackgroundColor(ContextCompat.getColor(getContext(), ColorRes.header_blue));
        } else {//Показываем текст отмены
            cancelText.animate().alpha(1f).setDuration(100L).start();
            sendText.animate().alpha(0f).setDuration(100L).start();

            sendButton.setBackgroundColor(ContextCompat.getColor(getContext(), ColorRes.live_gift_send_button));
        }
    }

    @Override
    public void setPresenter(GiftsContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setBalance(int balance) {
        // Builds the label, then the number, then the plural form chosen for that number.
        balanceText.setText(new StringBuilder()
                .append(getContext().getString(StringRes.live_your_balance))
                .append(balance)
                .append(getContext().getResources().getQuantityString(PluralsRes.live_balance_votes_simple, balance))
                .toString());

        balanceText.animate().alpha(1f).setDuration(150L).start();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // onMeasure runs first and compares against the same stored size, so both methods see a
        // change before lastWidth and lastHeight are updated below.
        if (lastWidth != w || lastHeight != h) {
            gridLayoutManager.setSpanCount(spanCount);
            // Gifts are requested only while no adapter is attached, so later size changes do not
            // reload them.
            if (recyclerView.getAdapter() == null)
                presenter.loadGifts();

            // Posted so the cells rebind after the new span count has taken effect in layout.
            post(new Runnable() {
                @Override
                public void run() {
                    if (ViewCompat.isAttachedToWindow(GiftsView.this)) {
                        if (recyclerView != null) {
                            if (recyclerView.getAdapter() != null)
                                recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                }
            });

            // The collapsed sheet is exactly the content height computed in onMeasure.
            sheetBehavior.setPeekHeight(contentHeight);

            // After a resize, the sheet is put back into the state that hidden records, but only
            // once the initial hide has happened.
            if (sheetReady) {
                if (hidden) {
                    sheetBehavior.setStateInternal(LiveBottomSheetBehavior.STATE_HIDDEN);
                } else {
                    sheetBehavior.setStateInternal(LiveBottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        }
        // Stored after the comparison so the next call can detect another change.
        lastHeight = h;
        lastWidth = w;
    }

    private int lastHeight;
    private int lastWidth;

    private int spanCount;

    private int contentHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        if (lastWidth != width || lastHeight != height) {
            // Half the height is split into rows of 118dp each. With dp(118) at 236px, a 1000px
            // height gives 500/236 = 2 rows and a 400px height gives 0, which is raised to 1. The
            // result is limited to 1 or 2.
            spanCount = ((height / 2) / Screen.dp(118f));
            if (spanCount == 0)
                spanCount = 1;
            if (spanCount > 2)
                spanCount = 2;

            // For 2 rows this is 236dp of rows plus 48dp, 56dp and 7dp, which makes 347dp.
            contentHeight = (Screen.dp(118f) * spanCount) + (Screen.dp(48f) + Screen.dp(56f)) + Screen.dp(7f);

        }

        // The height is forced to contentHeight whatever the parent offers; the width spec is
        // passed through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
    }

    /**
     * @param show    - показать или скрыть
     * @param animate - с анимацией ?
     */
    private void setSendButtonVisible(boolean show, boolean animate) {

        // Moving down by the button's own height hides it just below its resting place; position
        // and alpha change together over 140ms.
        if (animate) {
            sendButton.animate()
                    .translationY(show ? 0f : sendButton.getHeight())
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(140L)
                    .start();
            sendButton.animate()
                    .alpha(show ? 1f : 0f)
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(140L)
                    .start();
        } else {
            // Without animation the same end values are applied at once, as the posted initial
            // hide does.
            sendButton.setTranslationY(show ? 0f : sendButton.getHeight());
            sendButton.setAlpha(show ? 1f : 0f);
        }
    }

    @Override
    public void setProgress(boolean isProgress) {
        if (isProgress)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.GONE);
    }

    public boolean isOpen() {
        return !hidden;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;

        // The presenter is told before the sheet moves; it must be non-null here.
        if (!this.hidden)
            presenter.onOpen();

        if (this.hidden) {
            sheetBehavior.setState(LiveBottomSheetBehavior.STATE_HIDDEN);
            setSendButtonVisible(false, true);
        } else {
            sheetBehavior.setState(LiveBottomSheetBehavior.STATE_COLLAPSED);
            // Clears the 2000px start offset in case the sheet is opened before anything else
            // reset it.
            if (holder.getTranslationY() != 0)
                holder.setTranslationY(0);
            setSendButtonVisible(true, true);
        }
    }

    @Override
    public void toggle() {
        // The host is notified only when toggling from hidden to open.
        if (hidden)
            if (presenter != null)
                if (presenter.getHost() != null)
                    presenter.getHost().onGiftsShow();
        setHidden(!hidden);
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only when the sheet is open, and it closes the sheet.
        if (hidden)
            return false;
        sheetBehavior.setState(LiveBottomSheetBehavior.STATE_HIDDEN);
        return true;
    }

    @Override
    public void onDestroy() {
        // Cancels the initial hide if it is still pending.
        removeCallbacks(hideRunnable);

        if (presenter != null)
            presenter.onDestroy();
    }

    @Override
    public void nudgeList() {
        post(new Runnable() {
            @Override
            public void run() {
                // A zero-distance scroll, posted so it runs after any pending layout.
                recyclerView.scrollBy(0, 0);
            }
        });
    }

    @Override
    public void onResume() {
        if (presenter != null)
            presenter.onResume();
    }

    @Override
    public void onPause() {
        if (presenter != null)
            presenter.onPause();
    }

    @Override
    public int[] getVisibleRange() {
        // Returns first and last visible adapter positions from the grid; with no items visible,
        // LinearLayoutManager returns RecyclerView.NO_POSITION.
        return new int[]{
                gridLayoutManager.findFirstVisibleItemPosition(),
                gridLayoutManager.findLastVisibleItemPosition()
        };
    }

    @Override
    public GiftsContract getPresenter() {
        return presenter;
    }
}
