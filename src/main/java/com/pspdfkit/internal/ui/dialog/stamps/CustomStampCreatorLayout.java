/*
 * Builds the custom stamp editor: a title field, date and time switches that choose the subtitle,
 * a text color picker, a live preview image and a confirm button. The shared state is
 * stampPickerItem plus the annotation used to render the preview. Each edit replaces
 * stampPickerItem through replaceTextCustomStamp, which takes its color from the annotation, and
 * then redraws the preview into that same annotation. Most update paths do nothing while
 * stampPickerItem is null, so setCustomStamp must be called after construction before edits have
 * any effect. The confirm button is shown only while the trimmed title is non-empty, and a click
 * passes stampPickerItem.mutate() to the listener.
 */
package com.pspdfkit.internal.ui.dialog.stamps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pspdfkit.R;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.stamps.PredefinedStampType;
import com.pspdfkit.annotations.stamps.StampPickerItem;
import com.pspdfkit.internal.annotations.drawing.StampDrawable;
import com.pspdfkit.internal.ui.dialog.rx.ScaleViewOnSubscribe;
import com.pspdfkit.internal.utilities.KeyboardUtils;
import com.pspdfkit.internal.utilities.LocalizationUtils;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.internal.utilities.ThemeUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.utilities.listeners.SimpleTextWatcher;
import com.pspdfkit.internal.views.picker.ColorPickerView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;


import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;

import java.util.concurrent.TimeUnit;

