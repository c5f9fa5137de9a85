/*
 * Button half of an add-button contract: it forwards clicks and start, stop and reset to the
 * presenter, and shows the text and state the presenter supplies. The first show after
 * construction or reset applies them at once. Later calls fade out over 300 ms, apply the new
 * state when the fade ends, and fade back in over 300 ms. setPresenter must be called before the
 * button can be clicked, since the click listener calls the presenter directly.
 */
package com.vk.libvideo.live.views.addbutton;

import android.animation.Animator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.vk.core.util.Screen;
import com.vk.libvideo.ColorRes;

public class AddButtonView extends AppCompatButton implements AddButtonContractView {

    private AddButtonContract presenter;

    /**
     * True until the first show applies state directly; reset sets it back.
     */
    private boolean firstBind = true;

    public AddButtonView(Context context) {
        this(context, null);
    }

    public AddButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public AddButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPadding(Screen.dp(24.0F), Screen.dp(8.0F), Screen.dp(24.0F), Screen.dp(8.0F));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onAddButtonClick();
            }
        });
    }

    @Override
    public void start() {
        if (presenter != null) presenter.start();
    }

    @Override
    public void show(final String text, final boolean isVideo, final AddButtonContract.State state) {
        if (firstBind) {
            applyState(text, isVideo, state);
            firstBind = false;
        } else {
            // The listener is cleared before cancel, so a fade still running from an earlier show
            // does not reach its end callback and apply outdated state.
            animate()
                    .setListener(null)
                    .cancel();
            animate()
                    .alpha(0)
                    .setDuration(300L)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The view reuses one animator, so this listener has to be removed
                            // before the fade-in starts; otherwise the fade-in's end would run
                            // this callback again and loop.
                            animate()
                                    .setListener(null)
                                    .cancel();
                            // State is swapped while the view is fully transparent, so the change
                            // of color and text is not visible.
                            applyState(text, isVideo, state);
                            animate()
                                    .alpha(1)
                                    .setDuration(300L)
                                    .start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    })
                    .start();
        }
    }

    private void applyState(String text, boolean isVideo, AddButtonContract.State state) {
        // Active state shows a white background with blue text; inactive shows a blue background
        // with white text.
        setColor(
                ContextCompat.getColor(
                        getContext(),
                        state.isActive() ? ColorRes.white : ColorRes.header_blue
                )
        );
        setTextColor(
                ContextCompat.getColor(
                        getContext(),
                        state.isActive() ? ColorRes.header_blue : ColorRes.white)
        );
        setText(new SpannableStringBuilder(text));
    }

    @Override
    public void stop() {
        if (presenter != null) presenter.stop();
    }

    @Override
    public AddButtonContract getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(AddButtonContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    private void setColor(int color) {
        // All four state sets map to the same color, so the background tint is the same in every
        // state; SRC_IN keeps the background's alpha shape and replaces its color with the tint.
        ViewCompat.setBackgroundTintList(
                this,
                new ColorStateList(new int[][]{
                        new int[]{android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_pressed}
                }, new int[]{
                        color, color, color, color
                })
        );
        ViewCompat.setBackgroundTintMode(this, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void reset() {
        // The next show applies state without fading; the running fade is cancelled without
        // callbacks, and alpha is restored in case it stopped partway.
        firstBind = true;
        animate()
                .setListener(null)
                .cancel();
        setAlpha(1f);
        if (presenter != null) {
            presenter.reset();
        }
    }
}
