/*
 * Builds its SoundPool lazily: play, load and loadAndPlay call start(), which creates a one-stream
 * pool on the music stream and a 16-entry LRU cache from FileSlice to sound id, then requests
 * audio focus, while pause() abandons focus, releases the pool and clears initialized. Loads
 * finish asynchronously in the pool's completion callback, which caches the id, plays it if
 * loadAndPlay asked for that, clears pendingLoad and then notifies the registered LoadListeners.
 * AudioFocusListener shares hasAudioFocus, volume and volumeOverride with the outer class, and
 * saves and restores both the system music volume and the player volume around focus changes.
 */
package com.veltara.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.util.LruCache;
import android.util.Pair;

import com.veltara.AudioController;
import com.veltara.MainActivity;
import com.veltara.error.AppException;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * Plays asset slices through a single-stream SoundPool. Only one load is tracked at a time, in
 * pendingLoad, and a non-null pendingLoad makes isLoading() true.
 */
public class SoundPlayer extends ListenerSupport implements AudioController {

    /**
     * A pool id for a slice stays usable only while its entry is cached, because removal unloads
     * it.
     */
    public class SoundIdCache extends LruCache<FileSlice, Integer>{

        public SoundIdCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected void entryRemoved(boolean evicted, FileSlice key, Integer oldValue, Integer newValue) {
            // LruCache calls this on eviction, removal or replacement by put; a slice requested
            // again after that misses the cache and is loaded under a new id.
            soundPool.unload(oldValue);
        }

        /**
         * Reverse lookup by a linear scan over a snapshot copy; returns the first slice whose id
         * matches, or null, which includes an id whose load is still pending.
         */
        public FileSlice getKeyForSoundId(int id){
            for(Map.Entry<FileSlice, Integer> pair : soundCache.snapshot().entrySet()){
                if(pair.getValue() == id) return pair.getKey();
            }
            return null;
        }
    }

