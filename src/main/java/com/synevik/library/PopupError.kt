package com.synevik.library

import com.synevik.library.utils.cancel_popup.HcBottomPopupView

/**
 * Colors the popup's icon and text with the error color before showing it with the warning
 * drawable.
 */
internal fun HcBottomPopupView.showErrorPopup(text: CharSequence?) {
    setIconColorRes(R.color.hc_popup_error_color)
    setTextColorRes(R.color.hc_popup_error_color)
    show(R.drawable.ic_hc_warning, text)
}
