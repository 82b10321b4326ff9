/*
 * JvmName makes these top-level functions callable from Java as PdfUiPanels.togglePanel.
 * togglePanel closes whichever of the three panels is open, then builds the requested one and adds
 * it over the viewer. It tags the panel with the menu item ID so that the next call finds it. The
 * settings panel is a Compose view that maps between the fragment's configuration and the settings
 * state. The outline panel is a tab row above a content frame holding one list at a time. Both
 * receive a close callback that removes the panel by the same ID.
 */
@file:JvmName("PdfUiPanels")

package com.pspdfkit.internal.ui

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.theming.ThemeMode
import com.pspdfkit.document.files.EmbeddedFile
import com.pspdfkit.document.sharing.DocumentSharingProviderProcessor
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import com.pspdfkit.internal.views.adapters.BookmarkListAdapter
import com.pspdfkit.internal.views.adapters.OutlineAdapter
import com.pspdfkit.internal.views.adapters.bookmarks.DocumentBookmarkMetadataResolver
import com.pspdfkit.internal.views.document.editor.ThumbnailGridRecyclerView
import com.pspdfkit.internal.views.outline.AnnotationListView
import com.pspdfkit.internal.views.outline.DocumentInfoListView
import com.pspdfkit.internal.views.outline.OutlinePagerBaseView
import com.pspdfkit.internal.views.outline.embed.EmbeddedFilesListView
import com.pspdfkit.internal.views.utils.bookmarks.BookmarksItemDecoration
import com.pspdfkit.internal.views.utils.bookmarks.BookmarksItemTouchHelper
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.settings.SettingsOptions
import com.pspdfkit.ui.settings.SettingsState
import com.pspdfkit.ui.settings.SettingsView
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Shows the part of the menu item (the outline panel, the thumbnail grid or the settings) over the fragment's viewer
 * in [root], or closes it when it is shown; one part is shown at a time. The part acts on the fragment's document.
 */
