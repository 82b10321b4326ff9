/*
 * Looks up the content-editing create-text-block views once, from the given root, when the object
 * is built.
 */
package com.pspdfkit.ui

import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pspdfkit.R

/** The views of the UI over a document that the SDK's coordinators drive: the content-editing mode's create-text-block buttons. */
class PSPDFKitViews(rootView: View) {
    /**
     * findViewById returns null when the root has no view with that id, hence each field is
     * nullable.
     */
    val createTextBlockButtonsContainer: View? = rootView.findViewById(R.id.pspdf__create_text_block_buttons)
    val mainPageCreateTextBlockButton: FloatingActionButton? = rootView.findViewById(R.id.pspdf__main_page_create_text_block_button)
    val secondPageCreateTextBlockButton: FloatingActionButton? = rootView.findViewById(R.id.pspdf__second_page_create_text_block_button)
}
