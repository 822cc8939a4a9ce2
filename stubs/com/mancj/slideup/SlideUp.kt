// Stand-in for the SlideUp library, which no registry here serves: a sheet that shows and hides
// its view and tells its listeners of each change.
package com.mancj.slideup

import android.util.Log
import android.view.View

class SlideUp internal constructor(
    private val view: View,
    private val listeners: List<Listener.Events>,
    private val logging: Boolean,
    startState: State
) {
    enum class State { HIDDEN, SHOWED }

    interface Listener {
        interface Events {
            fun onSlide(percent: Float)
            fun onVisibilityChanged(visibility: Int)
        }
    }

    init {
        view.visibility = if (startState == State.SHOWED) View.VISIBLE else View.GONE
    }

    val isVisible: Boolean
        get() = view.visibility == View.VISIBLE

    fun show() = change(View.VISIBLE)

    fun hide() = change(View.GONE)

    private fun change(visibility: Int) {
        if (view.visibility == visibility) return
        view.visibility = visibility
        if (logging) Log.d("SlideUp", "visibility $visibility")
        for (listener in listeners) {
            listener.onSlide(if (visibility == View.VISIBLE) 0f else 100f)
            listener.onVisibilityChanged(visibility)
        }
    }
}

class SlideUpBuilder(private val view: View) {
    private val listeners = mutableListOf<SlideUp.Listener.Events>()
    private var logging = false
    private var startState = SlideUp.State.HIDDEN

    fun withListeners(vararg listeners: SlideUp.Listener.Events) = apply { this.listeners.addAll(listeners) }

    /** The edge the sheet sits on; the layout already places the view there. */
    fun withStartGravity(@Suppress("UNUSED_PARAMETER") gravity: Int) = this

    fun withLoggingEnabled(enabled: Boolean) = apply { logging = enabled }

    fun withStartState(state: SlideUp.State) = apply { startState = state }

    fun build() = SlideUp(view, listeners, logging, startState)
}
