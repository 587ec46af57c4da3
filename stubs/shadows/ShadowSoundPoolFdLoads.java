package shadows;

import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.FileDescriptor;

/**
 * Stand-in for the sound device's loads under Robolectric (registered in robolectric.properties,
 * compiled with the tests). Robolectric's own SoundPool shadow takes only path and resource loads;
 * this one also takes loads from a file descriptor: each gets a fresh id and is reported loaded
 * (status 0) through the main looper, as a real pool reports a finished load, unless the pool has
 * been released by then. Plays stay recorded by the parent shadow.
 */
@Implements(SoundPool.class)
public class ShadowSoundPoolFdLoads extends ShadowSoundPool {
    @RealObject
    private SoundPool pool;
    private SoundPool.OnLoadCompleteListener loadListener;
    private int lastSoundId = 0;
    private boolean released = false;

    @Implementation
    protected int load(FileDescriptor fd, long offset, long length, int priority) {
        final int soundId = ++lastSoundId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!released && loadListener != null) loadListener.onLoadComplete(pool, soundId, 0);
            }
        });
        return soundId;
    }

    @Implementation
    @Override
    protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
        super.setOnLoadCompleteListener(listener);
        loadListener = listener;
    }

    @Implementation
    protected void release() {
        released = true;
    }
}
