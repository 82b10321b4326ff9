/*
 * Shows a document's annotations in a RecyclerView tab of the outline pager, with a bottom bar
 * that clears all annotations or toggles an edit mode. An AnnotationListProvider reads annotations
 * from the document and feeds the adapter, then reports back through onAnnotationsUpdated, which
 * switches the progress bar and empty text and enables or disables the bar's buttons. Item taps,
 * deletes, long presses and drag reorders from the adapter are passed on to the tap listener, the
 * provider or the clipboard. A refresh needs a document: without one it only sets a flag, and the
 * next setDocument then calls refreshIfSelected.
 */
package com.pspdfkit.internal.views.outline

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.document.DocumentPermissions
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import com.pspdfkit.internal.utilities.ClipboardUtils
import com.pspdfkit.internal.utilities.ColorUtils
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.views.outline.annotations.AnnotationListProvider
import com.pspdfkit.internal.views.outline.annotations.AnnotationRecyclerAdapter
import com.pspdfkit.internal.views.outline.annotations.ListItem
import com.pspdfkit.internal.views.utils.annotations.AnnotationsItemTouchHelper
import java.util.EnumSet

/**
 * Lists annotations in a PDF document and allows clicking on them in order to jump to them.
 * The base class controls the refresh mechanism and its performed when setDocument is called.
 */