/**
 * Lint's ViewConstructor check is suppressed because the only constructor also needs a listener,
 * so this view cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class CustomStampCreatorLayout extends RelativeLayout {

    /**
     * Called when the confirm button is clicked, with the stamp item built from the current title,
     * subtitle and color.
     */
    public interface StampCreatorLayoutListener {
        void onStampCreated(@Nullable StampPickerItem stampPickerItem);
    }

    /**
     * Enforced on the title field through an InputFilter.LengthFilter in initCustomStampText.
     */
    private static final int MAX_TITLE_LENGTH = 40;
    /**
     * Serves as the debounce window before the button's visibility changes, and halved (100 ms) as
     * the length of each scale animation.
     */
    private static final int VIEW_TRANSITION_DURATION_MS = 200;
    /** Margin in dp applied around the color picker view. */
    private static final int COLOR_PICKER_MARGIN_DP = 16;
    /**
     * Both switches start checked, so the default subtitle is date and time; setCustomStamp resets
     * both switches to these values.
     */
    private static final boolean DATE_SWITCH_DEFAULT_STATE = true;
    private static final boolean TIME_SWITCH_DEFAULT_STATE = true;

    /** Background color of this layout. */
    @ColorInt private int backgroundColor;

    /** Picker for the text color of the custom stamp. */
    @NonNull private ColorPickerView colorPickerView;

    /** Pdf item, where the text is the actual stamp annotation title and subtitle. */
    @Nullable private StampPickerItem stampPickerItem;

    /** Shows a preview of the custom stamp. */
    @NonNull private ImageView stampImageView;

    /** Creates the stamp. */
    @NonNull private FloatingActionButton floatingActionButton;

    /** Stamp annotation used for rendering the custom stamp preview. */
    @Nullable private StampAnnotation annotation;

    /** Input for the title of the custom stamp. */
    @NonNull private EditText customStampText;

    /** Displays a switch for date visibility. */
    @NonNull private Switch dateSwitch;

    /** Displays a switch for time visibility. */
    @NonNull private Switch timeSwitch;

    @NonNull private final StampCreatorLayoutListener listener;

    public CustomStampCreatorLayout(Context context, @NonNull StampCreatorLayoutListener listener) {
        super(context);
        this.listener = listener;
        init();
    }

    /**
     * Callers pass trimmed text, so a title of only spaces also hides the button.
     */
    private void confirmationFabVisibility(String input, boolean animated) {
        if (TextUtils.isEmpty(input)) {
            hideConfirmationFAB(animated);
        } else {
            showConfirmationFAB(animated);
        }
    }

    /**
     * Keeps the current annotation when one exists, so the chosen color survives text and subtitle
     * edits.
     */
    private StampDrawable createStampDrawable(@NonNull final String title, @Nullable final String subtitle) {
        return createStampDrawable(title, subtitle, false);
    }

    /**
     * Uses the drawable referenced by the style attribute, or pspdf__ic_done when none is set; if
     * that lookup returns null, the default icon is loaded with the color applied, otherwise the
     * found icon is tinted.
     */
    private Drawable getCustomStampAcceptIcon(TypedArray styledAttributes, @ColorInt int fabItemColor) {
        Drawable acceptIcon = ViewUtils.getDrawable(
                getContext(),
                styledAttributes.getResourceId(
                        R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIcon,
                        R.drawable.pspdf__ic_done
                )
        );
        if (acceptIcon == null) {
            acceptIcon = ViewUtils.getDrawable(getContext(), R.drawable.pspdf__ic_done, fabItemColor);
        } else {
            acceptIcon = ViewUtils.tintDrawable(acceptIcon, fabItemColor);
        }
        return acceptIcon;
    }

    /**
     * Maps the switches to a subtitle: date only gives the date, time only gives the time, both
     * give date and time, and neither gives null (no subtitle).
     */
    @Nullable
    private String getDate() {
        String date = null;
        if (dateSwitch.isChecked() || timeSwitch.isChecked()) {
            if (dateSwitch.isChecked() && !timeSwitch.isChecked()) {
                date = LocalizationUtils.getLocalizedDate(getContext());
            } else if (!dateSwitch.isChecked() && timeSwitch.isChecked()) {
                date = LocalizationUtils.getLocalizedTime(getContext());
            } else {
                date = LocalizationUtils.getLocalizedDateTime(getContext());
            }
        }
        return date;
    }

    /**
     * Each subscription adds a new text watcher that emits the full text after every change; the
     * type is raw, so subscribers cast the items to String.
     */
    @NonNull
    private Observable getTextWatcherObservable(final EditText editText) {
        return Observable.create(
                emitter ->
                        editText.addTextChangedListener(new SimpleTextWatcher() {
                            @Override
                            public void afterTextChanged(Editable s) {
                                emitter.onNext(s.toString());
                            }
                        })
        );
    }

    /**
     * Returns early when already GONE so repeated calls do not restart the animation; the
     * non-animated path clears any running animation before hiding.
     */
    @VisibleForTesting
    @SuppressLint("RestrictedApi")
    private void hideConfirmationFAB(boolean animated) {
        if (floatingActionButton.getVisibility() == GONE) {
            return;
        }
        if (animated) {
            scaleDownView(floatingActionButton).subscribe();
        } else {
            floatingActionButton.clearAnimation();
            floatingActionButton.setVisibility(GONE);
        }
    }

    /**
     * Every styled value and the icon are read before the TypedArray is recycled, and the layout
     * is inflated before any findViewById call.
     */
    private void init() {
        final TypedArray styledAttributes = StampPickerLayout.getStampPickerStyle(getContext());

        backgroundColor = styledAttributes.getColor(
                R.styleable.pspdf__StampPicker_pspdf__backgroundColor,
                Color.WHITE
        );

        @ColorInt final int primaryTextColor = styledAttributes.getColor(
                R.styleable.pspdf__StampPicker_pspdf__textColor,
                ContextCompat.getColor(getContext(), R.color.pspdf__color_gray_dark)
        );

        @ColorInt final int secondaryTextColor = styledAttributes.getColor(
                R.styleable.pspdf__StampPicker_pspdf__hintColor,
                ContextCompat.getColor(getContext(), R.color.pspdf__color_gray)
        );

        @ColorInt final int fabItemColor = styledAttributes.getColor(
                R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIconColor,
                Color.WHITE
        );
        @ColorInt final int fabBackgroundColor = styledAttributes.getColor(
                R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIconBackgroundColor,
                ThemeUtils.getThemeColor(
                        getContext(),
                        androidx.appcompat.R.attr.colorAccent
                )
        );

        final Drawable acceptCustomStampDrawable = getCustomStampAcceptIcon(styledAttributes, fabItemColor);

        styledAttributes.recycle();

        // Must run before the findViewById calls below, since they look up children of the
        // inflated layout.
        initRootLayout();

        stampImageView = findViewById(R.id.pspdf__custom_stamp_creator_dialog_image);

        initCustomStampText(primaryTextColor, secondaryTextColor);

        final LinearLayout container = findViewById(R.id.pspdf__custom_stamp_creator_dialog_linear_container);
        initColorPickerView(container);

        initDateAndTimeSwitches(primaryTextColor);

        initFab(fabBackgroundColor, acceptCustomStampDrawable);

        // Sets the starting visibility without animation, based on whatever text the field holds.
        confirmationFabVisibility(customStampText.getText().toString().trim(), false);

        // Has no effect here, because stampPickerItem is still null while the constructor runs.
        upgradeCustomStampDateTime();
    }

    private void initColorPickerView(@NonNull LinearLayout container) {
        colorPickerView = new ColorPickerView(getContext(), PresentationUtils.ANNOTATION_PICKER_DEFAULT_CUSTOM_STAMP_COLORS, false);
        colorPickerView.setId(R.id.pspdf__custom_stamp_creator_dialog_color_picker);

        // Skipped when called from init, since no item is set yet; setCustomStamp applies the
        // item's color later.
        if (this.stampPickerItem != null && this.stampPickerItem.getTextColor() != null) {
            colorPickerView.setSelectedColor(this.stampPickerItem.getTextColor());
        }
        colorPickerView.setShowSelectionIndicator(true);
        // A picked color is written to the annotation first, and replaceTextCustomStamp then
        // copies annotation.getColor() into the new item, so the color moves from the picker to
        // the annotation and then to the item.
        colorPickerView.setOnColorPickedListener((colorPicker, color) -> {
            if (annotation == null) {
                return;
            }

            annotation.setColor(color);
            // Passes the item's current subtitle so the date and time text stays unchanged.
            upgradeCustomStamp(customStampText.getText().toString().trim(), stampPickerItem.getSubtitle());
        });

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int colorPickerPixelsMargin = ViewUtils.dpToPx(getContext(), COLOR_PICKER_MARGIN_DP);
        layoutParams.setMargins(colorPickerPixelsMargin, colorPickerPixelsMargin, colorPickerPixelsMargin, 0);
        colorPickerView.setLayoutParams(layoutParams);

        // Index 1 places the picker as the second child of the container.
        container.addView(colorPickerView, 1);
    }

    private void initCustomStampText(@ColorInt int primaryTextColor, @ColorInt int secondaryTextColor) {
        customStampText = findViewById(R.id.pspdf__custom_stamp_creator_dialog_text);
        customStampText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_TITLE_LENGTH) });
        // Any editor action hides the keyboard and clears focus; returning true consumes the
        // action.
        customStampText.setOnEditorActionListener((v, actionId, event) -> {
            KeyboardUtils.hideKeyboard(customStampText);
            customStampText.clearFocus();
            return true;
        });

        // doOnNext runs before debounce, so the preview follows every keystroke while the button
        // only updates after 200 ms without typing. For example, typing "OK" quickly redraws the
        // preview twice but changes the button's visibility once, 200 ms after the last key.
        getTextWatcherObservable(customStampText)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(string -> {
                    if (stampPickerItem != null) {
                        upgradeCustomStamp(((String)string).trim(), stampPickerItem.getSubtitle());
                    }
                })
                .debounce(VIEW_TRANSITION_DURATION_MS, TimeUnit.MILLISECONDS)
                .subscribe(string -> confirmationFabVisibility(((String)string).trim(), true));

        customStampText.setTextColor(primaryTextColor);
        customStampText.setHintTextColor(secondaryTextColor);
    }

    /**
     * Each switch is set to its default before its listener is attached, so the defaults do not
     * trigger a redraw; later toggles rebuild the subtitle.
     */
    private void initDateAndTimeSwitches(@ColorInt int primaryTextColor) {
        dateSwitch = findViewById(R.id.pspdf__custom_stamp_creator_dialog_color_date_switch);
        dateSwitch.setChecked(DATE_SWITCH_DEFAULT_STATE);
        dateSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> upgradeCustomStampDateTime());
        resetPrimaryTextColor(dateSwitch, primaryTextColor);

        timeSwitch = findViewById(R.id.pspdf__custom_stamp_creator_dialog_color_time_switch);
        timeSwitch.setChecked(TIME_SWITCH_DEFAULT_STATE);
        timeSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> upgradeCustomStampDateTime());
        resetPrimaryTextColor(timeSwitch, primaryTextColor);
    }

    private void initFab(@ColorInt int fabBackgroundColor, Drawable acceptCustomStampDrawable) {
        floatingActionButton = findViewById(R.id.pspdf__custom_stamp_creator_dialog_floating_button);
        floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(fabBackgroundColor));
        floatingActionButton.setImageDrawable(acceptCustomStampDrawable);
        floatingActionButton.setOnClickListener(view -> {
            // A click does nothing while there is no item or its title is empty.
            if (listener != null && stampPickerItem != null && !TextUtils.isEmpty(stampPickerItem.getTitle())) {
                listener.onStampCreated(stampPickerItem.mutate());
            }
        });
    }

    private void initRootLayout() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(backgroundColor);
        LayoutInflater.from(getContext()).inflate(R.layout.pspdf__custom_stamp_creator_layout, this, true);
    }

    /**
     * Creates a new CUSTOM item that keeps the previous item's default PDF size and takes its text
     * color from the annotation. It returns null when either is missing, and upgradeCustomStamp
     * then stores that null.
     */
    @Nullable
    private StampPickerItem replaceTextCustomStamp(@NonNull String newText, @Nullable String newSubtext) {
        if (stampPickerItem == null || annotation == null) {
            return null;
        }

        return StampPickerItem.fromPredefinedType(getContext(), PredefinedStampType.CUSTOM)
                .withTitle(newText)
                .withSubtitle(newSubtext)
                .withSize(stampPickerItem.getDefaultPdfWidth(), stampPickerItem.getDefaultPdfHeight())
                .withTextColor(annotation.getColor())
                .build();
    }

    /**
     * Both states get the same color, so the label keeps its color when disabled; EMPTY_STATE_SET
     * matches any state and acts as the fallback because the first matching entry wins.
     */
    private void resetPrimaryTextColor(@NonNull Switch switchCompat, @ColorInt int timeSwitchTextColor) {
        final int[][] states = new int[2][];
        states[0] = new int[] { android.R.attr.state_enabled };
        states[1] = EMPTY_STATE_SET;
        final int[] colors = new int[] { timeSwitchTextColor, timeSwitchTextColor };
        final ColorStateList colorStateList = new ColorStateList(states, colors);
        switchCompat.setTextColor(colorStateList);
    }

    private Completable scaleDownView(View view) {
        // Runs for VIEW_TRANSITION_DURATION_MS / 2, which is 100 ms.
        return Completable.create(new ScaleViewOnSubscribe(view, ScaleViewOnSubscribe.ScaleType.SCALE_DOWN, VIEW_TRANSITION_DURATION_MS / 2))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    private Completable scaleUpView(View view) {
        return Completable.create(new ScaleViewOnSubscribe(view, ScaleViewOnSubscribe.ScaleType.SCALE_UP, VIEW_TRANSITION_DURATION_MS / 2))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    @VisibleForTesting
    @SuppressLint("RestrictedApi")
    private void showConfirmationFAB(boolean animated) {
        // Mirrors hideConfirmationFAB: returns early when already visible, otherwise it scales up
        // or shows the button at once.
        if (floatingActionButton.getVisibility() == VISIBLE) {
            return;
        }
        if (animated) {
            scaleUpView(floatingActionButton).subscribe();
        } else {
            floatingActionButton.clearAnimation();
            floatingActionButton.setVisibility(VISIBLE);
        }
    }

    private void upgradeCustomStamp(@NonNull String newText, @Nullable String newSubtext) {
        // The item is replaced first because createStampDrawable reads stampPickerItem and returns
        // null when it is null.
        stampPickerItem = replaceTextCustomStamp(newText, newSubtext);
        StampDrawable stampDrawable = createStampDrawable(newText, newSubtext);

        stampImageView.setImageDrawable(stampDrawable);
    }

    /**
     * Recomputes the subtitle from the switches while keeping the title. After upgradeCustomStamp
     * the item already holds these values, so the second drawable shows the same content.
     */
    private void upgradeCustomStampDateTime() {
        if (stampPickerItem != null) {
            String subtitleText = getDate();
            upgradeCustomStamp(stampPickerItem.getTitle(), subtitleText);
            StampDrawable stampDrawable = createStampDrawable(stampPickerItem.getTitle(), stampPickerItem.getSubtitle());

            stampImageView.setImageDrawable(stampDrawable);
        }
    }

    private void upgradeEditText() {
        if (stampPickerItem != null && stampPickerItem.getTitle() != null) {
            // setText fires the text watcher, which redraws the preview and, after the debounce,
            // updates the button.
            customStampText.setText(stampPickerItem.getTitle().trim());
        }
    }

    @VisibleForTesting
    @Nullable
    public StampPickerItem getCustomStamp() {
        return stampPickerItem;
    }

    @VisibleForTesting
    public boolean getDateSwitchState() {
        return dateSwitch.isChecked();
    }

    @VisibleForTesting
    public boolean getTimeSwitchState() {
        return timeSwitch.isChecked();
    }

    /**
     * On tablets the background is plain. Otherwise the radius array has zeros for the first two
     * corner pairs and cornerRadius for the last two, so only those two corners are rounded.
     */
    public void roundCornersIfNecessary(boolean isTablet, int cornerRadius) {
        if (isTablet) {
            setBackgroundColor(backgroundColor);
        } else {
            ViewUtils.setRoundedCornersBackground(
                    this,
                    backgroundColor,
                    new float[] { 0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius }
            );
        }
    }

    /**
     * The stamp must be non-null, since its text color is read right away.
     */
    public void setCustomStamp(StampPickerItem stamp) {
        stampPickerItem = stamp;

        if (stampPickerItem.getTextColor() != null) {
            colorPickerView.setSelectedColor(stampPickerItem.getTextColor());
        }

        // Passing true creates a fresh annotation from the new item, so the previous item's title
        // and color are not carried over.
        StampDrawable stampDrawable = createStampDrawable(stampPickerItem.getTitle(), stampPickerItem.getSubtitle(), true);
        stampImageView.setImageDrawable(stampDrawable);

        // Fills in the subtitle from the current switch states before the title is copied into the
        // text field.
        upgradeCustomStampDateTime();
        upgradeEditText();

        // setChecked calls a switch's listener only when its state changes, so switches the user
        // had turned off recompute the subtitle here.
        dateSwitch.setChecked(DATE_SWITCH_DEFAULT_STATE);
        timeSwitch.setChecked(TIME_SWITCH_DEFAULT_STATE);

        // Applies the button's visibility at once, without waiting for the debounced watcher.
        confirmationFabVisibility(customStampText.getText().toString().trim(), false);
    }

    public void setDateSwitchState(boolean isChecked) {
        dateSwitch.setChecked(isChecked);
    }

    public void setTimeSwitchState(boolean isChecked) {
        timeSwitch.setChecked(isChecked);
    }

    public void showKeyboard() {
        // Focus is requested first so that the keyboard attaches to this field.
        customStampText.requestFocus();
        KeyboardUtils.showKeyboard(customStampText);
    }

    /**
     * Returns null while no item is set. The annotation is reused unless forceNewAnnotation is
     * true, so the color set by the picker persists between redraws.
     */
    private StampDrawable createStampDrawable(@NonNull final String title, @Nullable final String subtitle, final boolean forceNewAnnotation) {
        if (stampPickerItem == null) {
            return null;
        }

        // Reuse the existing annotation unless there is none yet or a new one is forced.
        if (annotation == null || forceNewAnnotation) {
            annotation = stampPickerItem.createStampAnnotation(0);
        }

        annotation.setTitle(title);
        annotation.setSubtitle(subtitle);

        StampDrawable stampDrawable = new StampDrawable(getContext(), annotation);
        final RectF boundingBox = annotation.getBoundingBox();

        // sort() orders the edges so that width() and height() are not negative.
        boundingBox.sort();

        // The bounding box size is converted from dp to pixels; for example, a 200 by 70 box on a
        // 2x density screen gives a 400 by 140 px drawable.
        stampDrawable.setIntrinsicSize((int)ViewUtils.dpToPx(getContext(), boundingBox.width()), (int)ViewUtils.dpToPx(getContext(), boundingBox.height()));

        return stampDrawable;
    }
}
