/*
 * Robolectric tests that build UserCancellationFeedbackBottomSheet through its Builder and check
 * what the user sees and which reason string the feedback listener gets. show() applies each
 * test's builder calls and always attaches a listener that appends to received. It then shows the
 * sheet, idles the main looper and caches the sheet's root view for the helpers. The sheet is
 * found by the tag "tag" as a RoundedCornerBottomSheet, so a null lookup means it was dismissed.
 * Native graphics mode lets submitColor() read real pixels.
 */
package com.payu.commonui.view.customViews

import a.a.a.a.a.RoundedCornerBottomSheet
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.shape.MaterialShapeDrawable
import com.payu.commonui.R
import com.payu.commonui.model.listeners.OnUserCancellationFeedbackListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UserCancellationFeedbackBottomSheetTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val received = ArrayList<String>()
    private lateinit var view: View

    /**
     * The receiver lambda has to return the Builder so that the listener, build and show calls can
     * chain after it.
     */
    private fun show(setUp: UserCancellationFeedbackBottomSheet.Builder.() -> UserCancellationFeedbackBottomSheet.Builder) {
        UserCancellationFeedbackBottomSheet.Builder(activity, activity.supportFragmentManager, "tag").setUp()
            .setFeedbackListener(object : OnUserCancellationFeedbackListener {
                override fun onUserCancellationFeedbackReceived(reason: String) {
                    received.add(reason)
                }
            }).build().show()
        shadowOf(Looper.getMainLooper()).idle()
        view = sheet()!!.requireView()
    }

    private fun sheet() = activity.supportFragmentManager.findFragmentByTag("tag") as RoundedCornerBottomSheet?

    private fun reasons() = view.findViewById<RadioGroup>(R.id.rgUserCancelReasons).let { group ->
        (0 until group.childCount).map { group.getChildAt(it) as RadioButton }
    }

    private fun submit() = view.findViewById<Button>(R.id.btnSubmit)

    /**
     * Idling after the click runs any posted work, such as a dismissal, before the test asserts.
     */
    private fun click(id: Int) {
        view.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun defaultReasonsShowOnAFixedRoundedSheetWithSubmitDisabled() {
        show { setDefaultFeedbacksList(isDefaultList = true) }

        val defaults = activity.resources.getStringArray(R.array.userCancellationFeedback).toList()
        assertEquals(defaults, reasons().map { it.text.toString() })
        // Radio ids are expected to run from 1 to the number of reasons, so three reasons get ids
        // 1, 2 and 3. click(n) relies on this to check the nth reason.
        assertEquals((1..defaults.size).toList(), reasons().map { it.id })
        assertFalse(submit().isEnabled)
        // A disabled submit is drawn at half opacity; once enabled it goes back to full opacity.
        assertEquals(0.5f, submit().alpha)
        val dialog = sheet()!!.requireDialog() as BottomSheetDialog
        assertFalse(dialog.behavior.isHideable)
        val background = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)!!.background
        assertTrue((background as MaterialShapeDrawable).topLeftCornerResolvedSize > 0f)
        // The sheet must survive a tap outside, and it is not hideable by dragging either.
        dialog.findViewById<View>(com.google.android.material.R.id.touch_outside)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.isShowing)
    }

    @Test
    fun callersReasonsShowExactlyAndANullListShowsNone() {
        show { setDefaultFeedbacksList(arrayListOf("Too slow", "Other")) }
        assertEquals(listOf("Too slow", "Other"), reasons().map { it.text.toString() })

        // The first sheet is dismissed and removed before the second show, so the lookup by the
        // same tag finds the new sheet.
        sheet()!!.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        show { setDefaultFeedbacksList(null) }
        assertEquals(0, reasons().size)
    }

    @Test
    fun checkingAReasonEnablesSubmitWhichSendsItsLabelOnly() {
        show { setDefaultFeedbacksList(isDefaultList = true) }

        val label = reasons()[1].text.toString()
        // Id 2 is the second reason, whose label was read just above.
        click(2)
        assertTrue(submit().isEnabled)
        assertEquals(1f, submit().alpha)
        click(R.id.btnSubmit)
        assertEquals(listOf(label), received)
        // A successful submit also dismisses the sheet.
        assertNull(sheet())
    }

    @Test
    fun lastReasonNeedsTypedDetailsThatAreSentInstead() {
        show { setDefaultFeedbacksList(arrayListOf("Too slow", "Other")) }
        val details = view.findViewById<EditText>(R.id.etCancellationDetails)
        assertEquals(View.GONE, details.visibility)

        // "Other" is the last of the two reasons. Checking it reveals the details field and keeps
        // submit disabled until details are typed.
        click(2)
        assertEquals(View.VISIBLE, details.visibility)
        assertFalse(submit().isEnabled)
        // Whitespace alone does not count as details.
        details.setText(" \n ")
        assertFalse(submit().isEnabled)
        details.setText("Card declined")
        assertTrue(submit().isEnabled)
        click(R.id.btnSubmit)
        // The typed text is sent in place of the label "Other".
        assertEquals(listOf("Card declined"), received)
    }

    @Test
    fun skipDismissesAndSendsTheSkipMarkerOnly() {
        show { setDefaultFeedbacksList(isDefaultList = true) }

        click(R.id.tvSkip)
        // Skip sends a fixed marker string and no reason label.
        assertEquals(listOf("PayU - Skipped"), received)
        assertNull(sheet())
    }

    @Test
    fun backPressSendsAnEmptyReason() {
        show { setDefaultFeedbacksList(isDefaultList = true) }

        sheet()!!.requireDialog().onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // A back press reports an empty string rather than no call at all.
        assertEquals(listOf(""), received)
    }

    /**
     * Draws the button into a bitmap and reads its centre pixel, which the tests compare with the
     * expected background colour.
     */
    private fun submitColor(): Int {
        val bitmap = Bitmap.createBitmap(submit().width, submit().height, Bitmap.Config.ARGB_8888)
        submit().draw(Canvas(bitmap))
        return bitmap.getPixel(submit().width / 2, submit().height / 2)
    }

    @Test
    fun matchingColoursTintSubmitAndCheckedReasons() {
        // "#1E88E5" is a six-digit colour, and "#FF00FF00" is an eight-digit one equal to opaque
        // green, Color.GREEN.
        show { setDefaultFeedbacksList(isDefaultList = true).setPrimaryColor("#1E88E5").setBaseTextColor("#FF00FF00") }

        assertEquals(Color.parseColor("#1E88E5"), submitColor())
        assertEquals(Color.GREEN, submit().currentTextColor)
        val checkedTint = reasons()[0].buttonTintList!!.getColorForState(intArrayOf(android.R.attr.state_checked), 0)
        assertEquals(Color.parseColor("#1E88E5"), checkedTint)
    }

    @Test
    fun coloursOutsideThePatternFallBackToTheDefaults() {
        // "blue" lacks the leading # and "#12" has only two digits, so neither is a #RRGGBB or
        // #AARRGGBB value.
        show { setDefaultFeedbacksList(isDefaultList = true).setPrimaryColor("blue").setBaseTextColor("#12") }

        assertEquals(activity.getColor(R.color.one_payu_colorPrimary), submitColor())
        assertEquals(activity.getColor(R.color.one_payu_baseTextColor), submit().currentTextColor)
    }

    @Test
    fun anUnreadablePrimaryColourShowsTheReasonsInTheDefaultColour() {
        // Five hex digits fit neither colour form. Both the checked-reason tint and the submit
        // background are expected in the default primary colour.
        show { setDefaultFeedbacksList(isDefaultList = true).setPrimaryColor("#1E88E") }

        val checkedTint = reasons()[0].buttonTintList!!.getColorForState(intArrayOf(android.R.attr.state_checked), 0)
        assertEquals(activity.getColor(R.color.one_payu_colorPrimary), checkedTint)
        assertEquals(activity.getColor(R.color.one_payu_colorPrimary), submitColor())
    }
}
