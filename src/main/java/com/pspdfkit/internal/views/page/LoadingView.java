/*
 * Shows a page's loading state: a centered vertical layout holding a spinner from the inflated
 * layout and a determinate progress bar that is created and added only when first needed. The
 * constructor hides the whole view when no spinner drawable is given and paints the background
 * after transforming its color for grayscale or inverted modes. Show and hide share one pending
 * runnable, so hide cancels a delayed show and a later show replaces an earlier one. Switching to
 * the progress bar shrinks the spinner and grows the bar; hiding the bar resets both scales at
 * once.
 */
package com.pspdfkit.internal.views.page;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.pspdfkit.R;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.utilities.DrawingUtils;

import androidx.appcompat.content.res.AppCompatResources;

public class LoadingView extends LinearLayout {

    /**
     * Progress is held as an integer out of this maximum, so a fraction of 0.25 is stored as 250.
     */
    private static final int PROGRESS_BAR_MAX = 1000;

    private ProgressBar progressBar;
    private final ProgressBar throbber;
    private Runnable changeVisibilityRunnable;

    public LoadingView(@NonNull Context context, @DrawableRes @Nullable Integer loadingProgressDrawable, @ColorInt int backgroundColor, boolean invertColors, boolean grayscale) {
        super(context);

        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);

        final View rootView = View.inflate(getContext(), R.layout.pspdf__loading_view, this);
        throbber = (ProgressBar) rootView.findViewById(R.id.pspdf__loading_progress_bar);
        // A null drawable means no spinner, so both it and this view go GONE and hasThrobber
        // reports false; the default drawable keeps the layout's own spinner.
        if (loadingProgressDrawable == null) {
            throbber.setVisibility(View.GONE);
            setVisibility(View.GONE);
        } else if (!loadingProgressDrawable.equals(PdfConfiguration.DEFAULT_LOADING_PROGRESS_DRAWABLE)) {
            throbber.setIndeterminateDrawable(AppCompatResources.getDrawable(getContext(), loadingProgressDrawable));
        }

        final Paint paint = new Paint();
        // The Paint only carries the transformed color into setBackgroundColor.
        paint.setColor(DrawingUtils.transformColor(backgroundColor, grayscale, invertColors));
        setBackgroundColor(paint.getColor());
    }

    private void configureProgressBar() {
        if (progressBar == null) {
            // Inflating with attachToRoot false gives the bar this parent's layout params; addView
            // then places it after the spinner.
            progressBar = (ProgressBar) LayoutInflater.from(getContext()).inflate(R.layout.pspdf__loading_view_progress, this, false);
            this.addView(progressBar);
        }
    }

    public double getLoadingProgress() {
        configureProgressBar();
        if (progressBar != null) {
            // For example, progress 500 returns 0.5.
            return progressBar.getProgress() / ((double) PROGRESS_BAR_MAX);
        } else {
            return 1;
        }
    }

    @Nullable
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @NonNull
    public ProgressBar getThrobber() {
        return throbber;
    }

    public boolean hasThrobber() {
        return throbber.getVisibility() != View.GONE;
    }

    public void hide() {
        // Without this, a delayed show could make the view visible again after it was hidden.
        removeCallbacks(changeVisibilityRunnable);
        setVisibility(GONE);
    }

    public void hideLoadingProgressBar() {
        if (progressBar != null) {
            // Scales are reset instantly, undoing the shrink from showLoadingProgressBar and
            // leaving the bar at zero width for its next grow animation.
            throbber.setScaleX(1);
            throbber.setScaleY(1);
            progressBar.setScaleX(0);
            progressBar.setVisibility(View.GONE);

            // With no spinner left to show, the whole view is hidden.
            if (!hasThrobber()) {
                setVisibility(View.GONE);
            }
        }
    }

    /**
     * @param loadingProgress between 0 and 1
     */
    public void setLoadingProgress(double loadingProgress) {
        configureProgressBar();
        if (progressBar != null) {
            progressBar.setMax(PROGRESS_BAR_MAX);
            // The cast truncates, so 0.4567 becomes 456.
            progressBar.setProgress((int) (loadingProgress * PROGRESS_BAR_MAX));
        }
    }

    public void show() {
        show(0);
    }

    public void showLoadingProgressBar() {
        configureProgressBar();

        if (progressBar != null) {
            ViewCompat.animate(throbber).scaleX(0).scaleY(0).setInterpolator(new AccelerateDecelerateInterpolator());

            progressBar.setVisibility(View.VISIBLE);
            ViewCompat.animate(progressBar).scaleX(1).setInterpolator(new OvershootInterpolator());

            // This also makes visible a view that started hidden because it had no spinner.
            setVisibility(View.VISIBLE);
        }
    }

    public void show(int delayMs) {
        // Only the latest request's delay counts.
        removeCallbacks(changeVisibilityRunnable);

        changeVisibilityRunnable = () -> setVisibility(VISIBLE);

        // A zero delay runs the change immediately instead of posting it.
        if (delayMs == 0) {
            changeVisibilityRunnable.run();
        } else {
            postDelayed(changeVisibilityRunnable, delayMs);
        }
    }
}
