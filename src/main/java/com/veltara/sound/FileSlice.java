package com.veltara.sound;

import java.io.FileDescriptor;

/**
 * A part of a file: the descriptor, where the part starts and how long it is. Equal slices find
 * the same entry in SoundPlayer's cache.
 */
public class FileSlice {
    public final FileDescriptor descriptor;
    public final long offset;
    public final long length;

    public FileSlice(FileDescriptor descriptor, long offset, long length){
        this.descriptor = descriptor;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public boolean equals(Object o){
        if(!(o instanceof FileSlice)) return false;
        FileSlice other = (FileSlice) o;
        return descriptor == other.descriptor && offset == other.offset && length == other.length;
    }

    @Override
    public int hashCode(){
        return System.identityHashCode(descriptor) * 31 + Long.hashCode(offset) * 17 + Long.hashCode(length);
    }
}