fun togglePanel(root: ViewGroup, fragment: PdfFragment, itemId: Int) {
    // Looked up before anything is removed, so the call knows whether this item's panel was the
    // one showing.
    val shown = root.findViewById<View>(itemId)
    listOf(R.id.pspdf__menu_option_outline, R.id.pspdf__menu_option_thumbnail_grid, R.id.pspdf__menu_option_settings)
        .forEach { root.findViewById<View>(it)?.let(root::removeView) }
    val document = fragment.internalDocument
    // A second tap on the same item only closes the panel. Tapping outline twice adds the panel
    // with the outline ID, then finds it, removes it and returns here. Without a document, nothing
    // new opens.
    if (shown != null || document == null) return
    // Looks the panel up by ID when called, so a close after the panel was already removed does
    // nothing.
    val close = { root.findViewById<View>(itemId)?.let(root::removeView); Unit }
    val panel = if (itemId == R.id.pspdf__menu_option_outline) {
        OutlinePanel(fragment, document, close)
    } else if (itemId == R.id.pspdf__menu_option_thumbnail_grid) {
        ThumbnailGridRecyclerView(fragment.requireActivity()).apply {
            setDocument(document, fragment.configuration, object : ThumbnailGridRecyclerView.Listener {
                override fun onPageClick(pageIndex: Int) {
                    fragment.setPageIndex(pageIndex, true)
                    // Choosing a page jumps there and closes the grid.
                    close()
                }

                // The grid marks the selected pages itself; nothing else on the screen acts on a selection.
                override fun onPageSelectionStateChanged() {}
            })
        }
    } else {
        settingsPanel(fragment, close)
    }
    // Every lookup above relies on this ID; without it, the panel could neither be toggled closed
    // nor closed by its own callback.
    panel.id = itemId
    // The part takes the touches on it, so they don't reach the viewer below.
    panel.isClickable = true
    panel.setBackgroundColor(OutlineViewThemeConfiguration(root.context).backgroundColor)
    // Fills the whole root and is added last, so it is drawn above the viewer.
    root.addView(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
}

/** The settings of the viewer; the options saved are applied to the fragment, which shows its document with them. */
private fun settingsPanel(fragment: PdfFragment, close: () -> Unit): View {
    val configuration = fragment.configuration
    val view = fragment.requireView()
    // The viewer's state is mapped in: inverted colours show as the night theme, and a view that
    // keeps the screen on shows a Long.MAX_VALUE timeout, otherwise 0.
    val options = SettingsOptions(
        scrollMode = configuration.scrollMode, layoutMode = configuration.layoutMode, scrollDirection = configuration.scrollDirection,
        themeMode = if (configuration.isInvertColors) ThemeMode.NIGHT else ThemeMode.DEFAULT,
        screenTimeoutMillis = if (view.keepScreenOn) Long.MAX_VALUE else 0L,
    )
    val dialogStyle = ModalDialogStyle(fragment.requireActivity())
    return createComposeView(fragment.requireActivity()) {
        // Remembered across recompositions. Every change from the view copies in the new options
        // and enables saving.
        var state by remember { mutableStateOf(SettingsState(options)) }
        SettingsView(state, dialogStyle, close, { chosen ->
            fragment.setConfiguration(PdfConfiguration.Builder(fragment.configuration).scrollMode(chosen.scrollMode).layoutMode(chosen.layoutMode)
                .scrollDirection(chosen.scrollDirection).invertColors(chosen.themeMode == ThemeMode.NIGHT).build())
            // Only a Long.MAX_VALUE timeout keeps the screen on; any other choice, such as 30000,
            // clears keepScreenOn.
            view.keepScreenOn = chosen.screenTimeoutMillis == Long.MAX_VALUE
            close()
        }) { state = state.copy(options = it, saveEnabled = true) }
    }
}

/**
 * The outline panel: a row of buttons switches between the document's outline, bookmarks, annotations, embedded files
 * and info. A row that stands for a page shows it in the fragment and closes the panel.
 */
private class OutlinePanel(private val fragment: PdfFragment, private val document: InternalPdfDocument, private val close: () -> Unit) :
    LinearLayout(fragment.requireActivity()) {
    private val theme = OutlineViewThemeConfiguration(context)
    /**
     * Holds the single list being shown, and show swaps its only child.
     */
    private val content = FrameLayout(context)
    /**
     * Remembered so that the list being replaced gets its onHide before the next one gets onShow.
     */
    private var shownPage: View? = null

    init {
        orientation = VERTICAL
        val tabs = LinearLayout(context)
        addView(HorizontalScrollView(context).apply { addView(tabs) })
        // Zero height with weight 1 lets the content take all the space left below the tab row.
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        // All lists are built and given the document when the panel opens, not when their tab is
        // first chosen.
        val lists = listOf(
            AnnotationListView(context, { _, annotation -> showPage(annotation.pageIndex) }, fragment.undoManager as? OnEditRecordedListener),
            EmbeddedFilesListView(context) { _, file -> openFile(file) },
            DocumentInfoListView(context),
        ).map { list ->
            list.applyTheme(theme)
            list.setDocument(document, fragment.configuration)
            list.getTitle() to list
        }
        // Outline and bookmarks come first, so the outline is the page shown on opening.
        val pages = listOf(context.getString(R.string.pspdf__outline) to outlineList(), context.getString(R.string.pspdf__bookmarks) to bookmarkList()) + lists
        pages.forEach { (title, page) -> tabs.addView(Button(context).apply { text = title; setOnClickListener { show(page) } }) }
        show(pages.first().second)
    }

    private fun show(page: View) {
        (shownPage as? OutlinePagerBaseView<*>)?.onHide()
        content.removeAllViews()
        content.addView(page)
        shownPage = page
        (page as? OutlinePagerBaseView<*>)?.onShow()
    }

    private fun showPage(pageIndex: Int) {
        fragment.setPageIndex(pageIndex, true)
        close()
    }

    /** An entry runs its action, e.g. goes to its page. */
    private fun outlineList() = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context)
        adapter = OutlineAdapter(context, document.outline, this, { element ->
            element.action?.let(fragment::executeAction)
            // Closes even when the entry has no action.
            close()
        }, {}, {}, "").apply { setDefaultTextColor(theme.defaultTextColor) }
    }

    /** The bookmarks, kept in the document; a bookmark is added for the page shown, and moved or removed while editing. */
    private fun bookmarkList(): View {
        val provider = document.bookmarkProvider
        val adapter = BookmarkListAdapter(context, object : BookmarkListAdapter.BookmarkListAdapterListener {
            override fun onItemClicked(binding: Bookmark, adapterPosition: Int) = showPage(binding.pageIndex)
            // A removal goes straight to the document's bookmark provider.
            override fun onItemRemoved(binding: Bookmark, adapterPosition: Int) = provider.removeBookmark(binding)
            override fun onItemPositionSet(binding: Bookmark, adapterPosition: Int) {
                // After a drag, the bookmark's sort key is set to its new list position, for
                // example 0 for the top row.
                binding.sortKey = adapterPosition
            }
        })
        adapter.setItemColorsAndIcons(theme.defaultTextColor, theme.annotationsBarIconColor, theme.backgroundColor,
            theme.annotationsDragHandleIconColor, theme.annotationsDragHandleIcon)
        // Re-reads the provider each time, so the list shows additions made through it.
        val showBookmarks = { adapter.setBookmarks(provider.getBookmarks(), DocumentBookmarkMetadataResolver(document)) }
        showBookmarks()
        val touchHelper = BookmarksItemTouchHelper(adapter)
        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
            // The same helper drives the touch handling and the decoration.
            ItemTouchHelper(touchHelper).attachToRecyclerView(this)
            addItemDecoration(BookmarksItemDecoration(touchHelper))
        }
        // Captured by the edit button's listener, which flips it and passes it to the adapter.
        var editing = false
        return LinearLayout(context).apply {
            orientation = VERTICAL
            addView(list, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
            addView(LinearLayout(context).apply {
                addView(Button(context).apply {
                    setText(R.string.pspdf__bookmarks_add)
                    setOnClickListener {
                        // Adds a bookmark for the page the fragment shows now, then reloads the
                        // list from the provider.
                        provider.addBookmark(Bookmark(null, fragment.pageIndex))
                        showBookmarks()
                    }
                })
                addView(Button(context).apply {
                    setText(R.string.pspdf__edit)
                    setOnClickListener {
                        editing = !editing
                        adapter.setEditing(editing)
                    }
                })
            })
        }
    }

    /** Offers the copy of the embedded file to the apps that open it. */
    private fun openFile(file: EmbeddedFile) {
        // The copy is prepared on the IO scheduler and the chooser is started on the main thread;
        // a failure is only logged.
        DocumentSharingProviderProcessor.prepareEmbeddedFileForSharing(context, file)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ uri ->
                val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, context.contentResolver.getType(uri))
                // The read grant lets the picked app open the content URI, and the chooser's title
                // is the file name.
                context.startActivity(Intent.createChooser(intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), file.fileName))
            }, { PdfLog.e("PSPDFKit.Outline", it, "Could not open the embedded file ${file.fileName}.") })
    }
}
