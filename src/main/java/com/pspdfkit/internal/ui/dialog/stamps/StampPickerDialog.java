package com.pspdfkit.internal.ui.dialog.stamps;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.R;
import com.pspdfkit.annotations.stamps.StampPickerItem;
import com.pspdfkit.internal.utilities.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class StampPickerDialog extends AppCompatDialogFragment {

    private static final String STATE_TOUCH_POINT = "STATE_TOUCH_POINT";
    private static final String STATE_PAGE_INDEX = "STATE_PAGE_INDEX";
    private static final String STATE_DATE_SWITCH = "STATE_DATE_SWITCH";
    private static final String STATE_TIME_SWITCH = "STATE_TIME_SWITCH";
    private static final String STATE_STAMPS_LIST = "STATE_STAMPS_LIST";
    private static final String STATE_STAMP_CREATOR_OPEN = "STATE_STAMP_CREATOR_OPEN";
    private static final String STATE_CUSTOM_STAMP = "STATE_CUSTOM_STAMP";
    public static final String FRAGMENT_TAG = "com.pspdfkit.ui.dialog.stamps.StampPickerDialog.FRAGMENT_TAG";

    private static final int DEFAULT_MAX_WIDTH_DP = 480;
    private static final int DEFAULT_MAX_HEIGHT_DP = 560;

    private boolean customStampCreatorOpen = false;
    private List<StampPickerItem> stampPickerItems;

    private PointF touchPoint;
    /**
     * -1 means no page index has been set, and it is also the value used when none was saved.
     */
    private int pageIndex = -1;
    private Boolean dateSwitchState;
    private Boolean timeSwitchState;
    private StampPickerItem customStampAnnotation;

    @Nullable
    private StampPickerDialogListener listener;

    private StampPickerLayout stampPickerLayout;

    @SuppressWarnings("WeakerAccess")
    public StampPickerDialog() {}

    public interface StampPickerDialogListener {
        void onStampPicked(@NonNull StampPickerItem stamp, boolean fromCustomStampPicker);
    }

    @Nullable
    public static StampPickerDialog findFragment(@NonNull FragmentManager fragmentManager) {
        return (StampPickerDialog) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
    }

    /**
     * Returns the dialog already registered under FRAGMENT_TAG, or a new one with an empty
     * arguments bundle.
     */
    @NonNull
    private static StampPickerDialog getInstance(@NonNull FragmentManager fragmentManager) {
        StampPickerDialog dialog = findFragment(fragmentManager);
        if (dialog == null) {
            dialog = new StampPickerDialog();
            dialog.setArguments(new Bundle());
        }
        return dialog;
    }

    /**
     * Re-attaches a {@link StampPickerDialogListener} if a rotation happened while the dialog was open.
     * If no dialog is open, nothing is done.
     *
     * @param fragmentManager The {@link FragmentManager} to be used for finding a dialog to restore.
     * @param listener The listener to be attached to the dialog.
     * @return The dialog that has been attached the listener, might return {@code null} if no previous dialog is to be found in the currently shown fragments.
     */
    @Nullable
    public static StampPickerDialog restore(@NonNull FragmentManager fragmentManager,
                                            @Nullable StampPickerDialogListener listener) {
        // The listener is not saved with the state, so it must be set again here after the
        // fragment is recreated.
        StampPickerDialog dialog = findFragment(fragmentManager);

        if (dialog != null) {
            dialog.listener = listener;
        }
        return dialog;
    }

    /**
     * Display the stamp picker dialog to the user. This will either create a new stamp picker dialog and attach the
     * listener to it or attach the listener to the already existing dialog.
     *
     * @param fragmentManager The {@link FragmentManager} to be used for showing a new Dialog.
     * @param listener The listener to be attached to the dialog.
     *
     * @return The dialog on which the listener was set.
     */
    @NonNull
    public static StampPickerDialog show(@NonNull FragmentManager fragmentManager,
                                         @Nullable StampPickerDialogListener listener) {
        // An existing dialog under the same tag is reused, so repeated calls never stack a second
        // picker and only replace its listener.
        StampPickerDialog dialog = getInstance(fragmentManager);
        dialog.listener = listener;

        // show is skipped for a dialog that is already added, because adding the same fragment
        // twice fails.
        if (!dialog.isAdded()) {
            dialog.show(fragmentManager, FRAGMENT_TAG);
        }
        return dialog;
    }

    private void onRestoreState(@NonNull Bundle savedInstanceState) {
        pageIndex = savedInstanceState.getInt(STATE_PAGE_INDEX, -1);
        touchPoint = savedInstanceState.getParcelable(STATE_TOUCH_POINT);
        customStampAnnotation = savedInstanceState.getParcelable(STATE_CUSTOM_STAMP);
        // getBoolean returns false for a missing key, so after any restore both switch states are
        // non-null and are always pushed into the layout in setupDialog.
        dateSwitchState = savedInstanceState.getBoolean(STATE_DATE_SWITCH);
        timeSwitchState = savedInstanceState.getBoolean(STATE_TIME_SWITCH);
        stampPickerItems = savedInstanceState.getParcelableArrayList(STATE_STAMPS_LIST);
        customStampCreatorOpen = savedInstanceState.getBoolean(STATE_STAMP_CREATOR_OPEN);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // State is restored before the dialog is built, because setupDialog reads these fields to
        // configure the new layout.
        if (savedInstanceState != null) {
            onRestoreState(savedInstanceState);
        }

        // The style must be set before super.onCreateDialog, which builds the dialog with the
        // current style.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PSPDFKit_Dialog_Light_Panel_Dim);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PAGE_INDEX, pageIndex);

        if (touchPoint != null) {
            outState.putParcelable(STATE_TOUCH_POINT, touchPoint);
        }

        // While the layout exists it holds the live values, so they are saved from it rather than
        // from the fields, which may be stale.
        if (stampPickerLayout != null) {
            outState.putBoolean(STATE_DATE_SWITCH, stampPickerLayout.getDateSwitchState());
            outState.putBoolean(STATE_TIME_SWITCH, stampPickerLayout.getTimeSwitchState());
            outState.putBoolean(STATE_STAMP_CREATOR_OPEN, stampPickerLayout.isCustomStampCreatorOpen());
            outState.putParcelable(STATE_CUSTOM_STAMP, stampPickerLayout.getCustomStampAnnotation());
            outState.putParcelableArrayList(STATE_STAMPS_LIST, new ArrayList<>(stampPickerLayout.getItems()));
        } else {
            if (customStampAnnotation != null) {
                outState.putParcelable(STATE_CUSTOM_STAMP, customStampAnnotation);
            }

            if (stampPickerItems != null) {
                outState.putParcelableArrayList(STATE_STAMPS_LIST, new ArrayList<>(stampPickerItems));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        final Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The styled attributes are read once and recycled right after the two sizes are
            // taken.
            TypedArray outerStyle = StampPickerLayout.getStampPickerStyle(getContext());

            final int maxHeight = outerStyle.getDimensionPixelSize(
                R.styleable.pspdf__StampPicker_pspdf__maxHeight,
                ViewUtils.dpToPx(getContext(), DEFAULT_MAX_HEIGHT_DP));
            final int maxWidth = outerStyle.getDimensionPixelSize(
                R.styleable.pspdf__StampPicker_pspdf__maxWidth,
                ViewUtils.dpToPx(getContext(), DEFAULT_MAX_WIDTH_DP));

            outerStyle.recycle();
            // The window is compared with the styled maximum in pixels, so a 480dp default on a
            // 2.0 density screen becomes 960px and any display narrower than 960px counts as
            // small.
            final boolean isSmallWidth = getResources().getDisplayMetrics().widthPixels < maxWidth;
            final boolean isSmallHeight = getResources().getDisplayMetrics().heightPixels < maxHeight;

            // A narrow screen fills the whole window in both directions, while a short but wide
            // screen keeps the maximum width and only fills the height.
            dialog.getWindow().setLayout(
                isSmallWidth ? WindowManager.LayoutParams.MATCH_PARENT : maxWidth,
                isSmallWidth || isSmallHeight ? WindowManager.LayoutParams.MATCH_PARENT : maxHeight);

            // FLAG_TRANSLUCENT_STATUS lets the dialog draw behind the status bar, and the
            // transparent background leaves only the layout's own panel visible.
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            if (stampPickerLayout != null) {
                // The layout switches to full screen only when the width is small, matching the
                // full-width window chosen above.
                stampPickerLayout.setFullscreen(isSmallWidth);
            }
        }
    }

    /**
     * An optional touch point if this dialog had been opened from a touch event.
     * @param pointF The point of the touch.
     */
    public void setTouchPoint(@Nullable PointF pointF) {
        touchPoint = pointF;
    }

    /**
     * The index of the page to which a stamp should be added.
     * @param index The page index.
     */
    public void setPageIndex(int index) {
        pageIndex = index;
    }

    /**
     * Sets a stamp that should be shown as chosen stamp to stamp.
     * @param customStamp The stamp.
     */
    public void setCustomStamp(@Nullable StampPickerItem customStamp) {
        customStampAnnotation = customStamp;
        // The field is kept as well as forwarded, so the value survives until a layout exists and
        // can be saved without one.
        if (stampPickerLayout != null) {
            stampPickerLayout.setCustomStampAnnotation(customStamp);
        }
    }

    /**
     * Sets stamps that this stamp picker should show.
     * @param items The stamp picker's items.
     */
    public void setItems(List<StampPickerItem> items) {
        stampPickerItems = items;
        // The same list is kept in the field, so it can be applied to a layout created later.
        if (stampPickerLayout != null) {
            stampPickerLayout.setItems(items);
        }

    }

    /**
     * The used {@link StampPickerLayout}.
     * Should be used after the dialog has been set up.
     * @see #setupDialog(Dialog, int)
     * @return The stamp picker view.
     */
    @Nullable
    public StampPickerLayout getStampPickerLayout() {
        return stampPickerLayout;
    }

    public PointF getTouchPoint() {
        return touchPoint;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Nullable
    public List<StampPickerItem> getItems() {
        // The layout's list is preferred while the layout exists and has items, and the list last
        // passed to setItems is returned otherwise.
        if (stampPickerLayout != null && stampPickerLayout.getItems() != null) {
            return stampPickerLayout.getItems();
        }
        return stampPickerItems;
    }

    @Nullable
    public StampPickerItem getCustomStamp() {
        // While the layout exists its value is returned, even when it is null.
        if (stampPickerLayout != null) {
            return stampPickerLayout.getCustomStampAnnotation();
        }
        return customStampAnnotation;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // The creator flag is passed at construction so that a restored dialog reopens on the same
        // screen it was showing.
        stampPickerLayout = new StampPickerLayout(getContext(), customStampCreatorOpen, new StampPickerLayout.StampPickerLayoutListener() {
            @Override
            public void onStampPicked(StampPickerItem stamp, boolean isPickedFromCustomStampPicker) {
                // The listener is read at event time rather than captured, so one reattached by
                // restore or show after a rotation still receives the pick.
                if (getListenerOf(StampPickerDialog.this) != null) {
                    getListenerOf(StampPickerDialog.this).onStampPicked(stamp, isPickedFromCustomStampPicker);
                }
            }

            @Override
            public void onBack() {
                // Back presses close the custom stamp creator first and dismiss the dialog only
                // from the picker screen.
                if (getLayoutOf(StampPickerDialog.this) == null) {
                    return;
                }
                if (getLayoutOf(StampPickerDialog.this).isCustomStampCreatorOpen()) {
                    getLayoutOf(StampPickerDialog.this).showStampPicker();
                } else {
                    dismiss();
                }
            }
        });

        // Values set before the layout existed are applied here, and null fields leave the
        // layout's own defaults in place.
        if (dateSwitchState != null) {
            stampPickerLayout.setDateSwitchState(dateSwitchState);
        }
        if (timeSwitchState != null) {
            stampPickerLayout.setTimeSwitchState(timeSwitchState);
        }
        if (stampPickerItems != null) {
            stampPickerLayout.setItems(stampPickerItems);
        }
        if (customStampAnnotation != null) {
            stampPickerLayout.setCustomStampAnnotation(customStampAnnotation);
        }

        dialog.setContentView(stampPickerLayout);
    }

    /**
     * Show the custom stamp creator.
     */
    public void showCustomStampCreator() {
        // Before setupDialog has run there is no layout, so the call does nothing.
        if (stampPickerLayout != null) {
            stampPickerLayout.showCustomStampCreator();
        }
    }

    /**
     * Return the stamp picker dialog listener.
     */
    @Nullable
    static StampPickerDialogListener getListenerOf(@NonNull StampPickerDialog stampPickerDialog) {
        return stampPickerDialog.listener;
    }

    /**
     * Return the stamp picker layout.
     */
    @Nullable
    static StampPickerLayout getLayoutOf(@NonNull StampPickerDialog stampPickerDialog) {
        return stampPickerDialog.stampPickerLayout;
    }
}
