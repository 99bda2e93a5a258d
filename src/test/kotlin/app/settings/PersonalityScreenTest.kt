package app.settings

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.veldafen.ai.R
import com.veldafen.ai.data.local.PersonalityPreferences
import com.veldafen.ai.domain.model.PersonalityPreset
import com.veldafen.ai.presentation.settings.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J11: a preset picked on the personality screen is stored as the system prompt when saved. */
@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class PersonalityScreenTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun savingAPresetStoresItsDirective() {
        var handedOn: String? = null
        val activity = showScreen { PersonalityScreen(onBack = {}, onPresetChange = { handedOn = it }) }

        activity.tap(context.getString(R.string.personality_chip_socratic))
        activity.tap(context.getString(R.string.btn_save))

        val directive = PersonalityPreset.SOCRATIC.directive
        assertEquals(directive, PersonalityPreferences(context).systemPrompt.value)
        assertEquals(directive, handedOn)
        awaitMain("the confirmation") { context.getString(R.string.personality_saved_toast) in activity.texts() }
    }
}
