package com.pspdfkit.internal.ui.dialog.signatures;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.signatures.signers.Signer;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Displays the signer chooser list, initialized through a {@link #setSigners(Map)} call.
 * <p>The list can be clicked and used as a source for callbacks; the caller needs to provide an
 * implementation for the {@link OnSignerClickedListener}.</p>
 */
public class SignerListView extends CardView {

    /** List of signer identifiers and signers, populated via {@link #setSigners(Map)}. */
    @Nullable
    private List<Map.Entry<String, Signer>> signers;

    /** The unique identifier string of the selected signer. */
    @Nullable private String selectedSignerIdentifier;

    @Nullable private SignersAdapter adapter;

    @Nullable
    private OnSignerClickedListener onSignerClickedListener;

    /**
     * Create signer item view for recycler view.
     */
    private static class SignersViewHolder extends RecyclerView.ViewHolder {

        final TextView signerName;

        SignersViewHolder(View itemView) {
            super(itemView);

            // Both row kinds must contain a TextView with this id, or signerName is null when
            // binding.
            signerName = itemView.findViewById(R.id.pspdf__signature_list_signer_item_textview);
        }

        void setOnSignerDeletedListener(SelectedSignerListViewItem.OnDeleteButtonClickedListener listener) {
            // Plain rows have no delete button, so the listener is silently dropped for them.
            if (itemView instanceof SelectedSignerListViewItem) {
                ((SelectedSignerListViewItem) itemView).setOnDeleteButtonClickedListener(listener);
            }
        }
    }

    /**
     * Provides the views used by {@link SignerListView}.
     * <p>There are two views: an item view with a "delete" button over the selected signer, and
     * a standard list item view for unselected signers.</p>
     */
    private class SignersAdapter extends RecyclerView.Adapter<SignersViewHolder> {

        /**
         * TYPE_SELECTED marks position 0 while a selected identifier is set. TYPE_ITEM marks all
         * other rows.
         */
        private static final int TYPE_SELECTED = 0;
        private static final int TYPE_ITEM = 1;

        @Override
        public int getItemViewType(int position) {
            // This relies on sortSigners() having put the selected signer at index 0. Only that
            // row gets the delete-button layout.
            if (selectedSignerIdentifier != null && position == 0) {
                return TYPE_SELECTED;
            } else {
                return TYPE_ITEM;
            }
        }

        @NonNull
        @Override
        public SignersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == TYPE_SELECTED) {
                view = new SelectedSignerListViewItem(parent.getContext());
                // This view is built in code rather than inflated, so it needs RecyclerView layout
                // params to fill the row width.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                // Attaching is false because the RecyclerView adds the row itself. The root is
                // cast to TextView below, so the layout's root must be a TextView.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pspdf__signer_list_item, parent, false);
                // Tints the row's compound drawables gray using the drawables' intrinsic bounds.
                ViewUtils.tintCompoundDrawablesWithIntrinsicBounds((TextView) view, ContextCompat.getColor(getContext(), R.color.pspdf__color_gray));
            }

            return new SignersViewHolder(view);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void onBindViewHolder(SignersViewHolder holder, int position) {
            // The key and signer are captured as finals so each row's click reports the entry it
            // was bound to, even after the list is re-sorted.
            final Signer signer = signers.get(position).getValue();
            final String signerKey = signers.get(position).getKey();

            holder.signerName.setText(signer.getDisplayName());

            holder.itemView.setOnClickListener((v) -> {
                if (onSignerClickedListener != null) {
                    //noinspection ConstantConditions
                    onSignerClickedListener.onSignerClicked(signerKey, signer);
                }
            });

            // Only the selected signer's item view offers a delete button.
            holder.setOnSignerDeletedListener(() -> {
                // This is set on every holder, but only a SelectedSignerListViewItem forwards it,
                // so plain rows never fire onSignerCleared().
                if (onSignerClickedListener != null) {
                    onSignerClickedListener.onSignerCleared();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Before setSigners() has run, the list is null and the view shows zero rows.
            return signers == null ? 0 : signers.size();
        }
    }

    /**
     * Performs sorting of {@link #signers} according to the current conditions; this is either a
     * locale comparison sort, or a selected on top + locale comparison sort, if a
     * {@link #selectedSignerIdentifier} is set.
     */
    private void sortSigners() {
        // Copied into a local so the comparator sees the identifier that was current when sorting
        // began.
        final String selectedSignerId = selectedSignerIdentifier;
        // Sorts the selected signer to the top and everything else by display name. Map keys are
        // unique, so at most one entry matches and the early returns keep the order consistent.
        Collections.sort(signers, new Comparator<Map.Entry<String, Signer>>() {
            // Collator.getInstance() uses the default locale, so names order by locale rules
            // rather than raw character codes.
            @NonNull private final Collator collator = Collator.getInstance();

            @Override
            public int compare(@NonNull Map.Entry<String, Signer> o1, @NonNull Map.Entry<String, Signer> o2) {
                if (o1.getKey().equals(selectedSignerId)) {
                    return -1;
                }
                if (o2.getKey().equals(selectedSignerId)) {
                    return 1;
                }
                return collator.compare(o1.getValue().getDisplayName(), o2.getValue().getDisplayName());
            }
        });
        // Without this the RecyclerView keeps showing the old order, and the row types (selected
        // versus plain) go stale.
        adapter.notifyDataSetChanged();
    }

    /**
     * Listener for clicks on the signers of a {@link SignerListView}.
     */
    public interface OnSignerClickedListener {
        /**
         * Called when a signer has been selected from the list.
         *
         * @param signerId The identifier of the signer that has been selected.
         */
        void onSignerClicked(@NonNull String signerId, @NonNull Signer signer);

        /**
         * Called when the clear signer button has been clicked.
         */
        void onSignerCleared();
    }

    /**
     * Create a signer list from code.
     */
    public SignerListView(Context context) {
        super(context);
        init();
    }

    /**
     * Create a signer list from an inflated view.
     */
    public SignerListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SignerListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflate the layout.
        //noinspection ConstantConditions
        LayoutInflater.from(getContext()).inflate(R.layout.pspdf__signer_list_view_popup, this, true);
        RecyclerView recycler = findViewById(R.id.pspdf__signerRecyclerList);
        // The adapter is created here, before any setSigners() call, because sortSigners()
        // dereferences it.
        recycler.setAdapter(adapter = new SignersAdapter());
        //noinspection ConstantConditions
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Turns any width mode into EXACTLY at the offered size, so the card fills the available width
     * instead of wrapping its rows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fix the signer list width.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                        heightMeasureSpec);
    }

    /**
     * Sets up a listener interface for selection callbacks.
     *
     * @param onSignerClickedListener The listener for these callbacks.
     */
    public void setOnSignerClickedListener(@NonNull OnSignerClickedListener onSignerClickedListener) {
        this.onSignerClickedListener = onSignerClickedListener;
    }

    /**
     * Sets up a signer for special treatment (see {@link #sortSigners()} and
     * {@link SelectedSignerListViewItem}).
     *
     * @param signerIdentifier The identifier of the signer (or {@code null} to disable special
     *                         treatment).
     */
    public void setSelectedSignerIdentifier(@Nullable String signerIdentifier) {
        // Returns early when the selection has not changed, avoiding a needless re-sort and full
        // refresh.
        if (selectedSignerIdentifier == null && signerIdentifier == null) {
            return;
        } else if (selectedSignerIdentifier != null && selectedSignerIdentifier.equals(signerIdentifier)) {
            return;
        }

        // Setting null drops the selected-on-top rule, so the next sort is purely by name.
        selectedSignerIdentifier = signerIdentifier;
        // Before setSigners() there is no list to sort; setSigners() sorts it with this selection.
        if (signers != null) {
            sortSigners();
        }
    }

    /**
     * Sets up the signer list for the list view.
     *
     * @param signersMap The {@link Signer} map to use for the list.
     */
    public void setSigners(Map<String, Signer> signersMap) {
        // The map's entries are copied into a new list so they can be re-sorted in place. The
        // map's own iteration order is ignored.
        this.signers = new ArrayList<>(signersMap.entrySet());
        // Sorts the new list right away and refreshes the adapter, so the list is never shown
        // unsorted.
        sortSigners();
    }
}
