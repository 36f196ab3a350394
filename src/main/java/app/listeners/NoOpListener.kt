/*
 * Implements the empty action callback with a body that does nothing.
 */
package app.listeners

import app.callbacks.EmptyAction

class NoOpListener : EmptyAction {
    override fun onAction() {}
}
