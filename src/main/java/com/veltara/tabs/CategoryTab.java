/*
 * Shows the phrases of one category in a list, filtered by the range of a CustomSlider and the
 * model's audio language, and keeps that list in step with the PhraseModel through StateListener
 * events. onCreateView() takes the model and audio player from MainActivity, registers the
 * listener and builds the adapter. setCategory() then swaps in a filtered list and shows an info
 * text in place of the list when it is empty. Tapping a row's text plays its clip and records it
 * in history, and tapping its star toggles the favorite. The result of getActivity() is cast to
 * MainActivity, so this tab only works inside that activity.
 */
package com.veltara.tabs;

import android.app.Fragment;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltara.AudioController;
import com.veltara.CustomSlider;
import com.veltara.MainActivity;
import com.veltara.R;
import com.veltara.data.AudioClip;
import com.veltara.data.CategoryId;
import com.veltara.data.Label;
import com.veltara.data.Language;
import com.veltara.data.Phrase;
import com.veltara.data.PhraseModel;
import com.veltara.data.StateListener;
import com.veltara.error.AppException;

import java.io.IOException;
import java.util.List;

public class CategoryTab extends Fragment implements StateListener {
    private ListView listView;
    private CategoryAdapter adapter;
    private CustomSlider slider;
    /**
     * Stays null until setCategory() gets a non-null id or a saved non-null id is restored;
     * setCategory() and onEvent() refilter with it.
     */
    private CategoryId category;

    private PhraseModel store;
    private AudioController player;
    private TextView infoText;


    public CategoryTab() {
    }

    /**
     * Pairs with addListener in onCreateView(). store is only assigned there.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Remove this component as a listener on the model.
        store.removeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("CAT", "onCreateView()");

        // Both come from public fields of the hosting MainActivity. Every other method that
        // touches store or player depends on this having run.
        store = ((MainActivity) getActivity()).settings;
        player = ((MainActivity) getActivity()).audioController;

        // Add this component as a listener on the model.
        store.addListener(this);

        View view = inflater.inflate(R.layout.tab_one_category, container, false);

        listView = view.findViewById(R.id.oneCategoryTab_list);
        infoText = view.findViewById(R.id.oneCategoryTab_info);
        // -1 is the marker onSaveInstanceState() writes for no category. Any other value is a
        // category id.
        if(savedInstanceState != null) {
            int cat = savedInstanceState.getInt("category");
            if (cat == -1)
                category = null;
            else
                category = new CategoryId(cat);
        }
        // This line makes sure the adapter has selected items from the bundle if present.
        List<Phrase> starters = store.getPhrasesInCategory(category);
        // On first creation category may still be null, and this list is not yet filtered by the
        // slider range. An empty result hides the list and shows the info text instead.
        if(starters.size() == 0) {
            listView.setVisibility(View.GONE);
            infoText.setVisibility(View.VISIBLE);
        }
        // setCategory() replaces the adapter's items list as a whole rather than editing it in
        // place.
        adapter = new CategoryAdapter(getActivity(), starters);
        listView.setAdapter(adapter);

        slider = view.findViewById(R.id.oneCategoryTab_slider);

        // The slider is wired after the adapter exists because onRangeChanged calls setCategory(),
        // which writes into adapter.items.
        slider.setOnChangeListener(new CustomSlider.OnSliderChangeListener() {
            @Override
            public void onPositionChanged(CustomSlider slider, int value, boolean fromUser) {
            }

            @Override
            public void onRangeChanged(CustomSlider slider, int min, int max, boolean fromUser) {
                // Set the content based on slider range.
                setCategory(category);

                // Only changes the user made are passed on to the CategoriesTab at position 1 of
                // the activity. Changes reported with fromUser false only refilter this list.
                if(fromUser) {
                    CategoriesTab tab = (CategoriesTab) ((MainActivity) getActivity()).getFragmentAt(1);
                    tab.setSliderRange(min, max);
                }
            }
        });

        return view;
    }

    /**
     * A null category is ignored, keeping the previous category and items. This needs adapter and
     * slider, which are only set in onCreateView().
     */
    public void setCategory(CategoryId c) {
        Log.d("CAT", "setCategory()");
        if (c == null) return;
        category = c;

        // The slider's min and max positions and the audio language form the filter. A range
        // change, a language event and a favorites event all refilter through this one call.
        adapter.items = store.getPhrasesInCategoryFiltered(category, slider.getMinPosition(),
                slider.getMaxPosition(), store.getLanguage());
        // An empty result shows the info text in place of the list. Any other count restores the
        // list, because an earlier call may have hidden it.
        if(adapter.items.size() == 0) {
            listView.setVisibility(View.GONE);
            infoText.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.GONE);

        }
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onEvent(Event event) {
        // Row labels depend on the audio language and stars depend on favorites, so both events
        // rebuild the list for the current category. Other events are ignored.
        if(event == Event.AUDIO_LANGUAGE) {
            setCategory(category);
        }
        if(event == Event.FAVORITES) {
            setCategory(category);
        }
    }

