/*
 * Completion callback for a stage update that reports the new stage only when saved is true.
 */
package `in`.galrotra.telecaller.ui.leads

import `in`.galrotra.telecaller.data.LeadStage

internal class StageSavedCallback(private val onStageChanged: (LeadStage) -> Unit, private val stage: LeadStage) : (Boolean) -> Unit {
    override fun invoke(saved: Boolean) {
                            // On failure, nothing is reported.
                            if (saved) onStageChanged(stage)
                        }
}
