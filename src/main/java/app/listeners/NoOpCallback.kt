package app.listeners

import app.callbacks.EmptyAction

/** Callback that does nothing. */
class NoOpCallback : EmptyAction {
    /**
     * Intentionally empty; used where an EmptyAction is required but no follow-up is wanted.
     */
    override fun onAction() {}
}