    /**
     * slider is only assigned in onCreateView(), so this must not run before onCreateView().
     */
    public void setRange(int min, int max) {
        slider.setMinPosition(min);
        slider.setMaxPosition(max);
    }

    public CategoryId getCategory() {
        return category;
    }

    /**
     * Writes -1 for a null category, and onCreateView() reads it back.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        int idVal = -1;
        if(category != null)
            idVal = category.getValue();
        bundle.putInt("category", idVal);
    }

    /**
     * Adapter over a plain list of phrases. The position doubles as the item id, so ids do not
     * stay with a phrase across a refilter.
     */
    public class CategoryAdapter extends BaseAdapter {
        private List<Phrase> items;
        Context context;


        public CategoryAdapter(Context context, List<Phrase> list) {
            this.items = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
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
            Phrase phrase = items.get(position);
            // text-wrapper
            View textWrapper = list_item.findViewById(R.id.listItem_textWrapper);
            // Tag the view with its phrase.
            textWrapper.setTag(phrase);
            // The listener reads the phrase back from the view's tag, so a recycled row plays
            // whichever phrase it currently shows.
            textWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Phrase p = (Phrase) v.getTag();
                    Language language = store.getLanguage();
                    AudioClip clip = store.findSound(p, language);
                    // If the phrase has no clip in the current language, the tap does nothing.
                    if (clip == null) {
                        return;
                    }
                    // try-with-resources closes the descriptor after loadAndPlay returns. The
                    // start offset and length pick the clip out of the asset file.
                    try (AssetFileDescriptor afd = getActivity().getAssets().openFd(clip.getPath())) {
                        player.loadAndPlay(afd.getFileDescriptor(),
                                afd.getStartOffset(), afd.getLength());
                        // The phrase is added to history only after loadAndPlay returns. If opening
                        // the asset or writing fails, the phrase is not recorded.
                        store.addToHistory(p);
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
            // The star image set here is only redrawn when getView runs again for this row, for
            // example after onEvent handles FAVORITES.
            star.setOnClickListener(new CategoryTab.FavoriteToggleListener());
            if(store.isFavorite(phrase))
                star.setImageResource(R.drawable.ic_star);
            else
                star.setImageResource(R.drawable.ic_star_gray);
            // severity
            ImageView severity = list_item.findViewById(R.id.listItem_severity);
            TypedArray colors = getResources().obtainTypedArray(R.array.list_colors);
            // Severity counts from 1 and the color array from 0, so severity 1 takes the first
            // color and severity 3 takes the third. The 0 is the default passed to getColor. The
            // TypedArray is recycled right after this single read.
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
            // There are three outcomes. The same audio and description language gives an empty
            // sound text, since the main text already shows it. Different languages with a label
            // for the audio language show that label. Different languages without one show "???"
            // and return early.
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
     * Flips the favorite state of the phrase tagged on the clicked star. Only the model is changed
     * here.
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
