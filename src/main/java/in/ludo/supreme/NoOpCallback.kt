/*
 * Completion listener that does nothing, for callers that need no follow-up.
 */
package `in`.ludo.supreme

import unnamed.CompletionHandler

internal object NoOpCallback : CompletionHandler.Listener {

    override fun onComplete() {
        // no-op
    }
}
