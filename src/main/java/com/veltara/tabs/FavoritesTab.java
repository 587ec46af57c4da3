/*
 * Takes the model and the audio controller from MainActivity in onCreateView and registers for
 * model events, which onDestroy undoes. FavoritesAdapter binds each phrase to a row showing a
 * severity colour, its description-language label and, when the audio language differs, its
 * audio-language label. Playback opens the clip's asset and hands the descriptor slice to
 * loadAndPlay. onEvent swaps in a fresh favorites list on FAVORITES or AUDIO_LANGUAGE, and on
 * FAVORITES also shows the info text instead of the list when that list is empty.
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
 * Shows favorite phrases. Tapping the text plays its sound in getLanguage, and tapping the star
 * removes the favorite.
 */
public class FavoritesTab extends Fragment implements StateListener{
	private PhraseModel model;
	private AudioController soundPlayer;
	private ListView listView;
	private TextView emptyText;
	
	/**
	 * onEvent replaces favorites directly before calling notifyDataSetChanged.
	 */
	public class FavoritesAdapter extends BaseAdapter{
		private List<Phrase> favorites;
		Context context;
		
		public FavoritesAdapter(Context c, List<Phrase> favorites){
			this.favorites = favorites;
			context = c;
		}
		@Override
		public int getCount() {
			return favorites.size();
		}

		@Override
		public Object getItem(int position) {
			return favorites.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_item, parent, false);
			}

			Phrase phrase = favorites.get(position);
			// The phrase is tagged on the row, the star and the text area, so each listener reads
			// it from its own view instead of from the position.
			convertView.setTag(phrase);

			ImageView star = convertView.findViewById(R.id.listItem_star);
			star.setTag(phrase);
			// A new StarClickListener is created on each bind.
			star.setOnClickListener(new StarClickListener());	
			star.setImageResource(R.drawable.ic_star);

			View textWrapper = convertView.findViewById(R.id.listItem_textWrapper);
			textWrapper.setTag(phrase);
			textWrapper.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Phrase phrase = (Phrase)v.getTag();
						
					Language lang = model.getLanguage();
					AudioClip item = model.findSound(phrase, lang);
					
					// When the phrase has no clip in the audio language, nothing plays and history
					// is left unchanged.
					if(item == null) return;
					
					// try-with-resources closes the asset descriptor once loadAndPlay returns or
					// throws.
					try (AssetFileDescriptor file = getActivity().getAssets().openFd(item.getPath())) {
						// The phrase enters history only if loadAndPlay returns without throwing.
						// An IOException or AppException skips history.
						soundPlayer.loadAndPlay(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
						model.addToHistory(phrase);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (AppException e) {
						e.printStackTrace();
					}
				}			
			});

			ImageView severityColor = convertView.findViewById(R.id.listItem_severity);

	        TypedArray ta = getResources().obtainTypedArray(R.array.list_colors);
			// Severity is 1-based and the colour array is 0-based, so severity 3 takes the third
			// colour; the default 0 applies when that entry holds no colour.
			int color = ta.getColor(phrase.getSeverity() - 1, 0);
			// The TypedArray is recycled right after its single read.
			ta.recycle();
			severityColor.setBackgroundColor(color);
					
			
			Language descLanguage = model.getDescriptionLanguage();
			
			Label descLabel = model.findLabel(phrase, descLanguage);

			TextView descView = convertView.findViewById(R.id.listItem_text);
			// A missing description label shows ???.
			if(descLabel != null) descView.setText(descLabel.getText());
			else descView.setText("???");
		
			Language soundLanguage = model.getLanguage();
			Label soundLabel = model.findLabel(phrase, soundLanguage);
			
			TextView soundView = convertView.findViewById(R.id.listItem_soundText);
			// Three cases: if the languages differ and a label exists, it is shown; if they differ
			// with no label, ??? is shown; if they match, the line stays empty because the
			// description already shows that text.
			if(soundLanguage.getId() != descLanguage.getId() && soundLabel != null) soundView.setText(soundLabel.getText());
			else if(soundLanguage.getId() != descLanguage.getId()) soundView.setText("???");
			else soundView.setText("");
	
			return convertView;
		}
		
	}
	
	class StarClickListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			Phrase phrase = (Phrase)v.getTag();
			// The row stays until the model sends FAVORITES to onEvent, which reloads the list.
			model.removeFavorite(phrase);
		}
	}
	
	private FavoritesAdapter adapter;
	@Override
	public void onDestroy() {
		super.onDestroy();
		model.removeListener(this);
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        model = ((MainActivity)getActivity()).settings;
        soundPlayer = ((MainActivity)getActivity()).audioController;
        model.addListener(this);
        View rootView = inflater.inflate(R.layout.tab_favorites, container, false);
        
        emptyText = rootView.findViewById(R.id.favoritesTab_info);
        listView = rootView.findViewById(R.id.favoritesTab_list);
        
        List<Phrase> favorites = model.getFavorites();
        // Only the empty case is handled here; otherwise the visibility from the layout stays.
        if(favorites.size() == 0){
        	listView.setVisibility(View.GONE);
        	emptyText.setVisibility(View.VISIBLE);
        }
 
        adapter = new FavoritesAdapter(getActivity(), favorites);
        listView.setAdapter(adapter);
        return rootView;
    }
	
	@Override
	public void onEvent(Event e){
		if(e == StateListener.Event.FAVORITES){
	        // Reloads the list and switches between the list and the info text in either
	        // direction.
	        adapter.favorites = model.getFavorites();
	        if(adapter.favorites.size() == 0){
	        	listView.setVisibility(View.GONE);
	        	emptyText.setVisibility(View.VISIBLE);
	        }else{
	        	listView.setVisibility(View.VISIBLE);
	        	emptyText.setVisibility(View.GONE);
	        }
	        adapter.notifyDataSetChanged();
		}
		if(e == StateListener.Event.AUDIO_LANGUAGE){
			// Reloads and redraws so the audio-language labels follow the new language; visibility
			// is not changed here.
			adapter.favorites = model.getFavorites();
			adapter.notifyDataSetChanged();
		}
		
	}
}
