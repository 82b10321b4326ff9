package com.pspdfkit.internal.ui.dialog.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;

import com.pspdfkit.internal.utilities.LocalizationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;

/** The title bar of a modal dialog, coloured after the dialog's style. */
@SuppressLint("ViewConstructor")
public class DialogTitleView extends AppCompatTextView {

    /** The colours and height of a dialog's title. */
    public static class DialogTitleViewStyle {
        @ColorInt private final int titleColor;
        @ColorInt private final int titleTextColor;
        private final int titleHeight;

        public DialogTitleViewStyle(@ColorInt int titleColor, @ColorInt int titleTextColor, int titleHeight) {
            this.titleColor = titleColor;
            this.titleTextColor = titleTextColor;
            this.titleHeight = titleHeight;
        }

        /** The background colour of the title. */
        @ColorInt
        public int getTitleColor() {
            return titleColor;
        }

        @ColorInt
        public int getTitleTextColor() {
            return titleTextColor;
        }

        /** The height of the title in pixels. */
        public int getTitleHeight() {
            return titleHeight;
        }
    }

    private static final int TITLE_PADDING_DP = 16;
    private static final int TITLE_TEXT_SIZE_SP = 18;

    @NonNull private final DialogTitleViewStyle style;

    public DialogTitleView(@NonNull Context context, @NonNull ModalDialogStyle modalDialogStyle) {
        super(context);
        style = modalDialogStyle.getTitleStyle();
        setBackgroundColor(style.getTitleColor());
        setTextColor(style.getTitleTextColor());
        setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZE_SP);
        setGravity(Gravity.CENTER_VERTICAL);
        final int padding = ViewUtils.dpToPx(context, TITLE_PADDING_DP);
        setPadding(padding, 0, padding, 0);
        setHeight(style.getTitleHeight());
    }

    public void setTitle(@StringRes int title) {
        setText(LocalizationUtils.getString(getContext(), title));
    }

    public void setTitle(@Nullable String title) {
        setText(title);
    }

    /** The height of the title in pixels. */
    public int getTitleHeight() {
        return style.getTitleHeight();
    }
}
