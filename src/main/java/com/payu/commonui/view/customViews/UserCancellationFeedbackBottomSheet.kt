/*
 * Builds and shows a bottom sheet that asks why the user cancelled and reports the answer as a
 * string to an OnUserCancellationFeedbackListener. The Builder collects reasons, colors and the
 * listener, then build creates a RoundedCornerBottomSheet carrying the feedback layout id and
 * registers the Builder as that sheet's listener. When the sheet's view is inflated,
 * getInflatedView binds the views into the Builder's fields, adds one radio button per reason and
 * attaches the click and text listeners, so those fields are usable only after that callback.
 * Submit sends the chosen or typed reason, skip sends a fixed string and cancelling sends an empty
 * one.
 */
package com.payu.commonui.view.customViews

import a.a.a.a.a.RoundedCornerBottomSheet
import a.a.a.b.a_2
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.FragmentManager
import com.payu.commonui.R
import com.payu.commonui.model.listeners.OnUserCancellationFeedbackListener

/**
 * Pairs a configured sheet fragment with the manager and tag used to show it; obtained from
 * Builder.build.
 */
class UserCancellationFeedbackBottomSheet(private val fragmentManager: FragmentManager, val tag:String, private val roundedCornerBottomSheet: RoundedCornerBottomSheet) {

    fun show(){
        // The tag is the Builder's className.
        roundedCornerBottomSheet.show(fragmentManager, tag)
    }

    /**
     * Builder
     * This class is used to provide the user by a interface to build the UserCancellationFeedbackBottomSheet.
     *
     * @param context
     * @param fragmentManager
     * @param className
     */
    class Builder(
        private val context: Context,
        private val fragmentManager: FragmentManager,
        val className: String
    ) : RoundedCornerBottomSheet.BottomSheetListener {

        /**
         * Starts empty so default reasons can be appended; setDefaultFeedbacksList may replace it
         * with the caller's list or with null.
         */
        private var reasonsList: ArrayList<String>? = ArrayList()
        private var selectedReason: String? = null
        private var feedbackListener: OnUserCancellationFeedbackListener? = null
        /**
         * Holds the id of the last radio button, which acts as the free-text option; while it
         * stays -1 no id matches.
         */
        private var feedbackListSize: Int = -1
        private lateinit var roundedCornerBottomSheet: RoundedCornerBottomSheet
        private lateinit var btnSubmit: Button
        private lateinit var tvSkip: TextView
        private lateinit var radioGroup: RadioGroup
        private lateinit var etCancellationDetails: EditText
        /**
         * True while the last reason is checked; submit then sends the typed text instead of that
         * reason's label.
         */
        private var isOtherSelected = false
        private var primaryColor: String? = null
        private var baseTextColor: String? = null

        /**
         * Adds click listeners for the submit button and tvSkip,
         * and a text watcher for the cancellation details field
         */
        private fun addListeners() {
            // Dismissing is not a cancel, so onCancel and handleBottomSheetClose do not run on
            // this path and the listener is called once.
            btnSubmit.setOnClickListener {
                roundedCornerBottomSheet.dismissAllowingStateLoss()
                if(isOtherSelected)
                    // Example: reasons [A, B, Other] with Other checked and "late delivery" typed
                    // sends "late delivery", not "Other".
                    selectedReason = etCancellationDetails.text.toString()
                feedbackListener?.onUserCancellationFeedbackReceived(selectedReason?:"")
                radioGroup.removeAllViews()
            }
            tvSkip.setOnClickListener {
                roundedCornerBottomSheet.dismissAllowingStateLoss()
                feedbackListener?.onUserCancellationFeedbackReceived("PayU - Skipped")
                radioGroup.removeAllViews()
            }

            etCancellationDetails.addTextChangedListener(object : TextWatcher{
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // Only spaces and newlines are stripped before the blank check, so "  \n"
                    // keeps submit disabled while a lone tab enables it.
                    if(s != null && s.isNotEmpty() && s.toString().replace(" ", "").replace("\n", "").isNotEmpty()) {
                        btnSubmit.alpha = 1f
                        btnSubmit.isEnabled = true
                    }
                    else{
                        btnSubmit.alpha = 0.5f
                        btnSubmit.isEnabled = false
                    }
                }

            })

        }

