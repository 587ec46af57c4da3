/*
 * Callback that ListenerSupport.notifyLoaded invokes with a loaded sound's id.
 */
package com.veltara.sound;

public interface LoadListener {
    public void onLoaded(int soundId);
}