    /**
     * A -1 in either saved field means nothing is saved, so each save happens once and each
     * restore clears it.
     */
    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener{

        /**
         * System music-stream volume, in AudioManager steps, captured before override raised the
         * stream to its maximum.
         */
        private int savedStreamVolume = -1;
        /**
         * Player volume from before the last duck.
         */
        private float savedDuckVolume = -1.0f;

        public void onGainFocus(){
            // A repeated gain while focus is held does nothing.
            if(hasAudioFocus) return;
            Log.d("SOUND", "AUDIOFOCUS_GAIN");
            // With override on, the user's stream volume is saved once and the stream is set to
            // its maximum; with override off, a previously saved volume is put back.
            if(volumeOverride){
                if(!hasSavedVolume()) {
                    saveVolume();
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                }
            }else{
                if(hasSavedVolume()) restoreVolume();
            }

            if(hasSavedDuckVolume()) restoreDuckVolume();
            hasAudioFocus = true;
        }

        public void onLossFocus(){
            // A duck clears hasAudioFocus but keeps playing, so a loss after it still stops.
            if(!hasAudioFocus && !hasSavedDuckVolume()) return;
            Log.d("SOUND", "AUDIOFOCUS_LOSS");
            // Playback stops before the volumes are restored.
            stopPlayback();
            restoreDuckVolume();
            if(hasSavedVolume()) restoreVolume();
            hasAudioFocus = false;
        }

        public void onLossTransient(){
            if(!hasAudioFocus && !hasSavedDuckVolume()) return;
            Log.d("SOUND", "AUDIOFOCUS_LOSS_TRANSIENT");
            // Pauses the current stream rather than stopping it; the volumes are restored as on a
            // full loss.
            pausePlayback();
            restoreDuckVolume();
            if (hasSavedVolume()) restoreVolume();
            hasAudioFocus = false;
        }

        public void onLossTransientCanDuck(){
            // Runs only while focus is held, so a second duck in a row is skipped and the first
            // saved volume is not overwritten with 0.2.
            if(!hasAudioFocus) return;
            Log.d("SOUND", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            duck();
            if(hasSavedVolume()) restoreVolume();
            hasAudioFocus = false;
        }

        public void onOverrideChanged(){
            // Without focus the new flag is only stored, and onGainFocus applies it at the next
            // gain.
            if(!hasAudioFocus) return;
            Log.d("SOUND", "OVERRIDE_CHANGED");
            if(volumeOverride){
                if(!hasSavedVolume()) {
                    saveVolume();
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                }
            }else{
                if(hasSavedVolume()) restoreVolume();
            }
        }
        
        public void duck(){
            // Example: at volume 0.8, 0.8 is saved and the player drops to 0.2, and
            // restoreDuckVolume later sets 0.8 again. setVolume also overwrites the volume field,
            // so plays with override on use 0.2 until then.
            savedDuckVolume = getVolume();
            setVolume(0.2f);
        }

        public boolean hasSavedVolume(){
            return savedStreamVolume != -1;
        }

        public boolean hasSavedDuckVolume(){
            return savedDuckVolume != -1.0f;
        }

        public void restoreVolume(){
            if(hasSavedVolume()){
                // Flag 0 asks for no volume UI or sound on the change.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedStreamVolume, 0);
                savedStreamVolume = -1;
            }
        }

        public void saveVolume(){
            // Only the first save counts, so a save made after the stream was raised to its
            // maximum does not replace the user's level.
            if(!hasSavedVolume()){
                 savedStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        }

        public void restoreDuckVolume(){
            if(hasSavedDuckVolume()){
                setVolume(savedDuckVolume);
                savedDuckVolume = -1.0f;
            }
        }

        @Override
        public void onAudioFocusChange(int i) {
            switch(i){
                case AudioManager.AUDIOFOCUS_GAIN: onGainFocus(); break;
                case AudioManager.AUDIOFOCUS_LOSS: onLossFocus(); break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: onLossTransient(); break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: onLossTransientCanDuck(); break;
                // Any other focus code, such as a transient gain, is only logged.
                default: Log.d("SOUND", String.format("focus changed = %d", i));
            }

        }
    }
    
    private AudioManager audioManager = null;
    private AudioFocusListener focusListener = null;
    /**
     * Set by onGainFocus, cleared on every loss or duck, and reset by start.
     */
    private boolean hasAudioFocus = false;
    private SoundIdCache soundCache = null;
    /**
     * Pool id and slice of the one load in flight; the completion callback clears it.
     */
    private Pair<Integer, FileSlice> pendingLoad = null;
    private boolean playWhenLoaded = false;
    private SoundPool soundPool = null;
    private AssetManager assets;

    /**
     * Player volume passed to SoundPool; plays use it only while volumeOverride is on.
     */
    private float volume = 0.0f;
    private boolean volumeOverride = false;
    /**
     * Id of the last stream started by play, or -1 when no play has happened since start.
     */
    private int streamId = -1;
    /**
     * Pool id of the trial-expired clip loaded by start; its completion is ignored and it is never
     * cached.
     */
    private Integer expiredSoundId;

    private boolean initialized = false;

    /**
     * Only fetches services here; the pool and cache are built by start on first use.
     */
    public SoundPlayer(MainActivity activity){
        audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
        focusListener = new AudioFocusListener();
        assets = activity.getAssets();
    }

    private void pausePlayback(){
        soundPool.pause(streamId);
    }

    private void stopPlayback(){
        soundPool.stop(streamId);
    }

    @Override
    public void pause(){

        // Focus is abandoned and loss handling runs before the pool is released, so stopPlayback
        // still has a pool and the saved volumes are put back.
        if(audioManager.abandonAudioFocus(focusListener) ==
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
            focusListener.onLossFocus();
        }

        if(soundPool != null){
            soundPool.release();
            soundPool = null;
        }
        // The next play, loadAndPlay or load calls start() again and builds a new pool.
        initialized = false;
    }

    @Override
    public void setVolume(float vol){
        // The value is kept even with no stream, because play reads it for the next play while
        // override is on.
        volume = vol;
        // With no stream started since start, only the field changes.
        if(soundPool != null && streamId != -1)
                soundPool.setVolume(streamId, vol, vol);
    }

    /**
     * sound must be loaded
     * @throws AppException if the sound provider cannot be initialized
     */
    @Override
    public void play(int soundId) throws AppException {
        if(!initialized){
            if(!start()) throw new AppException("Sound provider not initialized");
        }
        // With override on, the stored volume is used; otherwise full volume 1.0. Both cases use
        // priority 0, loop 0 (play once) and rate 1.0, and the stream id is kept for setVolume,
        // pause and stop.
        if(volumeOverride){
            streamId = soundPool.play(soundId, volume, volume, 0, 0, 1.0f);
        }else{
            streamId = soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    @Override
    public void loadAndPlay(FileDescriptor fd, long off, long len) throws AppException {
        if(!initialized){
            if(!start()) throw new AppException("Sound provider not initialized");
        }

        FileSlice slice = new FileSlice(fd, off, len);
        Integer id = soundCache.get(slice);
        // If soundCache.get returns an id for this slice, it plays at once.
        if(id != null) play(id);
        else{
            // A cache miss while another load is pending drops this request: nothing is loaded or
            // played, and no error is raised.
            if(isLoading()) return;

            // Loads asynchronously, and the completion callback plays the sound because
            // playWhenLoaded is set.
            int newId = soundPool.load(fd, off, len, 1);
            pendingLoad = new Pair<>(newId, slice);
            playWhenLoaded = true;
        }
    }

    @Override
    public void setOverride(boolean override){
        // Stored before the focus listener runs, because onOverrideChanged reads it.
        volumeOverride = override;
        focusListener.onOverrideChanged();
    }

    // returns load sound id if sound was not loaded
    // or cached id if sound was loaded
    @Override
    public int load(FileDescriptor fd, long off, long len) throws AppException {
        if(!initialized){
            if(!start()) throw new AppException("Sound provider not initialized");
        }

        FileSlice fs = new FileSlice(fd, off, len);
        Integer id = soundCache.get(fs);
        if(id != null) return id;
        else{
            // If the pending load is the same slice (descriptor compared by reference, plus offset
            // and length), its id is returned and playWhenLoaded is left as it is, so a pending
            // loadAndPlay still plays.
            if(isLoading()){
                if(pendingLoad.second.descriptor != fd ||
                   pendingLoad.second.offset != off ||
                   pendingLoad.second.length != len){
                    throw new AppException("SoundPool is currently loading");
                }
                return pendingLoad.first;
            }

            int newId = soundPool.load(fd, off, len, 1);
            pendingLoad = new Pair<>(newId, fs);
            // Plain loads never play on completion; callers can learn when the id is ready through
            // isLoaded or a LoadListener.
            playWhenLoaded = false;
            return newId;
        }
    }

    @Override
    public boolean isLoading(){
        return pendingLoad != null;
    }

    @Override
    public boolean isLoaded(int soundId){
        // start rebuilds the cache, so ids from a released pool report false.
        if(!initialized) return false;
        // A pending load reports false until its callback caches it.
        return soundCache.getKeyForSoundId(soundId) != null;
    }

    @Override
    public boolean start(){
        if(initialized) return true;

        // At most one stream, on the music stream; the last argument is the sample-rate converter
        // quality, 0.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundCache = new SoundIdCache(16);
        hasAudioFocus = false;
        pendingLoad = null;
        playWhenLoaded = false;
        streamId = -1;

        try {
            // Loaded straight into the pool and kept out of the cache, so cache eviction never
            // unloads it.
            AssetFileDescriptor trialExpired = assets.openFd("sounds/en/trial_expired.mp3");
            expiredSoundId = soundPool.load(
                    trialExpired.getFileDescriptor(),
                    trialExpired.getStartOffset(),
                    trialExpired.getLength(), 1);
            trialExpired.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A missing asset makes start fail, and play, load and loadAndPlay then throw
            // AppException.
            return false;
        }

        soundPool.setOnLoadCompleteListener( new SoundPool.OnLoadCompleteListener(){
            @Override
            public void onLoadComplete(SoundPool soundPool, int soundId, int status) {
                if(expiredSoundId == soundId) return;
                // Completions for ids other than the pending one are ignored.
                if (pendingLoad.first == soundId) {
                    // store in cache; a failed load (non-zero status) is neither cached, played
                    // nor announced
                    if (status == 0) soundCache.put(pendingLoad.second, pendingLoad.first);
                    if (playWhenLoaded && status == 0) {
                        try {
                            // initialized is already true here, so play does not enter start
                            // again.
                            play(soundId);
                        } catch (AppException e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleared after play, so isLoading() still reports true during that play
                    // call. Clearing then lets the next load start.
                    pendingLoad = null;
                    playWhenLoaded = false;

                    // Listeners run after the id is cached, so isLoaded(soundId) is already
                    // true inside the callback.
                    if (status == 0) notifyLoaded(soundId);
                }
            }
        });


        // Focus is requested after the pool exists; if it is refused, start still succeeds and
        // hasAudioFocus stays false until a later gain.
        if(audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                                          AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
            focusListener.onGainFocus();
        }

        initialized = true;
        return true;
    }

    /**
     * Returns the last value given to setVolume, which during a duck is 0.2.
     */
    public float getVolume(){ return volume; }

    @Override
    protected void finalize(){
        // Releases the pool and abandons focus when the object is finalized without an explicit
        // pause.
        pause();
    }
}
