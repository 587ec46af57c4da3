/*
 * Shows one entry of a phrase history at a time, with arrow buttons to step through it, a star
 * that toggles the entry as a favorite, and a tap on the text that plays the entry's audio clip.
 * The PhraseModel taken from the hosting activity supplies the history, labels, favorites and
 * sounds, and calls onEvent when favorites, the audio language or the history change. A move uses
 * two panels: the first slides out while the second, filled by showItem, slides in. When the slide
 * ends, the second panel's text is copied into the first and the second is hidden again. The index
 * of the shown entry lives in position, which is set only through updatePosition and saved across
 * recreation.
 */
package com.veltara;

import android.app.Fragment;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltara.data.AudioClip;
import com.veltara.data.Label;
import com.veltara.data.Language;
import com.veltara.data.Phrase;
import com.veltara.data.PhraseModel;
import com.veltara.data.StateListener;
import com.veltara.error.AppException;

import java.io.IOException;

/**
 * Registered with the store as a listener in onCreateView; a single onClick serves the star, both
 * arrows and the text area by comparing the clicked view by identity.
 */
public class HistoryFragment extends Fragment implements StateListener, View.OnClickListener {

    /**
     * Stays -1 until onCreateView() calls updatePosition; afterwards it lies in 0..count-1, or is 0
     * when the history is empty.
     */
    private int position = -1;

    /**
     * Both come from the hosting MainActivity in onCreateView and stay null before it runs.
     */
    private PhraseModel store;
    private AudioController player;

    /**
     * Belongs to the visible panel; starButton2 is its twin in the incoming panel.
     */
    private ImageView starButton;

    private TextView textPrimary;
    private TextView textSound;

    /**
     * Written only by showItem; their text is copied into textPrimary and textSound when a slide
     * ends.
     */
    private TextView textPrimary2;
    private TextView textSound2;

    private View historyPanel;
    private LinearLayout itemPanel;
    private LinearLayout itemPanel2;
    private ImageView rightButton;
    private ImageView leftButton;
    private View textWrapper;
    private ImageView starButton2;

    /**
     * Mirror the arrow buttons' visibility, so updatePosition only touches a button when its state
     * has to change.
     */
    private boolean leftVisible;
    private boolean rightVisible;

    /**
     * Loaded once per view creation. Each move sets a fresh listener on the slide-in animation it
     * uses, replacing the one set by the previous move.
     */
    private Animation slideInLeft;
    private Animation slideInRight;
    private Animation slideOutLeft;
    private Animation slideOutRight;

    private Animation fadeIn;

    // Fills the second (incoming) panel with the given phrase
    private void showItem(Phrase phrase) {
        // The first panel is filled by the same rules in onCreateView. The sound line shows only
        // when the audio and description languages differ by id, and "???" marks a missing label.
        Language descriptionLanguage = store.getDescriptionLanguage();
        Language audioLanguage = store.getLanguage();

        Label descriptionLabel = store.findLabel(phrase, descriptionLanguage);
        Label audioLabel = store.findLabel(phrase, audioLanguage);

        if (descriptionLabel != null) {
            textPrimary2.setText(descriptionLabel.getText());
        } else {
            textPrimary2.setText("???");
        }

        // With audio and description languages of equal id, the sound line is empty. With
        // different ids and no audio label, it reads "???".
        if (audioLanguage.getId() != descriptionLanguage.getId() && audioLabel != null) {
            textSound2.setText(audioLabel.getText());
        } else if (audioLanguage.getId() != descriptionLanguage.getId()) {
            textSound2.setText("???");
        } else {
            textSound2.setText("");
        }

        if (store.isFavorite(phrase)) {
            starButton2.setImageResource(R.drawable.ic_star);
        } else {
            starButton2.setImageResource(R.drawable.ic_star_gray);
        }
    }

    private void updatePosition(int new_position) {
        Log.d("POS", position + " => " + new_position + "   (total " + store.getHistoryCount() + ")");

        // With 0 or 1 entries both arrows are hidden, whatever new_position is. new_position is
        // not range-checked here; the callers check it.
        if( store.getHistoryCount() < 2 ) {
            if (leftVisible) {
                setLeftVisible(false);
                Log.d("POS", "left => false");
            }
            if (rightVisible) {
                setRightVisible(false);
                Log.d("POS", "right => false");
            }
        }
        else {
            // Example with 3 entries: new_position 0 hides left and shows right, 1 shows both, 2
            // shows left and hides right.
            if (!leftVisible && new_position > 0) {
                setLeftVisible(true);
                Log.d("POS", "left => true");
            } else if (leftVisible && new_position == 0) {
                setLeftVisible(false);
                Log.d("POS", "left => false");
            }

            if (!rightVisible && new_position < store.getHistoryCount() - 1) {
                setRightVisible(true);
                Log.d("POS", "right => true");
            } else if (rightVisible && new_position == store.getHistoryCount() - 1) {
                setRightVisible(false);
                Log.d("POS", "right => false");
            }
        }

        position = new_position;
    }

