/*
 * Builds language rows that pair each language from the PhraseModel with a flag drawable looked up
 * by name, and lets the user pick one. onCreateView() only inflates the layout.
 * onActivityCreated() reads the model, resolves the flags and attaches the adapter and click
 * listener. selectedLanguage is shared: the adapter bolds the row that matches it, and the click
 * listener updates it and the activity's flag icon, then calls goBack() and store.setLanguage() in
 * that order.
 */
package com.veltara.tabs;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltara.MainActivity;
import com.veltara.R;
import com.veltara.data.Language;
import com.veltara.data.PhraseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the languages with their flags and bolds the one matching store.getLanguage(). Choosing a
 * row sets that language and leaves the tab.
 */
public class LanguageTab extends Fragment {
    private ListView listView;
    private PhraseModel store;
    /**
     * Set in onActivityCreated() before the adapter is attached, because getView() compares every
     * row's id against it.
     */
    private Language selectedLanguage;

    public LanguageTab() {   }

    // Language items for listView items.
    private class LanguageEntry {
        /**
         * A drawable resource id, or 0 when getIdentifier() found no matching drawable.
         */
        int flagId;
        Language language;

        public LanguageEntry(int flagId, Language language) {
            this.flagId = flagId;
            setLanguage(language);
        }

        public int getFlagId() {
            return flagId;
        }
        public void setLanguage(Language language) {
            this.language= language;
        }

        public Language getLanguage() {
            return language;
        }
    }

    // Adapter for language items.
    private class LanguageAdapter extends ArrayAdapter<LanguageEntry> {
        LayoutInflater inflater;
        int layoutId;

        /**
         * Keeps its own reference to the list handed to ArrayAdapter, so getView() can index it
         * directly.
         */
        ArrayList<LanguageEntry> items;

        public LanguageAdapter(Context context, int layoutId, ArrayList<LanguageEntry> items) {
            super(context, layoutId, items);
            inflater = ((Activity)context).getLayoutInflater();
            this.layoutId = layoutId;
            this.items = items;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Log.d("FONT", "getView "+position);
            // Reused rows keep their old typeface, so both branches below set it explicitly.
            if(view == null) {
                view = inflater.inflate(layoutId, parent, false);
            }
            TextView textView = view.findViewById(R.id.language_text);
            ImageView icon = view.findViewById(R.id.language_image);

            LanguageEntry language = items.get(position);

            textView.setText(language.getLanguage().getName());
            icon.setImageResource(language.getFlagId());

            // Set selected language BOLD.
            if(language.getLanguage().getId() == selectedLanguage.getId()) {
                Log.d("FONT", "getView Setting to BOLD "+position);
                textView.setTypeface(null, Typeface.BOLD);
            } else {
                Log.d("FONT", "getView Setting to NORMAL "+position);
                textView.setTypeface(null, Typeface.NORMAL);
            }

            // The tag lets the click listener get the entry back from the clicked row.
            view.setTag(language);
            return view;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_language, container, false);
        listView = view.findViewById(R.id.languageTab_list);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This uses listView, which only onCreateView() assigns, so onCreateView() must have run
        // first.
        store = ((MainActivity) getActivity()).settings;

        ArrayList<LanguageEntry> itemslist = new ArrayList<>();
        List<Language> languages = store.getLanguages();
        // Read once here. The tab does not listen for model events, so it keeps this value until a
        // row is clicked.
        selectedLanguage = store.getLanguage();

        String base_flag = "flag_";
        for(Language language: languages) {
            String filename = language.getCode();
            // Convert language.fileName to a resource file identifier.
            int imageResourceId = getResources().getIdentifier(base_flag+filename, "drawable", getActivity().getPackageName());
            itemslist.add(new LanguageEntry(imageResourceId, language));
        }

        LanguageAdapter adapter = new LanguageAdapter(getActivity(), R.layout.language_item, itemslist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new LanguageClickListener());
    }

    private class LanguageClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView textView;
            // Only rows on screen are children of listView, so only those are reset here. Rows
            // scrolled off screen get the right typeface from getView(), which uses the updated
            // selectedLanguage.
            for (int i = 0; i < listView.getChildCount(); i++) {
                textView = (TextView) listView.getChildAt(i).findViewById(R.id.language_text);
                textView.setTypeface(null, Typeface.NORMAL);
                Log.d("FONT", "OnItemClick Setting to NORMAL "+i);
            }

            // Set language BOLD.
            textView = view.findViewById(R.id.language_text);
            Log.d("FONT", "OnItemClick Setting to BOLD "+position);
            textView.setTypeface(null, Typeface.BOLD);

            LanguageEntry lang = (LanguageEntry) view.getTag();
            selectedLanguage = lang.getLanguage();

            // Set the flag for selected language in main screen.
            ImageView flag = getActivity().findViewById(R.id.imageView_swearLanguageIcon);
            String base_flag = "flag_";
            String filename = selectedLanguage.getCode();
            // This is the same "flag_" plus fileName lookup as in onActivityCreated().
            int imageResourceId = getResources().getIdentifier(base_flag+filename, "drawable", getActivity().getPackageName());
            flag.setImageResource(imageResourceId);

            // Go back.
            ((MainActivity)getActivity()).goBack();

            store.setLanguage(selectedLanguage);
        }
    }
}