        private fun populateUserCancellationReasons() {
            // A null or empty list leaves the group with no buttons and no checked-change
            // listener, so submit stays disabled.
            if (reasonsList.isNullOrEmpty()) return
            var radioId = 0
            for (reason in reasonsList!!) {
                // Ids run from 1 to the list size, so id - 1 is the list index, and the last id
                // equals feedbackListSize when that was set from this list.
                radioId += 1
                val rbUserCancellation = RadioButton(context)
                rbUserCancellation.setButtonDrawable(ContextCompat.getDrawable(context, R.drawable.custom_radio_button))
                // A primaryColor that does not match the pattern from a_2 falls back to the default.
                val primaryColorValue = if (primaryColor.isNullOrEmpty() || !a_2.getInstance().matcher(primaryColor).matches()) ContextCompat.getColor(context, R.color.one_payu_colorPrimary) else Color.parseColor(primaryColor)
                val textColorValue = ContextCompat.getColorStateList(context,
                    R.color.payu_color_7B7B7B
                )

                // The checked state takes the primary color; every other state uses the default
                // color of the grey text color list.
                val colorStateList = ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_checked), intArrayOf()),
                    textColorValue?.let { intArrayOf(primaryColorValue, it.defaultColor) }
                )
                rbUserCancellation.buttonTintList = colorStateList
                rbUserCancellation.text = reason
                rbUserCancellation.setTextColor(textColorValue)
                val radioGroupParams = RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT
                )
                // Margins and padding are raw pixel values, so their physical size varies with
                // screen density.
                radioGroupParams.setMargins(0, 28, 0, 28)
                rbUserCancellation.setPadding(15, 0, 0, 0)
                rbUserCancellation.id = radioId
                rbUserCancellation.layoutParams = radioGroupParams
                rbUserCancellation.setSingleLine(false)
                radioGroup.addView(rbUserCancellation)
            }

            radioGroup.setOnCheckedChangeListener { _, checkedId ->
                if(checkedId == feedbackListSize){
                    btnSubmit.alpha = 0.5f
                    btnSubmit.isEnabled = false
                    isOtherSelected = true
                    etCancellationDetails.visibility = View.VISIBLE
                }
                else {
                    btnSubmit.alpha = 1f
                    btnSubmit.isEnabled = true
                    isOtherSelected = false
                    etCancellationDetails.visibility = View.GONE
                }
                // Example: with four reasons, checking id 2 stores reasonsList[1]; for the last id
                // the label is stored, but submit replaces it with the typed text.
                selectedReason = reasonsList!!.get(checkedId - 1)
            }
        }

        /**
         * Set the list of feedbacks to display, or append the default list
         *
         */

        fun setDefaultFeedbacksList(userCancellationReasonsList: ArrayList<String>? = null, isDefaultList: Boolean = false) : Builder {
            // Appends the string-array resource to the current list, so a second call with the
            // default flag adds the defaults again; feedbackListSize follows the new size.
            if(isDefaultList) {
                reasonsList?.addAll(context.resources.getStringArray(R.array.userCancellationFeedback))
                feedbackListSize = reasonsList?.size ?: 0
            }
            else {
                // Keeps the caller's list itself, not a copy, so later changes to it show up here;
                // a null list gives -1 and no buttons.
                reasonsList = userCancellationReasonsList
                feedbackListSize = reasonsList?.size ?: -1
            }
            return this
        }

        /**
         * Set the listener for receiving the feedback
         *
         */

        fun setFeedbackListener(listener: OnUserCancellationFeedbackListener) : Builder {
            feedbackListener = listener
            return this
        }

        /**
         * Used to set the primary color for the BottomSheet
         *
         */

         fun setPrimaryColor(primaryColor: String?) : Builder {
            this.primaryColor = primaryColor
            return this
        }

        fun setBaseTextColor(baseTextColor: String?) : Builder {
            this.baseTextColor = baseTextColor
            return this
        }

        /**
         * Build
         * Creates the bottom sheet fragment with its layout and this builder as its listener.
         */

        fun build(): UserCancellationFeedbackBottomSheet {
            // The layout id travels in the arguments bundle, which the fragment's onCreate reads
            // back before inflating.
            roundedCornerBottomSheet = RoundedCornerBottomSheet().apply {
                arguments = Bundle().apply {
                    putInt(
                        "layoutId",
                        R.layout.user_cancellation_feedback_bottomsheet
                    )
                }
                // Set before attach, so this Builder receives the callbacks instead of the host
                // context.
                listener = this@Builder
            }
            // Each call creates a new fragment and rebinds roundedCornerBottomSheet, so submit and
            // skip dismiss the most recently built one.
            return UserCancellationFeedbackBottomSheet(fragmentManager, className, roundedCornerBottomSheet)
        }

        /**
         * Binds the inflated views, fills the reasons and applies the colors.
         */
        override fun getInflatedView(view: View, fragment: RoundedCornerBottomSheet) {
            btnSubmit = view.findViewById(R.id.btnSubmit)
            tvSkip = view.findViewById(R.id.tvSkip)
            radioGroup = view.findViewById(R.id.rgUserCancelReasons)
            etCancellationDetails = view.findViewById(R.id.etCancellationDetails)
            // Reasons are added before the listeners, and submit is disabled afterwards so nothing
            // can be sent until a reason is chosen.
            populateUserCancellationReasons()
            addListeners()
            btnSubmit.alpha = 0.5f
            btnSubmit.isEnabled = false

            var isTinted = false
            if(!primaryColor.isNullOrEmpty()){
                val colorMatcher = a_2.getInstance().matcher(primaryColor)
                a_2.setMatcher(colorMatcher)
                if (colorMatcher.matches() && btnSubmit.background != null) {
                    val buttonDrawableWrapper =
                        DrawableCompat.wrap(btnSubmit.background)
                    // mutate keeps the tint from spreading to other views that share the same
                    // drawable state.
                    buttonDrawableWrapper.mutate()
                    DrawableCompat.setTint(
                        buttonDrawableWrapper,
                        Color.parseColor(primaryColor)
                    )
                    // Stays false when the color is empty, fails the matcher or the button has no
                    // background, and the default tint below then applies.
                    isTinted = true
                }
            }
            // fall back to the default primary color when no valid color was applied
            if(!isTinted){
                btnSubmit.background?.let { background ->
                    val buttonDrawableWrapper = DrawableCompat.wrap(background)
                    buttonDrawableWrapper.mutate()
                    DrawableCompat.setTint(
                        buttonDrawableWrapper,
                        context.resources.getColor(R.color.one_payu_colorPrimary)
                    )
                }
            }

            // Only the submit button's text color is set; an empty or non-matching value uses the
            // default base text color.
            if(!baseTextColor.isNullOrEmpty()){
                val colorMatcher = a_2.getInstance().matcher(baseTextColor)
                a_2.setMatcher(colorMatcher)
                if (colorMatcher.matches()) {
                    btnSubmit.setTextColor(Color.parseColor(baseTextColor))
                }
                else
                    btnSubmit.setTextColor(ContextCompat.getColor(context, R.color.one_payu_baseTextColor))
            }
            else
                btnSubmit.setTextColor(ContextCompat.getColor(context, R.color.one_payu_baseTextColor))
        }

        /**
         * Called when the dialog is cancelled.
         */
        override fun handleBottomSheetClose() {
            // Runs only through the sheet's onCancel, such as a back press, never after submit or
            // skip.
            feedbackListener?.onUserCancellationFeedbackReceived("")
        }

    }
}
