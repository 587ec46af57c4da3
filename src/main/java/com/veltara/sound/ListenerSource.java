package com.veltara.sound;

/**
 * Registration of LoadListener callbacks; ListenerSupport keeps them in a list.
 */
public interface ListenerSource{
    void removeListener(LoadListener l);
    void addListener(LoadListener l);
}
