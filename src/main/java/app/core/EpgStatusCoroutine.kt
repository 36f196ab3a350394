package app.core

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Coroutine body for one EPG step (deleting the stored guide, importing it, filling a channel
 * row from it): launch(block = EpgStatusCoroutine(step, null)) runs [step] on the dispatcher the
 * scope was launched with. The second argument is the completion slot of the launch form the
 * callers use; launch supplies its own, so it is not read.
 */
class EpgStatusCoroutine(
    private val step: suspend () -> Unit,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is not handed to [step], so the step cannot start children of its own in it.
     */
    override suspend fun invoke(scope: CoroutineScope) = step()
}

/** The guide import runs as the same kind of step (ImportEPGActivity launches it on IO). */
typealias EpgImportCoroutine = EpgStatusCoroutine
