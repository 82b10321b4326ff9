package com.pspdfkit.jetpack.compose.utilities

/** Thrown when a document composable is shown outside a FragmentActivity, which its fragment needs. */
public class NonFragmentActivityException :
    IllegalStateException("The document composables need a FragmentActivity to host their fragment.")