    /**
     * INVISIBLE rather than GONE keeps the button's layout space, so the panel does not shift when
     * an arrow hides.
     */
    private void setRightVisible(boolean visible) {
        if(visible) {
            rightVisible = true;
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightVisible = false;
            rightButton.setVisibility(View.INVISIBLE);
        }
    }

    private void setLeftVisible(boolean visible) {
        if(visible) {
            leftVisible = true;
            leftButton.setVisibility(View.VISIBLE);
        } else {
            leftVisible = false;
            leftButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the addListener call in onCreateView(), so the store does not call back into this
        // fragment after this point.
        store.removeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        super.onCreateView(inflater, parent, savedState);

        // The cast assumes the fragment is hosted by MainActivity; any other host throws
        // ClassCastException.
        MainActivity activity = (MainActivity) getActivity();

        store = activity.settings;
        player = activity.audioController;

        store.addListener(this);

        slideOutLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.history_slide_out_left);
        slideOutRight = AnimationUtils.loadAnimation(getActivity(), R.anim.history_slide_out_right);
        slideInLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.history_slide_in_left);
        slideInRight = AnimationUtils.loadAnimation(getActivity(), R.anim.history_slide_in_right);
        fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.history_fade_in);

        // Clears the finished fade from the history panel.
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                historyPanel.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });

        View result = inflater.inflate(R.layout.fragment_history, parent, false);

        leftButton = result.findViewById(R.id.swearButtonTab_historyLeft);
        rightButton = result.findViewById(R.id.swearButtonTab_historyRight);
        itemPanel = result.findViewById(R.id.swearButtonTab_historyItem);
        itemPanel2 = result.findViewById(R.id.swearButtonTab_historyItem2);
        historyPanel = result.findViewById(R.id.swearButtonTab_history);

        starButton = result.findViewById(R.id.swearButtonTab_historyStar);
        starButton2 = result.findViewById(R.id.swearButtonTab_historyStar2);

        textPrimary = result.findViewById(R.id.swearButtonTab_historyText);
        textSound = result.findViewById(R.id.swearButtonTab_historySoundText);

        textPrimary2 = result.findViewById(R.id.swearButtonTab_historyText2);
        textSound2 = result.findViewById(R.id.swearButtonTab_historySoundText2);

        textWrapper = result.findViewById(R.id.swearButtonTab_historyTextWrapper);

        // An empty history hides the whole panel. onEvent fades it back in when the first entry
        // arrives.
        if(store.getHistoryCount() == 0) {
            historyPanel.setVisibility(View.INVISIBLE);
        }

        // Starting both flags at true makes the first updatePosition call actually hide whichever
        // arrow the current count and position do not allow.
        leftVisible = true;
        rightVisible = true;

        if ( savedState != null ) {
            // The key matches the one written in onSaveInstanceState(). Bundle.getInt returns 0
            // when the key is missing.
            updatePosition( savedState.getInt("position") );
        } else {
            updatePosition(0);
        }

        // Fills the visible panel directly, with no slide, using the same label and star rules as
        // showItem.
        if( store.getHistoryCount() > 0 ) {
            Phrase phrase = store.getHistoryPhrase(position);

            Language descriptionLanguage = store.getDescriptionLanguage();
            Language audioLanguage = store.getLanguage();


            Label descriptionLabel = store.findLabel(phrase, descriptionLanguage);
            Label audioLabel = store.findLabel(phrase, audioLanguage);

            if (descriptionLabel != null) {
                textPrimary.setText(descriptionLabel.getText());
            } else {
                textPrimary.setText("???");
            }

            if (audioLanguage.getId() != descriptionLanguage.getId() && audioLabel != null) {
                textSound.setText(audioLabel.getText());
            } else if (audioLanguage.getId() != descriptionLanguage.getId()) {
                textSound.setText("???");
            } else {
                textSound.setText("");
            }

            if (store.isFavorite(phrase)) {
                starButton.setImageResource(R.drawable.ic_star);
            } else {
                starButton.setImageResource(R.drawable.ic_star_gray);
            }

        }

        starButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        textWrapper.setOnClickListener(this);

        return result;
    }

    @Override
    public void onEvent(Event event) {

        // Only the star of the shown entry is refreshed; the texts are left alone.
        if(event == Event.FAVORITES && store.getHistoryCount() > 0) {
            Phrase phrase = store.getHistoryPhrase(position);
            if (store.isFavorite(phrase)) {
                starButton.setImageResource(R.drawable.ic_star);
            } else {
                starButton.setImageResource(R.drawable.ic_star_gray);
            }
        }

        // A change of audio language rewrites only the sound line; the description text stays.
        if( event == Event.AUDIO_LANGUAGE && store.getHistoryCount() > 0 ) {
            Phrase phrase = store.getHistoryPhrase(position);

            Language descriptionLanguage = store.getDescriptionLanguage();
            Language audioLanguage = store.getLanguage();


            Label audioLabel = store.findLabel(phrase, audioLanguage);

            if( descriptionLanguage.getId() != audioLanguage.getId() && audioLabel != null) {
                textSound.setText(audioLabel.getText());
            } else if( descriptionLanguage.getId() != audioLanguage.getId() ) {
                textSound.setText("???");
            } else {
                textSound.setText("");
            }
        }

        // Any history change jumps back to index 0 and animates the move, even if the same entry
        // was already shown.
        if( event == Event.HISTORY ) {
            if( store.getHistoryCount() == 0 ) {
                historyPanel.setVisibility(View.INVISIBLE);
                textPrimary.setText("");
                textSound.setText("");
                starButton.setImageResource(R.drawable.ic_star_gray);
                updatePosition(0);
            }
            else {
                // A count of 1 means the history was empty before, so the hidden panel is made
                // visible and faded in.
                if (store.getHistoryCount() == 1) {
                    historyPanel.setVisibility(View.VISIBLE);
                    historyPanel.startAnimation(fadeIn);
                }

                updatePosition(0);
                itemPanel.startAnimation(slideOutRight);

                // The listener reads position when the callbacks run, not when they are set, so
                // they show whatever entry is current at that moment.
                slideInRight.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {
                        itemPanel2.setVisibility(View.VISIBLE);

                        Phrase phrase = store.getHistoryPhrase(position);

                        showItem(phrase);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The texts are copied from the incoming panel. The star is instead
                        // recomputed from the store, so a favorite change made during the slide is
                        // still reflected.
                        itemPanel2.setVisibility(View.INVISIBLE);

                        textPrimary.setText(textPrimary2.getText());
                        textSound.setText(textSound2.getText());

                        Phrase phrase = store.getHistoryPhrase(position);

                        if( store.isFavorite(phrase) ) {
                            starButton.setImageResource(R.drawable.ic_star);
                        } else {
                            starButton.setImageResource(R.drawable.ic_star_gray);
                        }
                    }
                });

                itemPanel2.startAnimation(slideInRight);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle s) {
        // Read back under the same key in onCreateView.
        s.putInt("position", position);
    }

    @Override
    public void onClick(View view) {
       // Updates the store and the icon at once. Unlike the text area and right arrow, this branch
       // does not check for an empty history.
       if( view == starButton ) {
           Phrase phrase = store.getHistoryPhrase(position);

           if( store.isFavorite(phrase) ) {
               store.removeFavorite(phrase);
               starButton.setImageResource(R.drawable.ic_star_gray);
           } else {
               store.addFavorite(phrase);
               starButton.setImageResource(R.drawable.ic_star);
           }
       }

       // Plays the shown entry's clip in the current audio language. A null clip means no sound is
       // found, and nothing happens.
       if( view == textWrapper ) {
           if( store.getHistoryCount() == 0 ) return;

           Phrase phrase = store.getHistoryPhrase(position);

           Language audioLanguage = store.getLanguage();

           AudioClip clip = store.findSound(phrase, audioLanguage);

           if( clip != null ) {
               // try-with-resources closes the asset descriptor once loadAndPlay returns. IO and
               // app errors are only printed, so a failed play leaves the view unchanged.
               try (AssetFileDescriptor afd = getActivity().getAssets().openFd(clip.getPath())) {
                   player.loadAndPlay(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
               } catch (IOException e) {
                   e.printStackTrace();
               } catch (AppException e) {
                   e.printStackTrace();
               }
           }
       }

       // Moves one entry toward index 0. The old content slides out to the right while the new
       // content slides in from the same side.
       if( view == leftButton ) {
            if( position == 0 ) return;

            updatePosition(position - 1);
            itemPanel.startAnimation(slideOutRight);

            slideInRight.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                    itemPanel2.setVisibility(View.VISIBLE);

                    Phrase phrase = store.getHistoryPhrase(position);

                    showItem(phrase);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    itemPanel2.setVisibility(View.INVISIBLE);

                    textPrimary.setText(textPrimary2.getText());
                    textSound.setText(textSound2.getText());

                    Phrase phrase = store.getHistoryPhrase(position);

                    if( store.isFavorite(phrase) ) {
                        starButton.setImageResource(R.drawable.ic_star);
                    } else {
                        starButton.setImageResource(R.drawable.ic_star_gray);
                    }
                }
            });

            itemPanel2.startAnimation(slideInRight);
       }

        // Example with 4 entries at position 3: the second check returns and nothing moves. At
        // position 1, position becomes 2 and the content slides left.
        if( view == rightButton ) {
            if( store.getHistoryCount() == 0 ) return;
            if( position == store.getHistoryCount() - 1 ) return;

            updatePosition(position + 1);
            itemPanel.startAnimation(slideOutLeft);

            slideInLeft.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                    itemPanel2.setVisibility(View.VISIBLE);

                    Phrase phrase = store.getHistoryPhrase(position);

                    showItem(phrase);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    itemPanel2.setVisibility(View.INVISIBLE);

                    textPrimary.setText(textPrimary2.getText());
                    textSound.setText(textSound2.getText());

                    Phrase phrase = store.getHistoryPhrase(position);

                    if( store.isFavorite(phrase) ) {
                        starButton.setImageResource(R.drawable.ic_star);
                    } else {
                        starButton.setImageResource(R.drawable.ic_star_gray);
                    }
                }
            });

            itemPanel2.startAnimation(slideInLeft);
        }
    }
}
