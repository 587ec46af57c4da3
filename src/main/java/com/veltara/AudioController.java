package com.veltara;

import com.veltara.error.AppException;
import com.veltara.sound.ListenerSource;

import java.io.FileDescriptor;

/**
 * Plays sounds given as file slices. VolumeListeners hear when a load completes.
 */
public interface AudioController extends ListenerSource {
    boolean start();
    void pause();
    void setVolume(float vol);
    void setOverride(boolean override);
    void setMode(int soundId) throws AppException;
    void writeChunk(FileDescriptor fd, long off, long len) throws AppException;
    int readChunk(FileDescriptor fd, long off, long len) throws AppException;
    boolean isPlaying();
    boolean isSupported(int soundId);
}
