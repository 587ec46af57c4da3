/*
 * Runs the main button tab. Pressing a round button plays a randomly picked phrase sound whose
 * severity lies within the range slider; with the star filter set, the phrase must also be a
 * favourite. PlaybackController preloads the next phrase through AudioController and marks it
 * ready when the load finishes. A click plays it, records it in history and preloads another. The
 * favourite flag, range and last play time are fields shared by the listeners; they are saved in
 * onSaveInstanceState and restored in onCreateView. Filter and audio-language changes reload only
 * when the preloaded phrase no longer fits.
 */
package com.veltara.tabs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.veltara.AudioController;
import com.veltara.CustomSlider;
import com.veltara.MainActivity;
import com.veltara.R;
import com.veltara.data.AudioClip;
import com.veltara.data.Language;
import com.veltara.data.Phrase;
import com.veltara.data.PhraseModel;
import com.veltara.data.StateListener;
import com.veltara.error.AppException;
import com.veltara.sound.LoadListener;

import java.io.FileDescriptor;
import java.io.IOException;

public class SwearButtonTab extends Fragment implements StateListener {
    private MainActivity activity;
    private PhraseModel settings;
    private AudioController audioController;

    /**
     * Current filter: a favourites-only flag and an inclusive severity range. The range defaults
     * to 1 to 5 until it is restored or changed by the sliders.
     */
    private boolean onlyFavorite = false;
    private int sliderMin = 1;
    private int sliderMax = 5;
    private ImageView button;
    private CustomSlider slider;
    private CustomSlider starFilter;

    /**
     * Time of the last successful play in milliseconds. A release within 500 ms of it is not
     * turned into a click.
     */
    private long lastPressTime = 0;

    private PlaybackController playback = null;


    @Override
    public void onDestroy() {
        super.onDestroy();
        settings.removeListener(this);
        // release() clears the preloaded phrase and unregisters from audioController, which would
        // otherwise keep calling onLoaded on this controller.
        playback.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // play() returns at once when a phrase is ready or a load is running, so resuming loads
        // only when nothing is preloaded.
        playback.play(onlyFavorite, sliderMin, sliderMax);
    }

    @SuppressLint("ShowToast")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = (MainActivity) getActivity();
        settings = activity.settings;
        audioController = activity.audioController;

        View swearView = inflater.inflate(R.layout.tab_swear_button, container, false);
        button = swearView.findViewById(R.id.swearButtonTab_button);
        slider = swearView.findViewById(R.id.swearButtonTab_slider);
        starFilter = swearView.findViewById(R.id.swearButtonTab_starFilter);

        // Restores the keys written in onSaveInstanceState(). Star filter position 2 means
        // favourites only and 1 means all, matching the check below.
        if (savedInstanceState != null) {
            // getBoolean and getInt return false and 0 if a key is absent.
            onlyFavorite = savedInstanceState.getBoolean("onlyFavorite");
            sliderMin = savedInstanceState.getInt("sliderMin");
            sliderMax = savedInstanceState.getInt("sliderMax");

            starFilter.setPosition(onlyFavorite ? 2 : 1);
            slider.setMinPosition(sliderMin);
            slider.setMaxPosition(sliderMax);
        }

        AssetManager assets = activity.getAssets();
        // A new controller is made on each onCreateView, and its constructor registers it with
        // audioController.
        playback = new PlaybackController(activity, assets, settings, audioController);
        playback.play(onlyFavorite, sliderMin, sliderMax);

        slider.setOnChangeListener(new CustomSlider.OnSliderChangeListener() {
            @Override
            public void onRangeChanged(CustomSlider slider, int minPosition, int maxPosition, boolean fromUser) {
                Log.d("BUTT", minPosition + " " + maxPosition);
                // The range is stored even when the phrase is kept. A restart happens only when
                // the preloaded phrase falls outside the range: severity 3 survives a change to 2
                // to 4 but not to 4 to 5.
                sliderMin = minPosition;
                sliderMax = maxPosition;
                if(!playback.matchesFilter(onlyFavorite, sliderMin, sliderMax)) {
                    playback.restart(onlyFavorite, sliderMin, sliderMax);
                }
            }

            @Override
            public void onPositionChanged(CustomSlider slider, int position, boolean fromUser) { }
        });

        starFilter.setOnChangeListener(new CustomSlider.OnSliderChangeListener() {
            @Override
            public void onRangeChanged(CustomSlider slider, int minPosition, int maxPosition, boolean fromUser) {
            }

            @Override
            public void onPositionChanged(CustomSlider slider, int position, boolean fromUser) {
                Log.d("BUTT","" + position);
                // Position 1 means all phrases; any other position means favourites only.
                if(position == 1) {
                    onlyFavorite = false;
                } else {
                    onlyFavorite = true;
                }
                if(!playback.matchesFilter(onlyFavorite, sliderMin, sliderMax)) {
                    playback.restart(onlyFavorite, sliderMin, sliderMax);
                }
            }
        });

