/*
 * Builds a Spinner whose rows are the titles of the items in order, so a row position is also the
 * index into items when a pick is mapped back.
 */
package com.pspdfkit.ui.inspector.views

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

/**
 * A drop-down of [items] shown by [title], set to [selected]; [onPicked] hears of each item the
 * user picks that differs from the one set.
 */
internal fun <T> spinnerOf(context: Context, items: List<T>, selected: T, title: (T) -> String, onPicked: (T) -> Unit) =
    Spinner(context).apply {
        adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, items.map(title)).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        // A selected item that is not in the list gives -1, which becomes 0, so the first item is
        // shown. Among equal items, the first one is chosen.
        var current = items.indexOf(selected).coerceAtLeast(0)
        setSelection(current)
        // The spinner also reports its first selection once laid out, which is not a pick.
        onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                if (position == current) return
                // Updated before onPicked, so a later report of this same row is ignored.
                current = position
                onPicked(items[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>) = Unit
        }
    }
