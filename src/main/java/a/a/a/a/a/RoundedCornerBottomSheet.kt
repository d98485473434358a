/*
 * Hosts a caller-chosen layout in a bottom sheet dialog that stays open on outside touches and
 * cannot be dragged hidden. onCreate reads the layout id from the "layoutId" argument and
 * onCreateView inflates it. The finished view and the fragment then go to the BottomSheetListener,
 * which wires up the content. A listener assigned before attach is kept; otherwise the host
 * context is used if it implements the interface. Cancelling the dialog is reported to that same
 * listener.
 */
package a.a.a.a.a

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.payu.commonui.R

class RoundedCornerBottomSheet : BottomSheetDialogFragment() {

    @JvmField
    var listener: BottomSheetListener? = null

    @JvmField
    var layoutId: Int? = null

    override fun getTheme(): Int {
        return R.style.PayU_BottomSheetDialogTheme
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), R.style.PayU_BottomSheetDialogTheme).apply {
            setCanceledOnTouchOutside(false)
            behavior.isHideable = false
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // check and set default listener if its null
        if (listener == null && context is BottomSheetListener) {
            this.listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // When arguments exist they overwrite any layoutId set directly; a bundle without the
            // key yields 0.
            layoutId = it.getInt("layoutId")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View? {
        // Needs layoutId to be non-null by now, from arguments or direct assignment, or the !!
        // throws.
        return inflater.inflate(layoutId!!, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listener?.getInflatedView(view, this)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.handleBottomSheetClose()
    }

    interface BottomSheetListener {
        fun getInflatedView(view: View, fragment: RoundedCornerBottomSheet)

        fun handleBottomSheetClose()
    }
}
