/*
 * Keeps a list of StateListener objects and calls each one in registration order on
 * notifyListeners. Duplicates are allowed, and removeListener drops only the first match.
 */
package com.veltara.data;

import java.util.ArrayList;

public abstract class EventSource
{
    private ArrayList<StateListener> listeners;

    public EventSource()
    {
        listeners = new ArrayList<>();
    }

    public void notifyListeners(StateListener.Event event)
    {
        for (StateListener listener: listeners)
            listener.onEvent(event);
    }

    public void addListener(StateListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(StateListener listener)
    {
        listeners.remove(listener);
    }
}
