package com.pspdfkit.internal.ui.dialog.stamps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.stamps.PredefinedStampType;
import com.pspdfkit.annotations.stamps.StampPickerItem;
import com.pspdfkit.internal.annotations.drawing.StampDrawable;
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle;
import com.pspdfkit.internal.ui.toolbar.DialogToolbar;
import com.pspdfkit.internal.utilities.KeyboardUtils;
import com.pspdfkit.internal.utilities.LocalizationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of the stamp picker dialog: a toolbar with a back button above either the grid of stamps to pick
 * from, or the creator of a custom stamp.
 */
@SuppressLint("ViewConstructor")
public class StampPickerLayout extends FrameLayout {

    public interface StampPickerLayoutListener {
        void onStampPicked(StampPickerItem stamp, boolean isPickedFromCustomStampPicker);

        /** The toolbar's back button was pressed. */
        void onBack();
    }

    private static final int GRID_COLUMNS = 2;
    private static final int STAMP_ITEM_HEIGHT_DP = 64;
    private static final int PADDING_DP = 16;

    /** The stamp picker's style attributes from the theme; the caller recycles them. */
    @NonNull
    public static TypedArray getStampPickerStyle(@NonNull Context context) {
        return context.getTheme().obtainStyledAttributes(
            null, R.styleable.pspdf__StampPicker, R.attr.pspdf__stampPickerStyle, R.style.PSPDFKit_StampPicker);
    }

    @NonNull private final StampPickerLayoutListener listener;
    @NonNull private final List<StampPickerItem> items = new ArrayList<>();
    @NonNull private final StampsAdapter adapter = new StampsAdapter();
    @NonNull private final LinearLayout stampPicker;
    @NonNull private final CustomStampCreatorLayout customStampCreator;
    @Nullable private StampPickerItem customStampAnnotation;
    @ColorInt private final int backgroundColor;
    private final int cornerRadius;

