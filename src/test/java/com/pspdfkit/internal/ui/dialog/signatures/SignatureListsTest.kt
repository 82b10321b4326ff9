/*
 * Tests the saved-signature list, the creation-mode tabs and the signer list. SignatureList events
 * are recorded as strings holding signature indexes, so one list shows the order of picks, checks
 * and clears; the signer chip's visibility shows which signature a row holds after a deletion.
 * SignerListView is measured and laid out by hand before its rows are read; rows are sorted by
 * display name, with the selected signer on top whether it is chosen before or after the signers
 * are set.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.graphics.PointF
import android.view.View
import android.widget.TextView
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureCreationMode
import com.pspdfkit.internal.ui.click
import com.pspdfkit.internal.ui.clickables
import com.pspdfkit.internal.ui.compose
import com.pspdfkit.internal.ui.dialog.signatures.composables.ElectronicSignaturesTabs
import com.pspdfkit.internal.ui.dialog.signatures.composables.SignatureList
import com.pspdfkit.internal.ui.dialog.signatures.composables.util.SignatureEvent
import com.pspdfkit.internal.ui.idle
import com.pspdfkit.internal.ui.longClick
import com.pspdfkit.internal.ui.nodes
import com.pspdfkit.internal.ui.startActivity
import com.pspdfkit.internal.ui.texts
import com.pspdfkit.signatures.Signature
import com.pspdfkit.signatures.SignatureManager
import com.pspdfkit.signatures.signers.Signer
import androidx.compose.ui.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignatureListsTest {
    private val activity = startActivity()

    /**
     * The name passed in is what rows and events show as the signer's display name.
     */
    private class NamedSigner(name: String) : Signer(name)

    /**
     * One black ink line of width 2 from (x, 0) to (x + 10, 5), with an optional signer id.
     */
    private fun signature(x: Float, signer: String? = null) =
        Signature.createInkSignature(0xFF000000.toInt(), 2f, listOf(listOf(PointF(x, 0f), PointF(x + 10, 5f))), signer)

    @Test
    fun savedSignaturesAreListedPickedAndSelected() {
        // Registers the id jane under the display name Jane, which the chip shows.
        SignatureManager.addSigner("jane", NamedSigner("Jane"))
        val signatures = mutableStateOf(listOf(signature(0f, "jane"), signature(5f)))
        val clear = mutableStateOf(false)
        val events = mutableListOf<String>()
        val view = activity.compose {
            // Each event is reported as the index of its signature in the current list.
            SignatureList(signatures.value, { event ->
                events += when (event) {
                    is SignatureEvent.OnSignaturePicked -> "picked ${signatures.value.indexOf(event.signature)}"
                    is SignatureEvent.OnCheckedItemsChanged -> "checked ${event.signatures.map { signatures.value.indexOf(it) }}"
                    SignatureEvent.OnCheckedItemsCleared -> "cleared"
                }
            }, clear.value, Modifier)
        }
        // Signature rows are found by their test tag prefix.
        val items = view.nodes().filter { it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith("PSPDF_SIGNATURE_ITEM_") == true }
        assertEquals(2, items.size)
        assertEquals("Jane", view.findViewById<TextView>(R.id.pspdf__signer_chip)!!.text.toString())
        // Before the long click a click picks a signature; after it, clicks toggle rows in check
        // order: row 0 is added giving [1, 0], then row 1 is removed giving [0].
        items[0].click()
        items[1].longClick()
        items[0].click()
        items[1].click()
        // Setting the clear flag reports OnCheckedItemsCleared.
        clear.value = true
        idle()
        assertEquals(listOf("picked 0", "checked []", "checked [1]", "checked [1, 0]", "checked [0]", "cleared"), events)
        signatures.value = emptyList()
        idle()
        // With no signatures the empty-list message is the only text left.
        assertEquals(listOf(activity.getString(R.string.pspdf__empty_signature_list_message)), view.texts())
    }

    @Test
    fun rowFollowsTheSignatureThatMovesIntoItsPlace() {
        SignatureManager.addSigner("jane", NamedSigner("Jane"))
        val signatures = mutableStateOf(listOf(signature(0f, "jane"), signature(5f)))
        val view = activity.compose { SignatureList(signatures.value, {}, false, Modifier) }
        assertEquals(View.VISIBLE, view.findViewById<TextView>(R.id.pspdf__signer_chip)!!.visibility)
        // The first signature is deleted, so row 0 now holds the one without a signer.
        signatures.value = signatures.value.drop(1)
        idle()
        // The chip hides because row 0 now holds a signature without a signer; a row that kept its
        // old content would still show it.
        assertEquals(View.GONE, view.findViewById<TextView>(R.id.pspdf__signer_chip)!!.visibility)
    }

    @Test
    fun tabsReportTheInitialAndTheChosenModeAndHideForOneMode() {
        // All modes in declaration order, shown as the tab labels DRAW, IMAGE and TYPE.
        val modes = mutableStateOf<List<SignatureCreationMode>>(SignatureCreationMode.entries)
        val selected = mutableListOf<SignatureCreationMode>()
        val view = activity.compose {
            ElectronicSignaturesTabs(modes.value, Color.White, Color.Black, Color.Gray, { selected += it },
                iconTint = Color.Black, iconModifier = Modifier, onBackClick = {})
        }
        assertEquals(listOf("DRAW", "IMAGE", "TYPE"), view.texts())
        // Clicking the third tab reports TYPE after the DRAW reported on first composition.
        view.clickables()[2].click()
        assertEquals(listOf(SignatureCreationMode.DRAW, SignatureCreationMode.TYPE), selected)
        // With a single mode the tabs are not shown, so no text remains.
        modes.value = listOf(SignatureCreationMode.IMAGE)
        idle()
        assertEquals(emptyList<String>(), view.texts())
    }

    /**
     * The signers are given out of name order, so the expected rows show the sorting.
     */
    private val signers = mapOf("b" to NamedSigner("Bob"), "a" to NamedSigner("Alice"), "c" to NamedSigner("Carol"))

    private fun signerList(): SignerListView = SignerListView(activity).also { activity.setContentView(it) }

    private fun SignerListView.rows(): List<String> {
        // measure(0, 0) passes unspecified specs, and laying out on a 600 by 800 frame makes the
        // recycler view attach its rows before they are read.
        measure(0, 0); layout(0, 0, 600, 800); idle()
        val recycler = findViewById<RecyclerView>(R.id.pspdf__signerRecyclerList)!!
        return (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById<TextView>(R.id.pspdf__signature_list_signer_item_textview)!!.text.toString() }
    }

    @Test
    fun signerListIsSortedWithTheSelectedSignerOnTop() {
        val list = signerList()
        val events = mutableListOf<String>()
        list.setOnSignerClickedListener(object : SignerListView.OnSignerClickedListener {
            override fun onSignerClicked(signerId: String, signer: Signer) { events += "$signerId ${signer.displayName}" }
            override fun onSignerCleared() { events += "cleared" }
        })
        list.setSigners(signers)
        assertEquals(listOf("Alice", "Bob", "Carol"), list.rows())
        // Selecting c moves Carol to the top while the others stay sorted.
        list.setSelectedSignerIdentifier("c")
        assertEquals(listOf("Carol", "Alice", "Bob"), list.rows())
        val recycler = list.findViewById<RecyclerView>(R.id.pspdf__signerRecyclerList)!!
        // After the reorder row 2 is Bob, so the click reports "b Bob".
        recycler.getChildAt(2).performClick()
        // The delete button on the top, selected row clears the selection.
        recycler.getChildAt(0).findViewById<android.view.View>(R.id.pspdf__signer_list_selected_item_delete_button)!!.performClick()
        assertEquals(listOf("b Bob", "cleared"), events)
    }

    @Test
    fun signerCanBeSelectedBeforeTheSignersArrive() {
        val list = signerList()
        // Selecting b before any signers are set still puts Bob first once they arrive.
        list.setSelectedSignerIdentifier("b")
        list.setSigners(signers)
        assertEquals(listOf("Bob", "Alice", "Carol"), list.rows())
    }
}