        // Only touches inside the round button count as presses
        button.setOnTouchListener(new View.OnTouchListener() {
            private boolean pressed = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The hit area is the circle centred in the view, with a radius of half the
                // shorter side. In a 200 by 100 view the centre is (100, 50) and the radius is 50,
                // so a touch at (160, 50), 60 away, falls outside.
                float centerX = v.getWidth()/2f;
                float centerY = v.getHeight()/2f;
                double distance = Math.sqrt(Math.pow(event.getX()-centerX,2d) + Math.pow(event.getY()-centerY, 2d));
                float minDistance = Math.min(centerX, centerY);

                Animation fadeIn;

                // While pressed, a move inside is consumed with no effect. ACTION_UP inside
                // restores the button and clicks. Any event outside, including a move, restores
                // the button and cancels the press.
                if (pressed) {
                    if (distance < minDistance) {
                        if (event.getAction() != MotionEvent.ACTION_UP) {
                            return true;
                        }
                        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
                        button.clearAnimation();
                        button.startAnimation(fadeIn);
                        // A release within 500 ms of the last successful play only animates, so
                        // quick taps cannot replay at once.
                        if (System.currentTimeMillis() > lastPressTime + 500) {
                            v.performClick();
                        }
                    } else {
                        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
                        button.clearAnimation();
                        button.startAnimation(fadeIn);
                    }
                    pressed = false;
                } else {
                    // A press starts only with ACTION_DOWN inside the circle. Other events while
                    // not pressed are consumed and ignored.
                    if (distance < minDistance && event.getAction() == MotionEvent.ACTION_DOWN) {
                        Animation fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
                        button.startAnimation(fadeOut);
                        pressed = true;
                    }
                }
                // Every event is consumed, so the view's own click handling does not run and
                // performClick above is the only path to onClick.
                return true;
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When nothing is ready, this press only starts a load and plays nothing. A later
                // press plays the sound once onLoaded has marked it ready.
                if(!playback.isReady()) {
                    playback.play(onlyFavorite, sliderMin, sliderMax);
                    return;
                }

                // If play or addToHistory throws, lastPressTime and restart are skipped, so the
                // same phrase stays loaded.
                try {
                    // The loaded sound is played, the phrase is recorded, and then restart
                    // preloads the next phrase for the same filter.
                    audioController.play(playback.getSoundId());
                    settings.addToHistory(playback.getPhrase());
                    lastPressTime = System.currentTimeMillis();
                    playback.restart(onlyFavorite, sliderMin, sliderMax);

                } catch (AppException e) {
                    e.printStackTrace();
                }
            }
        });

        return swearView;
    }

    @Override
    public void onEvent(Event event) {
        // The listener is registered in onActivityCreated() and playback is created in
        // onCreateView(). Events arriving while either is null are dropped.
        if(settings == null) {
            return;
        }
        if(playback == null) {
            return;
        }
        // Only AUDIO_LANGUAGE is handled. The preloaded phrase is kept when it was loaded for the
        // language getLanguage now returns, compared by id, and still matches the filter.
        // Otherwise a new phrase is picked in the current language.
        if(event == Event.AUDIO_LANGUAGE) {
            Phrase phrase = playback.getPhrase();
            Language language = playback.getLanguage();
            if(phrase != null && language != null
                    && settings.getLanguage().getId() == language.getId()
                    && playback.matchesFilter(onlyFavorite, sliderMin, sliderMax)){
                return;
            }
            playback.restart(onlyFavorite, sliderMin, sliderMax);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MainActivity) getActivity();
        settings = activity.settings;
        audioController = activity.audioController;
        // Registration happens here, after onCreateView has created playback, so onEvent normally
        // finds both fields set.
        settings.addListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("onlyFavorite", onlyFavorite);
        // The range is read from the slider widget, not from sliderMin and sliderMax.
        outState.putInt("sliderMin", slider.getMinPosition());
        outState.putInt("sliderMax", slider.getMaxPosition());
        // Clearing drops the preloaded phrase, so the next play() call picks and loads a new one.
        playback.clear();
    }

    /**
     * Holds at most one loaded phrase. ready turns true either at once, when isLoaded, or
     * later, when onLoaded reports the same id. The constructor registers with
     * audioController, so release() is needed to unregister.
     */
    private static class PlaybackController implements LoadListener
    {
        private PhraseModel settings;
        private AudioController audioController;
        private Phrase phrase = null;
        private Language language = null;
        /**
         * 0 before the first load and -1 after clear(). A soundId of 0 or a null phrase makes
         * isReady false.
         */
        private int soundId = 0;
        /**
         * Set by onLoaded or by the isLoaded check in play, and reset by clear().
         */
        private boolean ready = false;
        /**
         * One Toast is reused, so each failure message replaces the text rather than creating
         * another Toast.
         */
        private Toast toast;
        private AssetManager assets;

        @SuppressLint("ShowToast")
        public PlaybackController(Activity activity, AssetManager assets, PhraseModel settings, AudioController audioController) {
            this.settings = settings;
            this.audioController = audioController;
            this.assets = assets;
            this.toast = Toast.makeText(activity, "", Toast.LENGTH_LONG);
            this.audioController.addListener(this);
        }

        public Phrase getPhrase() {
            return phrase;
        }

        @Override
        public void onLoaded(int id) {
            // Load callbacks for any other id, such as a sound replaced by restart, are ignored.
            // After clear() soundId is -1, so a late callback for a cleared sound marks nothing
            // ready.
            if(soundId == id) {
                ready = true;
            }
        }

        /**
         * The severity range is inclusive: with 2 to 4, severities 2, 3 and 4 pass. The favourite
         * check applies only when onlyFavorite is true.
         */
        public boolean matchesFilter(boolean onlyFavorite, int sliderMin, int sliderMax) {
            if(phrase == null) {
                return false;
            }
            if(!settings.isFavorite(phrase) && onlyFavorite) {
                return false;
            }
            int phraseLevel = phrase.getSeverity();
            if(phraseLevel > sliderMax || phraseLevel < sliderMin) {
                return false;
            }
            return true;
        }

        public Language getLanguage() {
            return language;
        }

        public void play(boolean onlyFavorite, int sliderMin, int sliderMax) {
            // A ready phrase is kept rather than replaced. restart() clears first, so its call
            // always gets past this check.
            if(isReady()) {
                return;
            }
            // While audioController is loading, nothing is picked and the call is dropped. A later
            // play() from onResume, a click or restart tries again.
            if(audioController.isLoading()) {
                return;
            }

            // The language is stored with the phrase so isReady can detect a later change of
            // getLanguage.
            Language audioLanguage = settings.getLanguage();
            Phrase phrase = settings.pickRandomPhrase(onlyFavorite, sliderMin, sliderMax, audioLanguage);
            if(phrase != null) {
                AudioClip clip = settings.findSound(phrase, audioLanguage );
                if(clip != null) {
                    // Try-with-resources closes the asset descriptor after load returns. load
                    // receives the raw descriptor with the asset's start offset and length.
                    try (AssetFileDescriptor assetFD = assets.openFd(clip.getPath())) {
                        FileDescriptor fileFD = assetFD.getFileDescriptor();
                        int soundId = audioController.load(fileFD, assetFD.getStartOffset(), assetFD.getLength() );

                        // These fields are set only after load succeeds. On an exception the
                        // previous state stays as it was.
                        this.language = audioLanguage;
                        this.phrase = phrase;
                        this.soundId = soundId;

                        // Covers a sound that has already finished loading by the time soundId is
                        // stored, whose onLoaded call may have been compared against the old id.
                        if(audioController.isLoaded(soundId)) {
                            ready = true;
                        }

                    } catch (AppException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // No sound exists for the phrase in this language, so nothing is loaded and
                    // the controller state stays as it was.
                    toast.setText("A sound was not found for a phrase.");
                    toast.show();
                }
            } else {
                // No phrase fits the filter and language, so the too-strict message is shown.
                toast.setText(R.string.toast_too_strict);
                toast.show();
            }

        }

        public int getSoundId() { return soundId; }

        public void restart(boolean onlyFavorite, int sliderMin, int sliderMax) {
            // After clear(), play() either loads a new phrase or, if audioController is busy,
            // leaves the controller empty until the next play().
            clear();
            play(onlyFavorite, sliderMin, sliderMax);
        }

        public boolean isReady() {
            // A soundId of 0 counts as nothing loaded. The loaded language must also still match
            // getLanguage by id.
            if(language == null || phrase == null || soundId == 0 || !ready) {
                return false;
            }
            Language audioLanguage = settings.getLanguage();
            if(language.getId() != audioLanguage.getId()) {
                return false;
            }
            return true;
        }

        public void release() {
            clear();
            // Unregistering stops further onLoaded calls to this controller.
            audioController.removeListener(this);
        }

        public void clear() {
            this.language = null;
            this.phrase = null;
            // -1 rather than 0; a null phrase already makes isReady false.
            this.soundId = -1;
            this.ready = false;
        }

        @Override protected void finalize() { release(); }
    }
}
