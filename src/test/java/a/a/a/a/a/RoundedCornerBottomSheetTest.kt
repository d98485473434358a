/*
 * Robolectric tests of how RoundedCornerBottomSheet picks its layout and listener. When the layout
 * comes from the "layoutId" argument, the hosting activity is expected to receive the view and to
 * hear one cancel. When the layout and listener are set as fields, the activity is bypassed, and a
 * plain dismiss reaches no listener.
 */
package a.a.a.a.a

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RoundedCornerBottomSheetTest {

    /**
     * Keeps the last view it was given and counts close calls. It is the host in one test and a
     * detached listener object in the other.
     */
    class HostActivity : FragmentActivity(), RoundedCornerBottomSheet.BottomSheetListener {
        var inflated: View? = null
        var closes = 0

        override fun getInflatedView(view: View, fragment: RoundedCornerBottomSheet) {
            inflated = view
        }

        override fun handleBottomSheetClose() {
            closes++
        }
    }

    private val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()

    private fun show(sheet: RoundedCornerBottomSheet) {
        sheet.show(activity.supportFragmentManager, "sheet")
        // Idling the main looper lets the fragment transaction run, so the view exists before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun argumentLayoutGoesToTheHostActivityWhichHearsACancel() {
        val sheet = RoundedCornerBottomSheet().apply {
            arguments = Bundle().apply { putInt("layoutId", android.R.layout.simple_list_item_1) }
        }
        show(sheet)
        assertSame(sheet.requireView(), activity.inflated)
        // The platform's simple_list_item_1 layout is a single TextView with id text1, so this
        // shows the sheet's root is that inflated layout.
        assertEquals(android.R.id.text1, activity.inflated!!.id)

        sheet.requireDialog().cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, activity.closes)
    }

    @Test
    fun fieldLayoutGoesToTheFieldListenerWhichHearsNoDismiss() {
        val fieldListener = HostActivity()
        val sheet = RoundedCornerBottomSheet().apply {
            layoutId = android.R.layout.simple_list_item_1
            listener = fieldListener
        }
        show(sheet)
        assertTrue(fieldListener.inflated is TextView)
        // The activity is still the host, yet it gets nothing, so the field listener takes
        // precedence over it.
        assertEquals(null, activity.inflated)

        sheet.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        // The sum checks that neither listener heard the dismiss.
        assertEquals(0, fieldListener.closes + activity.closes)
    }
}
