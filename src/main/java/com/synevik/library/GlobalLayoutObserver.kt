package com.synevik.library

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

internal class GlobalLayoutObserver : ViewTreeObserver.OnGlobalLayoutListener {

    private var action: ((height: Int) -> Unit)? = null
    private var view: View? = null

    /**
     * Keeps a strong reference to view and action until detach is called.
     */
    fun attach(view: View, action: (Int) -> Unit) {
        this.view = view
        this.action = action

        view.viewTreeObserver?.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        // A dead tree observer can no longer be used, not even to unregister from (that throws),
        // so the callback is skipped.
        view?.let { v ->
            if (
                v.viewTreeObserver != null
                && !v.viewTreeObserver.isAlive
            ) {
                return
            }

            val r = Rect()
            view?.getGlobalVisibleRect(r)
            //Get visible height of the view
            val screenHeight = r.bottom - r.top
            action?.invoke(screenHeight)
        }
    }

    fun detach() {
        Logger.log(
            "GlobalLayoutListener",
            "view is null: ${view == null}"
        )
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        action = null
        view = null
    }
}
