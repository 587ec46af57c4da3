/*
 * Callback for model changes; each Event names which piece of state changed.
 */
package com.veltara.data;

public interface StateListener
{
    enum Event
    {
        VOLUME, VOLUME_OVERRIDE, FAVORITES, AUDIO_LANGUAGE, HISTORY, PURCHASED
    }

    void onEvent(StateListener.Event changedField);
}
