package com.veltara;

import com.veltara.error.AppException;
import com.veltara.sound.ListenerSource;

import java.io.FileDescriptor;

/**
 * Plays sounds given as file slices. LoadListeners hear when a load completes.
 */
public interface AudioController extends ListenerSource {
    boolean start();
    void pause();
    void setVolume(float vol);
    void setOverride(boolean override);
    void play(int soundId) throws AppException;
    void loadAndPlay(FileDescriptor fd, long off, long len) throws AppException;
    int load(FileDescriptor fd, long off, long len) throws AppException;
    boolean isLoading();
    boolean isLoaded(int soundId);
}
