/*
 * Tests TextToSpeechProvider under Robolectric, reaching each engine it creates through the shadow
 * of the last TextToSpeech instance. The tests call the engine's init listener themselves, then
 * check the spoken text, that cancelling stops and shuts the engine down, that a second request
 * shuts down the first engine, and that an init error shows a toast. cancel runs after every test
 * so no engine is left over for the next one.
 */
package com.pspdfkit.internal.text

import android.speech.tts.TextToSpeech
import com.pspdfkit.R
import com.pspdfkit.internal.idleMainUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TextToSpeechProviderTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Must be called right after speak, because it returns whichever engine was created most
     * recently.
     */
    private fun startSpeaking(text: String): ShadowTextToSpeech {
        TextToSpeechProvider.speak(context, text)
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
    }

    @After
    fun cancel() = TextToSpeechProvider.cancelSpeechInProgress()

    @Test
    fun speaksTheTextWithoutLineBreaksAndCancellingShutsTheEngineDown() {
        // Both \n and \r\n each become a single space, as the expected text shows.
        val engine = startSpeaking("Hello\nworld,\r\nagain")
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        // The spoken text is read only once it has been set, not right after init.
        idleMainUntil { engine.lastSpokenText != null }
        assertEquals("Hello world, again", engine.lastSpokenText)

        TextToSpeechProvider.cancelSpeechInProgress()
        assertTrue(engine.isStopped && engine.isShutdown)
    }

    @Test
    fun aNewRequestShutsDownThePreviousEngineAndAFailedEngineShowsAToast() {
        val first = startSpeaking("first")
        val second = startSpeaking("second")
        assertTrue(first.isShutdown)
        assertFalse(second.isShutdown)

        // An init error on the current engine is what shows the not-available toast.
        second.onInitListener.onInit(TextToSpeech.ERROR)
        assertEquals(context.getString(R.string.pspdf__tts_not_available), ShadowToast.getTextOfLatestToast())
    }
}
