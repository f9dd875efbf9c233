/*
 * Checks the pre-chat form that a new chat shows before its first message. openNewChat initializes
 * the SDK for a customer known only by id, builds the main screen, taps the create-chat button,
 * and waits until the message field and at least one form row exist. Each test fills fields
 * through fields(), submits with the form's only Button, and then checks the customer name SyneVik
 * holds, the chat created on the server, or the latest toast. Tests that change the organization's
 * attributes on the server do so before openNewChat, so the form is built from the changed
 * settings.
 */
package com.synevik.library

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.core.options.HCPreChatForm
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J23: a new chat asks for what the settings require before its first message goes. */
@RunWith(RobolectricTestRunner::class)
internal class PreChatFormTest : SdkSessionTest() {

    /**
     * A getter, so each use looks up the "acme" organization on the current test's server.
     */
    private val organization get() = server.organization("acme")

    /** A customer known only by id opens a new chat; the form comes up. */
    private fun openNewChat(options: HCOptions? = null): SyneVikMainActivity {
        // The customer u-2 has no name, so the form has a name field to fill. The options are
        // passed through, letting a test supply its own form.
        await<Any> { SyneVik.initialize("acme", 4, "acme-app-secret", HCUser.Builder().withUserId("u-2").build(), it, options) }
        val screen = Robolectric.buildActivity(SyneVikMainActivity::class.java, SyneVikMainActivity.createIntent(app)).setup().get()
        waitFor { screen.findViewById<View>(R.id.create_chat_button_container) != null }
        screen.findViewById<View>(R.id.create_chat_button_container).performClick()
        waitFor { screen.findViewById<EditText>(R.id.edtMsg) != null }
        // The form's rows are added after the screen shows, so the wait holds until the list has
        // its first row.
        waitFor { screen.findViewById<RecyclerView>(R.id.pre_chat_form)?.childCount ?: 0 > 0 }
        return screen
    }

    /**
     * Fields come in view-tree order; the validation test uses index 0 for the name and 1 for the
     * email.
     */
    private fun SyneVikMainActivity.fields() = all<EditText>(findViewById(R.id.pre_chat_form))

    @Test
    fun aFilledFormUpdatesTheCustomerAndSendsTheFirstMessage() {
        val screen = openNewChat()
        screen.fields().first().setText("Ann Lee")
        all<Button>(screen.findViewById(R.id.pre_chat_form)).single().performClick()
        // A valid submit both updates the customer's name and removes the form; only then is the
        // message field used.
        waitFor { SyneVik.getUser()?.name == "Ann Lee" && screen.findViewById<View>(R.id.pre_chat_form) == null }

        screen.findViewById<EditText>(R.id.edtMsg).setText("I need help")
        screen.findViewById<View>(R.id.btnSendIcon).performClick()
        waitFor { organization.chats.isNotEmpty() }
        // The form holds back the chat until submitted, so the server's only chat starts with this
        // text.
        assertEquals("I need help", organization.chats.single().messages.first()["text"].asString)
        assertEquals("Ann Lee", SyneVik.getUser()?.name)
    }

    /** The text of the toast the form showed last. */
    private fun toast() = all<TextView>(ShadowToast.getLatestToast().view).joinToString { it.text }

    @Test
    fun anEmptyRequiredFieldOrAMalformedEmailHoldsTheMessageBack() {
        // Marks the second entry of the organization's online profile settings as required, before
        // the form is built from those settings.
        organization.attributes.getAsJsonObject("chat_customer_profile").getAsJsonObject("online").getAsJsonArray("settings")[1]
            .asJsonObject.addProperty("required", true)
        val screen = openNewChat()
        val submit = all<Button>(screen.findViewById(R.id.pre_chat_form)).single()

        // With nothing filled in, the submit only shows the required-field toast naming "Name".
        submit.performClick()
        assertEquals(app.getString(R.string.hc_pre_chat_error_required, "Name"), toast())

        screen.fields()[0].setText("Ann Lee")
        // An email with nothing after "@" fails the pattern check, which shows its own toast
        // naming "Email".
        screen.fields()[1].setText("ann@")
        submit.performClick()
        assertEquals(app.getString(R.string.hc_pre_chat_error_pattern, "Email"), toast())
        // Runs the looper for up to five seconds, or until a device PATCH arrives, so that any
        // update the form might send has time to land before the name is checked to be still
        // unset.
        waitFor { requests("PATCH", Regex("/api/v2/devices/\\d+")).isNotEmpty() }
        assertEquals(null, SyneVik.getUser()?.name)
    }

    @Test
    fun anUntickedConsentBoxHoldsTheFormBack() {
        // Turning gdpr_acceptance on adds a consent box that has to be ticked before the form
        // submits.
        organization.attributes.addProperty("gdpr_acceptance", true)
        val screen = openNewChat()
        screen.fields().first().setText("Ann Lee")
        val submit = all<Button>(screen.findViewById(R.id.pre_chat_form)).single()

        submit.performClick()
        // Runs pending main-looper work, so a form removal caused by the click would already have
        // happened before the form is checked to still be there.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(screen.findViewById(R.id.pre_chat_form))

        screen.findViewById<View>(R.id.checkbox_indicator).performClick()
        submit.performClick()
        waitFor { SyneVik.getUser()?.name == "Ann Lee" }
        assertEquals("Ann Lee", SyneVik.getUser()?.name)
    }

    @Test
    fun aPickedDepartmentGoesWithTheNewChat() {
        // A form with a required department picker, supplied through the options instead of the
        // server's settings.
        val departments = HCPreChatForm.Builder().withField(FormField(FormField.FieldType.DEPARTMENT_PICKER, true)).build()
        val screen = openNewChat(HCOptions.Builder().setPreChatForm(departments).build())
        screen.fields().first().setText("Ann Lee")
        val submit = all<Button>(screen.findViewById(R.id.pre_chat_form)).single()

        submit.performClick()
        // With no department chosen, the first submit opens a dialog to choose one; "Billing" is
        // clicked by its label.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        click(ShadowDialog.getLatestDialog().window!!.decorView, "Billing")
        submit.performClick()
        waitFor { SyneVik.getUser()?.name == "Ann Lee" && screen.findViewById<View>(R.id.pre_chat_form) == null }

        screen.findViewById<EditText>(R.id.edtMsg).setText("About my invoice")
        screen.findViewById<View>(R.id.btnSendIcon).performClick()
        waitFor { organization.chats.isNotEmpty() }
        // The new chat carries the chosen department's id, which the assertion expects to be 2 for
        // Billing.
        assertEquals(2, organization.chats.single().fields["department"].asInt)
    }
}
