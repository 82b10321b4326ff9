package com.pspdfkit.internal.ui.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.internal.ui.dialog.utils.DialogTitleView;
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle;
import com.pspdfkit.internal.utilities.ThemeUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.utils.recyclerview.AutoSpanGridLayoutManager;
import com.pspdfkit.ui.actionmenu.ActionMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout of an action menu.
 *
 * <p>Do not use this directly, instead configure and obtain a dialog with {@link ActionMenuDialog}.
 */
class ActionMenuLayout extends FrameLayout {

    public static final int[] ATTRS = R.styleable.pspdf__ActionMenu;
    public static final int DEF_STYLE_ATTR = R.attr.pspdf__actionMenuStyle;
    public static final int DEF_STYLE_RES = R.style.PSPDFKit_ActionMenu;

    /**
     * At 120 dp per item, a 400 dp wide list fits 3 columns; the grid never drops below
     * MIN_GRID_COLUMNS.
     */
    public static final int MENU_ITEM_WIDTH_DP = 120; // Item width used to calculate the number of grid columns
    private static final int MIN_GRID_COLUMNS = 3;

    @NonNull
    private final ActionMenuDialog parent;

    @ColorInt
    public int fixedActionsIconBackgroundColor;
    @ColorInt
    public int fixedActionsPanelBackgroundColor;
    @ColorInt
    public int labelColor;
    @ColorInt
    public int backgroundColor;

    private DialogTitleView menuTitle;
    private RecyclerView standardMenuList;
    private RecyclerView fixedMenuList;

    private ActionMenuAdapter standardMenuListAdapter;
    private ActionMenuAdapter fixedMenuListAdapter;

    public ActionMenuLayout(@NonNull final ActionMenuDialog parent) {
        // The theme is resolved before super runs, because the wrapped context must already carry
        // the action menu theme when the view is created.
        super(new ContextThemeWrapper(parent.getContext(), getTheme(parent.getContext())));
        this.parent = parent;
        init();
    }

    /** Returns a configured {@link RecyclerView} */
    @NonNull
    private RecyclerView configureRecyclerView(@NonNull final View layout, @IdRes final int recyclerViewId, @NonNull final ActionMenuAdapter adapter) {
        final RecyclerView recyclerView = layout.findViewById(recyclerViewId);
        // Nested scrolling is off so both grids scroll together with the enclosing layout instead
        // of on their own.
        recyclerView.setNestedScrollingEnabled(false);
        final AutoSpanGridLayoutManager layoutManager =
            new AutoSpanGridLayoutManager(getContext(), MIN_GRID_COLUMNS, ViewUtils.dpToPx(getContext(), MENU_ITEM_WIDTH_DP));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        return recyclerView;
    }

    /** Return {@link com.pspdfkit.internal.ui.dialog.ActionMenuAdapter.ActionMenuAdapterListener} that relays callbacks on to {@link #parent}. */
    @NonNull
    private ActionMenuAdapter.ActionMenuAdapterListener getActionMenuLayoutListener() {
        // Both adapters share this relay, so fixed and standard items reach the dialog through the
        // same callbacks.
        return new ActionMenuAdapter.ActionMenuAdapterListener() {
            @Override
            public void onItemClick(@NonNull final ActionMenuItem item) {
                parent.onItemClick(item);
            }

            @Override
            public boolean onItemLongClick(@NonNull final ActionMenuItem item) {
                return parent.onItemLongClick(item);
            }
        };
    }

    /**
     * Returns theme resource id, with theme resources specified by the given arguments.
     *
     * @param context Context to obtain the theme from.
     * @return Layout theme resource id.
     */
    @StyleRes
    private static int getTheme(@NonNull Context context) {
        return ThemeUtils.getThemeResourceId(context, DEF_STYLE_ATTR, DEF_STYLE_RES);
    }

    private void init() {
        final ViewGroup layout = (ViewGroup) LayoutInflater
            .from(getContext())
            .inflate(R.layout.pspdf__action_menu_layout, this, false);
        // The layout is inflated with attachToRoot false and then added with match_parent params,
        // so it fills this frame whatever its XML root declares.
        addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // These colors must be read before the prepare steps run, because the adapters and
        // backgrounds copy the values at construction. Later changes to the public fields don't
        // reach views that are already built.
        final TypedArray styleAttributes = ActionMenuDialog.getActionMenuStyle(getContext());

        backgroundColor = styleAttributes.getColor(R.styleable.pspdf__ActionMenu_pspdf__backgroundColor, Color.WHITE);
        labelColor =
            styleAttributes.getColor(
                R.styleable.pspdf__ActionMenu_pspdf__labelColor,
                ContextCompat.getColor(getContext(), R.color.pspdf__action_menu_label_color));
        fixedActionsPanelBackgroundColor =
            styleAttributes.getColor(
                R.styleable.pspdf__ActionMenu_pspdf__fixedActionsPanelBackgroundColor,
                ContextCompat.getColor(getContext(), R.color.pspdf__action_menu_fixed_items_background));
        fixedActionsIconBackgroundColor =
            styleAttributes.getColor(
                R.styleable.pspdf__ActionMenu_pspdf__fixedActionsIconBackground,
                ThemeUtils.getThemeColor(getContext(), androidx.appcompat.R.attr.colorAccent, R.color.pspdf__color));
        // The TypedArray is recycled right after its last read; reading any attribute after this
        // point isn't allowed.
        styleAttributes.recycle();

        // The title is prepared first so that it takes index 0 and sits above both lists.
        prepareShareLabel(layout);
        prepareFixedMenuItemsLayout(layout);
        prepareShareList(layout);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setFitsSystemWindows(true);
    }

