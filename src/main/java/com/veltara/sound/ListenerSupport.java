package com.veltara.sound;

import java.util.ArrayList;

public abstract class ListenerSupport implements ListenerSource{

    private ArrayList<VolumeListener> listeners = new ArrayList<>();

    @Override
    public void removeListener(VolumeListener l){
        listeners.remove(l);
    }

    @Override
    public void addListener(VolumeListener l){
        listeners.add(l);
    }

    public void notifyVolumeChanged(int soundId){
        // Listeners run in the order added. One added twice is called twice, and removeListener
        // drops one copy.
        for(VolumeListener l : listeners) l.onVolumeChanged(soundId);
    }
}
