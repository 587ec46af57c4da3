/*
 * Shows the model's play history as phrase rows whose text plays a clip on tap and whose star
 * toggles a favorite, with a button that clears the history. onCreateView() takes the PhraseModel
 * and AudioController from MainActivity, registers for StateListener events and builds the adapter
 * from store.getHistory(). onEvent() replaces the adapter's entries with a fresh getHistory()
 * result. On HISTORY it also enables or disables the clear button and swaps the list for an info
 * text when the history is empty.
 */
package com.veltara.tabs;

import android.app.Fragment;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltara.AudioController;
import com.veltara.MainActivity;
import com.veltara.R;
import com.veltara.data.AudioClip;
import com.veltara.data.Label;
import com.veltara.data.Language;
import com.veltara.data.Phrase;
import com.veltara.data.PhraseModel;
import com.veltara.data.StateListener;
import com.veltara.error.AppException;

import java.io.IOException;
import java.util.List;

/**
 * Shows the play history as a list and keeps it in step with the model through StateListener
 * events. The result of getActivity() is cast to MainActivity, so this tab only works inside that
 * activity.
 */
public class HistoryTab extends Fragment implements StateListener{

    private HistoryAdapter adapter;
    private PhraseModel store;
    private AudioController player;
    private ListView historyList;
    private Button clearButton;
    private TextView infoText;

    public HistoryTab() {
    }

    /**
     * Pairs with addListener in onCreateView(). store is only assigned there, so onCreateView()
     * must have run before this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Remove this listener from the model.
        store.removeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        store = ((MainActivity) getActivity()).settings;
        player = ((MainActivity) getActivity()).audioController;
        // Add this component as a listener to model updates.
        store.addListener(this);
        View view = inflater.inflate(R.layout.tab_history, container, false);
        infoText = view.findViewById(R.id.historyTab_info);
        historyList = view.findViewById(R.id.historyTab_list);
        clearButton = view.findViewById(R.id.historyTab_clearButton);

        // The adapter constructor reads store.getHistory(), so store has to be assigned first, as
        // it is above.
        adapter = new HistoryAdapter(getActivity());
        historyList.setAdapter(adapter);

        // With no history, the button is disabled and the info text replaces the list. Otherwise
        // the list keeps the visibility set by the layout.
        if(store.getHistoryCount() > 0) {
            clearButton.setEnabled(true);
        } else {
            clearButton.setEnabled(false);
            historyList.setVisibility(View.GONE);
            infoText.setVisibility(View.VISIBLE);
        }

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through the model. The button and the empty-state views are only
                // updated in onEvent() when a HISTORY event arrives.
                store.clearHistory();
                adapter.notifyDataSetChanged();
            }
        });

        return view;
    }

    @Override
    public void onEvent(Event event) {
        if(event == Event.HISTORY) {
            // entries is replaced by a new getHistory() result rather than edited. The count then
            // decides the view: zero disables the button and shows the info text, and any other
            // count enables it and shows the list.
            adapter.entries = store.getHistory();
            adapter.notifyDataSetChanged();
            if(store.getHistoryCount() == 0) {
                clearButton.setEnabled(false);
                historyList.setVisibility(View.GONE);
                infoText.setVisibility(View.VISIBLE);
            } else {
                clearButton.setEnabled(true);
                historyList.setVisibility(View.VISIBLE);
                infoText.setVisibility(View.GONE);
            }
        }
        // Language and favorites changes only alter the labels and stars inside rows. They refresh
        // entries without touching the button or the empty state.
        if(event == Event.AUDIO_LANGUAGE) {
            adapter.entries = store.getHistory();
            adapter.notifyDataSetChanged();
        }
        if(event == Event.FAVORITES) {
            adapter.entries = store.getHistory();
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Adapter over the history list. The position is used as the item id.
     */
    public class HistoryAdapter extends BaseAdapter  {
        List<Phrase> entries;
        Context context;
        public HistoryAdapter(Context context) {
            this.context = context;
            entries = store.getHistory();
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View list_item;
            // A reused convertView still carries the previous phrase's tags and listeners, so
            // every part of the row below is rewritten.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                list_item = inflater.inflate(R.layout.list_item, parent, false);
            }
            else {
                list_item = convertView;
            }
            Phrase phrase = entries.get(position);
            // text-wrapper
            View textWrapper = list_item.findViewById(R.id.listItem_textWrapper);
            // Tag the view with its phrase.
            textWrapper.setTag(phrase);
            // The phrase is read from the tag so recycled rows play what they show. Unlike the
            // category list, this path never calls addToHistory, so replaying from history leaves
            // the list unchanged.
            textWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Phrase p = (Phrase) v.getTag();
                    Language language = store.getLanguage();
                    AudioClip clip = store.findSound(p, language);
                    if (clip == null) {
                        return;
                    }
                    // try-with-resources closes the descriptor. The offset and length locate the
                    // clip inside the asset, and failures are only printed.
                    try (AssetFileDescriptor afd = getActivity().getAssets().openFd(clip.getPath())) {
                        // Output to audio controller.
                        player.loadAndPlay(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (AppException e) {
                        e.printStackTrace();
                    }
                }
            });
            // star
            ImageView star = list_item.findViewById(R.id.listItem_star);
            star.setTag(phrase);
            // The listener changes only the model. This star image is redrawn when the row is
            // bound again, for example after a FAVORITES event.
            star.setOnClickListener(new FavoriteToggleListener());
            if(store.isFavorite(phrase))
                star.setImageResource(R.drawable.ic_star);
            else
                star.setImageResource(R.drawable.ic_star_gray);
            // severity
            ImageView severity = list_item.findViewById(R.id.listItem_severity);
            TypedArray colors = getResources().obtainTypedArray(R.array.list_colors);
            // Severity counts from 1 and the color array from 0: severity 2 takes the second
            // color. The 0 is the default color passed to getColor.
            int severityColor = colors.getColor(phrase.getSeverity() - 1, 0);
            colors.recycle();
            severity.setBackgroundColor(severityColor);
            // Text
            Language descriptionLang = store.getDescriptionLanguage();
            Label translation = store.findLabel(phrase, descriptionLang);
            TextView text = list_item.findViewById(R.id.listItem_text);
            if (translation != null) {
                text.setText(translation.getText());
            } else {
                text.setText("???");
            }
            // Sound text
            Language audioLanguage = store.getLanguage();
            translation = store.findLabel(phrase, audioLanguage);
            TextView soundText = list_item.findViewById(R.id.listItem_soundText);
            String st;
            // The same language for audio and description gives an empty sound text. Different
            // languages show the audio-language label, or "???" with an early return when there is
            // none.
            if((audioLanguage.getId() == descriptionLang.getId()) || translation == null) {
                if (audioLanguage.getId() != descriptionLang.getId()) {
                    // We don't know about this language text or audio.
                    soundText.setText("???");
                    return list_item;
                }
                // we are using same language for text and sound.
                st = "";
            } else
                st = translation.getText();
            soundText.setText(st);
            return list_item;
        }
    }

    /**
     * Flips the favorite state of the phrase stored in the clicked star's tag.
     */
    class FavoriteToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Phrase p = (Phrase) v.getTag();
            if(! store.isFavorite(p))
                store.addFavorite(p);
            else
                store.removeFavorite(p);
        }
    }
}