    /** Prepare the row that shows fixed menu items. */
    private void prepareFixedMenuItemsLayout(@NonNull final View layout) {
        fixedMenuListAdapter = new ActionMenuAdapter(getActionMenuLayoutListener(), fixedActionsIconBackgroundColor, labelColor);

        fixedMenuList =
            configureRecyclerView(
                layout,
                R.id.pspdf__fixed_menu_recycler_view,
                fixedMenuListAdapter);
        fixedMenuList.setBackgroundColor(fixedActionsPanelBackgroundColor);
    }

    /** Prepare the share label row (styles and text). */
    private void prepareShareLabel(@NonNull final ViewGroup layout) {
        final ModalDialogStyle style = new ModalDialogStyle(getContext());
        menuTitle = new DialogTitleView(getContext(), style);
        layout.addView(menuTitle, 0);
        menuTitle.setTitle(R.string.pspdf__share);

        // Only the top two corners are rounded; each radius pair is x,y for top-left, top-right,
        // bottom-right and bottom-left. The 2 is added to the dialog's corner radius, so a radius
        // of 8 gives 10.
        final int radius = style.getCornerRadius() + 2;
        final float[] radii = new float[] {radius, radius, radius, radius, 0, 0, 0, 0};
        ViewUtils.setRoundedCornersBackground(
            layout, backgroundColor,
            radii);
    }

    /** Prepare the list that contains standard share targets. */
    private void prepareShareList(@NonNull final View layout) {
        // Passing 0 turns off the icon circle, so standard items show plain icons.
        standardMenuListAdapter = new ActionMenuAdapter(getActionMenuLayoutListener(), 0, labelColor);
        standardMenuList =
            configureRecyclerView(
                layout,
                R.id.pspdf__standard_menu_recycler_view,
                standardMenuListAdapter);
    }

    /**
     * Set the list of fixed menu list items.
     *
     * @param fixedMenuItems the list of fixed menu list items.
     */
    private void setFixedMenuItems(@NonNull final List<ActionMenuItem> fixedMenuItems) {
        fixedMenuListAdapter.setItems(fixedMenuItems);
        // An empty list hides its row completely, so it takes no space.
        fixedMenuList.setVisibility(fixedMenuItems.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Set the list of standard menu items.
     *
     * @param standardMenuItems the list of standard menu items.
     */
    private void setStandardMenuItems(@NonNull final List<ActionMenuItem> standardMenuItems) {
        standardMenuListAdapter.setItems(standardMenuItems);
        standardMenuList.setVisibility(standardMenuItems.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Returns the height of the {@link #menuTitle} view or 0 if it's hidden. */
    public int getTitleHeight() {
        // A title hidden by setTitle(null) counts as 0 height.
        return menuTitle.getVisibility() == View.VISIBLE ? menuTitle.getTitleHeight() : 0;
    }

    /**
     * Set the list of menu items.
     *
     * @param menuItems the list of menu list items.
     */
    public void setMenuItems(@NonNull final List<ActionMenuItem> menuItems) {
        final List<ActionMenuItem> fixedMenuItems = new ArrayList<>();
        final List<ActionMenuItem> standardMenuItems = new ArrayList<>();

        // Any item type other than FIXED goes into the standard list. The original order is kept
        // within each group.
        for (final ActionMenuItem item : menuItems) {
            if (item.getItemType() == ActionMenuItem.MenuItemType.FIXED) {
                fixedMenuItems.add(item);
            } else {
                standardMenuItems.add(item);
            }
        }

        setFixedMenuItems(fixedMenuItems);
        setStandardMenuItems(standardMenuItems);
    }

    /**
     * Sets the text for the title of the menu.
     * @param menuTitle Title of the menu. If set to null, title won't be displayed.
     */
    public void setTitle(@Nullable String menuTitle) {
        if (menuTitle == null) {
            this.menuTitle.setVisibility(View.GONE);
        } else {
            this.menuTitle.setVisibility(View.VISIBLE);
            this.menuTitle.setTitle(menuTitle);
        }
    }
}
