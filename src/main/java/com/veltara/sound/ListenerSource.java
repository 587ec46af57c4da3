package com.veltara.sound;

/**
 * Registration of VolumeListener callbacks; ListenerSupport keeps them in a list.
 */
public interface ListenerSource{
    void removeListener(VolumeListener l);
    void addListener(VolumeListener l);
}
