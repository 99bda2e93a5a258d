/*
 * Runnable that passes its SpeechDictationManager to one of two static task methods, picked by the
 * branch number fixed at construction, so a single class can be posted as either action.
 */
package com.veldafen.ai.data.voice;

public final class SpeechDictationRunnable implements Runnable {
    public final int branch;
    public final SpeechDictationManager manager;

    public SpeechDictationRunnable(SpeechDictationManager manager, int branch) {
        this.branch = branch;
        this.manager = manager;
    }

    @Override
    public final void run() {
        // 0 stops the dictation task, any other value cancels it
        switch (this.branch) {
            case 0:
                SpeechDictationManager.stopDictationTask(this.manager);
                return;
            default:
                SpeechDictationManager.cancelDictationTask(this.manager);
                return;
        }
    }
}