    public StampPickerLayout(@NonNull Context context, boolean customStampCreatorOpen, @NonNull StampPickerLayoutListener listener) {
        super(context);
        this.listener = listener;

        final TypedArray style = getStampPickerStyle(context);
        backgroundColor = style.getColor(R.styleable.pspdf__StampPicker_pspdf__backgroundColor, Color.WHITE);
        @ColorInt final int textColor = style.getColor(
            R.styleable.pspdf__StampPicker_pspdf__textColor, ContextCompat.getColor(context, R.color.pspdf__color_gray_dark));
        style.recycle();

        final ModalDialogStyle dialogStyle = new ModalDialogStyle(context);
        cornerRadius = dialogStyle.getCornerRadius();

        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        final DialogToolbar toolbar = new DialogToolbar(context, dialogStyle.getTitleStyle());
        toolbar.setTitle(LocalizationUtils.getString(context, R.string.pspdf__annotation_type_stamp));
        toolbar.setNavigationIcon(ViewUtils.getDrawable(context, R.drawable.pspdf__ic_arrow_back, dialogStyle.getTitleStyle().getTitleTextColor()));
        toolbar.setNavigationOnClickListener(v -> listener.onBack());
        root.addView(toolbar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        final FrameLayout content = new FrameLayout(context);
        root.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        stampPicker = new LinearLayout(context);
        stampPicker.setOrientation(LinearLayout.VERTICAL);
        final TextView customStampButton = new TextView(context);
        customStampButton.setId(R.id.pspdf__stamp_picker_custom_stamp_button);
        customStampButton.setText(LocalizationUtils.getString(context, R.string.pspdf__custom_stamp));
        customStampButton.setTextColor(textColor);
        customStampButton.setGravity(Gravity.CENTER);
        final int padding = ViewUtils.dpToPx(context, PADDING_DP);
        customStampButton.setPadding(padding, padding, padding, padding);
        customStampButton.setOnClickListener(v -> showCustomStampCreator());
        stampPicker.addView(customStampButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        final RecyclerView grid = new RecyclerView(context);
        grid.setId(R.id.pspdf__stamp_picker_grid);
        grid.setLayoutManager(new GridLayoutManager(context, GRID_COLUMNS));
        grid.setAdapter(adapter);
        stampPicker.addView(grid, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        content.addView(stampPicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        customStampCreator = new CustomStampCreatorLayout(context, stamp -> listener.onStampPicked(stamp, true));
        content.addView(customStampCreator);

        setItems(StampPickerItem.getDefaultStampPickerItems(context));
        if (customStampCreatorOpen) {
            showCustomStampCreator();
        } else {
            showStampPicker();
        }
        setFullscreen(false);
    }

    /** Shows the grid of stamps. */
    public void showStampPicker() {
        KeyboardUtils.hideKeyboard(customStampCreator);
        customStampCreator.setVisibility(GONE);
        stampPicker.setVisibility(VISIBLE);
    }

    /** Shows the creator of a custom stamp, starting from the custom stamp set here or an empty one. */
    public void showCustomStampCreator() {
        if (customStampAnnotation == null) {
            customStampAnnotation = StampPickerItem.fromPredefinedType(getContext(), PredefinedStampType.CUSTOM).build();
        }
        customStampCreator.setCustomStamp(customStampAnnotation);
        stampPicker.setVisibility(GONE);
        customStampCreator.setVisibility(VISIBLE);
    }

    public boolean isCustomStampCreatorOpen() {
        return customStampCreator.getVisibility() == VISIBLE;
    }

    /** The stamps of the grid. */
    @NonNull
    public List<StampPickerItem> getItems() {
        return items;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(@NonNull List<StampPickerItem> items) {
        this.items.clear();
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    /** The custom stamp, as far as it was made in the creator while it is open. */
    @Nullable
    public StampPickerItem getCustomStampAnnotation() {
        if (isCustomStampCreatorOpen() && customStampCreator.getCustomStamp() != null) {
            return customStampCreator.getCustomStamp();
        }
        return customStampAnnotation;
    }

    /** The stamp that the custom stamp creator starts from. */
    public void setCustomStampAnnotation(@Nullable StampPickerItem customStampAnnotation) {
        this.customStampAnnotation = customStampAnnotation;
        if (customStampAnnotation != null && isCustomStampCreatorOpen()) {
            customStampCreator.setCustomStamp(customStampAnnotation);
        }
    }

    public boolean getDateSwitchState() {
        return customStampCreator.getDateSwitchState();
    }

    public void setDateSwitchState(boolean isChecked) {
        customStampCreator.setDateSwitchState(isChecked);
    }

    public boolean getTimeSwitchState() {
        return customStampCreator.getTimeSwitchState();
    }

    public void setTimeSwitchState(boolean isChecked) {
        customStampCreator.setTimeSwitchState(isChecked);
    }

    /** A full-screen picker has square corners; a floating one has rounded corners. */
    public void setFullscreen(boolean fullscreen) {
        final float radius = fullscreen ? 0 : cornerRadius;
        ViewUtils.setRoundedCornersBackground(this, backgroundColor, new float[] {radius, radius, radius, radius, radius, radius, radius, radius});
        customStampCreator.roundCornersIfNecessary(fullscreen, cornerRadius);
    }

    private class StampsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final ImageView view = new ImageView(parent.getContext());
            final int padding = ViewUtils.dpToPx(parent.getContext(), PADDING_DP) / 2;
            view.setPadding(padding, padding, padding, padding);
            view.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(parent.getContext(), STAMP_ITEM_HEIGHT_DP)));
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final StampPickerItem item = items.get(position);
            final StampAnnotation stamp = item.createStampAnnotation(0);
            final StampDrawable drawable = new StampDrawable(holder.itemView.getContext(), stamp);
            final RectF box = stamp.getBoundingBox();
            box.sort();
            drawable.setIntrinsicSize(ViewUtils.dpToPx(getContext(), (int) box.width()), ViewUtils.dpToPx(getContext(), (int) box.height()));
            ((ImageView) holder.itemView).setImageDrawable(drawable);
            holder.itemView.setContentDescription(item.getTitle());
            holder.itemView.setOnClickListener(v -> listener.onStampPicked(item, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
