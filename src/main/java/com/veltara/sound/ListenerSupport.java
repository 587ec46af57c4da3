/*
 * Keeps registered LoadListener callbacks in an ArrayList and calls each one's onLoaded, in
 * registration order, whenever notifyLoaded runs.
 */
package com.veltara.sound;

import java.util.ArrayList;

public abstract class ListenerSupport implements ListenerSource{

    private ArrayList<LoadListener> listeners = new ArrayList<>();

    @Override
    public void removeListener(LoadListener l){
        listeners.remove(l);
    }

    @Override
    public void addListener(LoadListener l){
        // Duplicates are kept, so a listener added twice is called twice per load.
        listeners.add(l);
    }

    public void notifyLoaded(int soundId){
        for(LoadListener l : listeners) l.onLoaded(soundId);
    }
}