internal class AnnotationListView(
    context: Context,
    private val onItemTappedListener: OutlinePagerBaseView.OnItemTappedListener<Annotation>,
    listener: OnEditRecordedListener?
) : OutlinePagerBaseView<Annotation>(context), AnnotationRecyclerAdapter.AnnotationRecyclerAdapterListener,
    AnnotationListProvider.AnnotationProviderListener {

    /**
     * Receives the provider's items and, with this view as its listener, reports clicks, delete
     * taps, long presses and new positions back here.
     */
    private val adapter: AnnotationRecyclerAdapter

    /**
     * Drag and swipe callback built on the adapter and attached through ItemTouchHelper in init;
     * its editing flag is kept in step with editing.
     */
    private val touchHelper: AnnotationsItemTouchHelper

    // The displayed document.
    private var document: PdfDocument? = null

    // Whether the displayed document allows editing.
    private var doesConfigurationAllowEditing = false

    // Whether or not annotation editing is enabled.
    private var isEditingEnabled = false

    // An instance of the annotation provider fetches annotations from the document and notifies the adapter.
    private val annotationListProvider: AnnotationListProvider

    // Whether the current document needs annotation refresh after setDocument() has been called.
    private var needsAnnotationListRefresh = false
    /**
     * Shown only while both isEditingEnabled and doesConfigurationAllowEditing are true.
     */
    private val bottomBar: View
    private val clearButton: Button
    private val editButton: ImageButton
    private val annotationListEmptyView: TextView
    private val annotationListProgressBar: ProgressBar
    /**
     * True while edit mode is on; the edit button toggles it, an empty list forces it off, and it
     * blocks clipboard copies on long press.
     */
    private var editing = false

    // Icons used for editing UI.
    private var editIcon: Drawable? = null
    /**
     * Both icons stay null until applyTheme builds them.
     */
    private var doneEditingIcon: Drawable? = null
    /**
     * Only setAnnotationListReorderingEnabled passes this value on to the provider; the assignment
     * in init does not.
     */
    private var isAnnotationListReorderingEnabled = false

    init {
        // The adapter must exist before the provider, which is given it so fetched items reach the
        // list.
        adapter = AnnotationRecyclerAdapter(context, this)
        isEditingEnabled = true
        isAnnotationListReorderingEnabled = true
        // Starts with the default listed types until setListedAnnotationTypes replaces them.
        annotationListProvider = AnnotationListProvider(PdfActivityConfiguration.DEFAULT_LISTED_ANNOTATION_TYPES, adapter,
            this, listener)
        // Inflated without attaching and added below, so the children can be looked up on the
        // returned layout before addView.
        val layout = LayoutInflater.from(context).inflate(R.layout.pspdf__outline_annotation_view, this, false)
        annotationListEmptyView = layout.findViewById<TextView>(R.id.pspdf__annotation_list_empty_text)
        annotationListProgressBar = layout.findViewById<ProgressBar>(R.id.pspdf__annotation_list_progress_bar)
        // Hidden until refresh finds an empty adapter and shows it.
        annotationListProgressBar.visibility = View.INVISIBLE
        addView(layout)
        val recyclerView = layout.findViewById<RecyclerView>(R.id.pspdf__annotation_list_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))
        recyclerView.adapter = adapter
        touchHelper = AnnotationsItemTouchHelper(adapter)
        ItemTouchHelper(touchHelper).attachToRecyclerView(recyclerView)
        // These lookups search this view's hierarchy, so they depend on the addView call above
        // having run.
        bottomBar = findViewById(R.id.pspdf__annotation_list_toolbar)
        clearButton = findViewById(R.id.pspdf__annotation_list_clear_all)
        clearButton.setOnClickListener {
            // Clearing asks for confirmation: only the positive button makes the provider remove
            // every item, and Cancel just dismisses the dialog.
            AlertDialog.Builder(context)
                .setMessage(
                    LocalizationUtils.getString(context, R.string.pspdf__clear_annotations_confirm)
                )
                .setPositiveButton(
                    LocalizationUtils.getString(context, R.string.pspdf__clear_annotations)
                ) { dialogInterface, i -> annotationListProvider.removeAllItems() }.setNegativeButton(
                    LocalizationUtils.getString(
                        context,
                        R.string.pspdf__cancel
                    ), null
                )
                .create().show()
        }
        editButton = findViewById(R.id.pspdf__annotation_list_edit)
        editButton.setOnClickListener {
            if (editing) {
                stopEditingAnnotations()
            } else {
                startEditingAnnotations()
            }
        }
    }

    /**
     * Clear and edit make sense only with at least one annotation in the adapter.
     */
    private fun areEditingButtonsEnabled(): Boolean {
        return adapter.annotationCount > 0
    }

    /**
     * The flag, the touch helper and the adapter must change together so dragging, delete controls
     * and the icon all match the mode.
     */
    private fun startEditingAnnotations() {
        editing = true
        touchHelper.setEditing(true)
        adapter.isEditing = true
        editButton.setImageDrawable(doneEditingIcon)
    }

    private fun stopEditingAnnotations() {
        editing = false
        touchHelper.setEditing(false)
        adapter.isEditing = false
        editButton.setImageDrawable(editIcon)
    }

    /**
     * Runs after every provider update; an empty list also forces edit mode off and dims both
     * buttons to half opacity (alpha 0.5, drawable alpha 128 of 255).
     */
    private fun updateButtonEnabledState() {
        clearButton.isEnabled = areEditingButtonsEnabled()
        editButton.isEnabled = areEditingButtonsEnabled()
        if (areEditingButtonsEnabled()) {
            clearButton.alpha = 1.0f
            editButton.drawable.alpha = 255
        } else {
            stopEditingAnnotations()
            clearButton.alpha = 0.5f
            editButton.drawable.alpha = 128
        }
    }

    /**
     * Editing UI needs both the caller's switch and a document and configuration that allow
     * annotation editing.
     */
    private fun updateEditingBarVisibility() {
        if (isEditingEnabled && doesConfigurationAllowEditing) {
            bottomBar.visibility = View.VISIBLE
        } else {
            bottomBar.visibility = View.GONE
        }
    }

    /**
     * Both icons are tinted with the bar icon color, and the empty-list text uses a brightened
     * form of the default text color.
     */
    override fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration) {
        setBackgroundColor(themeConfiguration.backgroundColor)
        annotationListEmptyView.setTextColor(ColorUtils.brightenColor(themeConfiguration.defaultTextColor))
        adapter.applyTheme(themeConfiguration)
        clearButton.setTextColor(themeConfiguration.annotationsBarIconColor)
        editIcon = ViewUtils.getDrawable(context, themeConfiguration.annotationsEditIcon, themeConfiguration.annotationsBarIconColor)
        editButton.setImageDrawable(editIcon)
        doneEditingIcon =
            ViewUtils.getDrawable(context, themeConfiguration.annotationsDoneIcon, themeConfiguration.annotationsBarIconColor)
        bottomBar.setBackgroundColor(themeConfiguration.annotationsBarBackgroundColor)
    }

    /**
     * A non-empty list hides the progress bar and empty text. An empty list with loading still
     * true leaves both as they are, so a spinner shown by refresh keeps spinning; an empty list
     * with loading false shows the empty text.
     */
    override fun onAnnotationsUpdated(annotations: List<ListItem>, loading: Boolean) {
        if (!annotations.isEmpty()) {
            annotationListProgressBar.visibility = View.GONE
            annotationListEmptyView.visibility = View.INVISIBLE
        } else if (!loading) {
            annotationListProgressBar.visibility = View.GONE
            annotationListEmptyView.visibility = View.VISIBLE
        }
        updateButtonEnabledState()
    }

    override fun getTabButtonId(): Int {
        return R.id.pspdf__menu_pdf_outline_view_annotations
    }

    override fun getTitle(): String {
        return LocalizationUtils.getString(context, R.string.pspdf__annotations)
    }

    /**
     * Detaching is handled like hiding so the provider stops fetching.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onHide()
    }

    override fun onHide() {
        super.onHide()
        // Stop the provider from fetching annotations from the document.
        annotationListProvider.stopAnnotationUpdate()
    }

    /**
     * Items without an annotation are ignored; for the rest the hide listener is notified and an
     * analytics event is sent before the tap listener is called.
     */
    override fun onItemClicked(item: ListItem) {
        val annotation = item.annotation
        if (annotation != null) {
            notifyOnHideListener()
            Modules.getAnalytics().event("tap_annotation_in_outline_list")
                .addAnnotationData(annotation)
                .send()
            onItemTappedListener.onItemTapped(this, annotation)
        }
    }

    override fun onItemDeleteClicked(item: ListItem) {
        annotationListProvider.removeItem(item)
    }

    /**
     * Copies only when the document grants EXTRACT, the item holds an annotation and edit mode is
     * off.
     */
    override fun onItemLongPressed(item: ListItem) {
        val annotation = item.annotation
        // Copy the title of the list item to the clipboard.
        if (document != null && document!!.hasPermission(DocumentPermissions.EXTRACT) && annotation != null && !editing) {
            val title = item.getTitle(context)
            ClipboardUtils.setClipboardText(
                title, title, context,
                R.string.pspdf__text_copied_to_clipboard
            )
        }
    }

    /**
     * Forwards a drag reorder with the z-index the adapter computed for the moved item.
     */
    override fun onItemPositionSet(annotation: ListItem, destinationAnnotation: ListItem, newZIndex: Int) {
        annotationListProvider.onAnnotationSwap(annotation, destinationAnnotation, newZIndex)
    }

    override fun onShow() {
        super.onShow()
        refreshIfSelected()
    }

    override fun refresh() {
        // Without a document the refresh is deferred until one is set.
        if (document == null) {
            needsAnnotationListRefresh = true
            return
        }
        // A real refresh is starting, so the deferred request is dropped.
        needsAnnotationListRefresh = false
        // If the adapter currently has no annotations, it means we need to show an activity
        // indicator until the fetch completes.
        if (adapter.annotationCount <= 0) {
            annotationListProgressBar.visibility = View.VISIBLE
        }

        // Start fetching the list of annotations from the provider.
        annotationListProvider.refreshAnnotations()
    }

    /** Can be called to enable or disable annotation editing. This only applies when document editing is possible. */
    fun setAnnotationEditingEnabled(isEditingEnabled: Boolean) {
        this.isEditingEnabled = isEditingEnabled
        updateEditingBarVisibility()
    }

    /** Can be called to enable or disable annotation list reordering. This is part of annotation editing. */
    fun setAnnotationListReorderingEnabled(isAnnotationListReorderingEnabled: Boolean) {
        this.isAnnotationListReorderingEnabled = isAnnotationListReorderingEnabled
        annotationListProvider.annotationListReorderingEnabled = isAnnotationListReorderingEnabled
    }

    /**
     * Passes the document and configuration to the adapter and provider, then recomputes whether
     * editing is allowed.
     */
    override fun setDocument(document: InternalPdfDocument?, configuration: PdfConfiguration?) {
        this.document = document
        adapter.currentConfiguration = configuration
        annotationListProvider.document = document
        annotationListProvider.configuration = configuration
        // False whenever the configuration or document is null, whatever the feature check would
        // return.
        doesConfigurationAllowEditing = (configuration != null && document != null && Modules.getFeatures()
            .canEditAnnotationsAndIsEnabled(configuration))
        // Show editing UI only if a document and configuration has been configured.
        updateEditingBarVisibility()
        // Performs a refresh that an earlier refresh call deferred because no document was set.
        if (needsAnnotationListRefresh) {
            refreshIfSelected()
        }
    }

    /** Updates the list of annotation types for which annotations will be listed in the outline view. */
    fun setListedAnnotationTypes(listedAnnotationTypes: EnumSet<AnnotationType>) {
        // New types take effect on the next fetch, started here through refreshIfSelected.
        annotationListProvider.listedAnnotationTypes = listedAnnotationTypes
        refreshIfSelected()
    }
}
