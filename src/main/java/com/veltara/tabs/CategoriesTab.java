/*
 * Lists the model's categories that have at least one phrase in the slider's range for the audio
 * language, each with its phrase count, and opens the category tab at index 2 when a row is
 * tapped. The range is kept in sliderMin and sliderMax, starts at 1 to 5, is restored from saved
 * state, and any range change on the slider redraws the list. The tab registers with the model in
 * onCreateView and unregisters in onDestroy.
 */
package com.veltara.tabs;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltara.CustomSlider;
import com.veltara.MainActivity;
import com.veltara.R;
import com.veltara.data.CategoryId;
import com.veltara.data.CategoryLabel;
import com.veltara.data.Language;
import com.veltara.data.PhraseModel;
import com.veltara.data.StateListener;

import java.util.List;

public class CategoriesTab extends Fragment implements StateListener{

	/**
	 * Adapter positions count only visible categories; getItem maps each one to an index in the
	 * full list.
	 */
	class CategoryAdapter extends BaseAdapter{
		private Context context;
		private List<CategoryId> categories;
		
		private LayoutInflater inflater;
		CategoryAdapter(Context c, List<CategoryId> categories){
			super();
			this.context = c;
			this.categories = categories;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		private int countVisible(){
			// Example: four categories with one of them empty in the range gives a count of three.
			// Each call runs one filtered query per category.
			int count = categories.size();
			for(CategoryId id : categories){
				if(countMatches(id, sliderMin, sliderMax) <= 0) count--;	
			}
			return count;
		}
		
		// skips categories that have no phrases in the selected range
		private int mapPosition(int x){
			int i = 0;
			// Example: with [A, B, C] and B empty, x = 1 passes A, hits B so x becomes 2, passes C
			// and returns 2, which is C. x must be below countVisible, or the scan runs past the
			// end of the list.
			while(i <= x){
				if(countMatches(categories.get(i), sliderMin, sliderMax) <= 0) x++;
				i++;
			}
			return x;
		}
		
		private int countMatches(CategoryId id, int min, int max){
			// Counts filter by getLanguage, while row labels use the description language.
			Language language = model.getLanguage();
			
			// Only the size is used, so each call builds the filtered list just to count it.
			return model.getPhrasesInCategoryFiltered(id, min, max, language).size();		
		}
		
		@Override
		public int getCount() {
			return countVisible();
		}

		@Override
		public Object getItem(int position) {
			return categories.get(mapPosition(position));
		}

		@Override
		public long getItemId(int position) {
			// The id is the visible position, so it changes when the range hides or shows rows.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A row is inflated only when the list has none to recycle.
			if(convertView == null) convertView = inflater.inflate(R.layout.list_group, parent, false);
			
			Language lang = model.getDescriptionLanguage();

			//One category per row
			CategoryId category = (CategoryId)getItem(position);
			CategoryLabel label = model.findCategoryLabel(category, lang);
			
			TextView categoryName = convertView.findViewById(R.id.listGroup_text);
			if(label != null) categoryName.setText(label.getText());
			
			TextView categoryCount = convertView.findViewById(R.id.listGroup_count);
			int count = countMatches(category, sliderMin, sliderMax);
			categoryCount.setText("(" + count + ")");
			
			// The category is stored in the row's tag so the click handler reads the current one
			// even after the view is recycled.
			convertView.setTag(category);
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					CategoryId id = (CategoryId)v.getTag();
					// The fragment at index 2 must be a CategoryTab; it receives the category and
					// the current range before its tab is selected.
					CategoryTab tab = (CategoryTab)activity.getFragmentAt(2);
					tab.setCategory(id);
					tab.setRange(sliderMin, sliderMax);
					
					activity.selectTab(2);
				}
			});
			
			return convertView;
		}
	}
	private MainActivity activity;
	private PhraseModel model = null;
	private CategoryAdapter adapter;
	private CustomSlider slider;
	private int sliderMin;
	private int sliderMax;
	private ListView listView;
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Undoes the addListener done in onCreateView, so the model stops calling onEvent on this
		// tab.
		model.removeListener(this);
	}
	
	  @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                             Bundle savedInstanceState) {

		  model = ((MainActivity)getActivity()).settings;
		  model.addListener(this);
	        activity = (MainActivity)getActivity();
	        
	        View rootView = inflater.inflate(R.layout.tab_categories, container, false);
	     
	        List<CategoryId> categories = model.getCategoryIds();
	        
	        adapter = new CategoryAdapter(getActivity(), categories);
	        
	        listView = rootView.findViewById(R.id.categoriesTab_list);

	        listView.setAdapter(adapter);
	        
	        slider = rootView.findViewById(R.id.categoriesTab_slider);
	        
	        // Only range changes matter; each one stores the new bounds and redraws, which
	        // recomputes the counts and the position mapping.
	        slider.setOnChangeListener(new CustomSlider.OnSliderChangeListener() {
				@Override
				public void onPositionChanged(CustomSlider slider, int position,
						boolean fromUser) {
				}
				
				@Override
				public void onRangeChanged(CustomSlider slider, int min, int max,
						boolean fromUser) {
					sliderMin = min;
					sliderMax = max;
					adapter.notifyDataSetChanged();
				}
			});
	        // Defaults used when there is no saved state.
	        sliderMin = 1;
	        sliderMax = 5;
	    
	        if(savedInstanceState != null){

	        	// These keys must match the ones written in onSaveInstanceState.
	        	sliderMin = savedInstanceState.getInt("sliderMin");
	        	sliderMax = savedInstanceState.getInt("sliderMax");
	        	
	        	slider.setMinPosition(sliderMin);
	        	slider.setMaxPosition(sliderMax);
	        }	     
	        return rootView;
	    }

	@Override
	public void onEvent(Event e) {
		if(e == StateListener.Event.AUDIO_LANGUAGE){
			// Only audio-language changes refresh the rows, because the counts are filtered by
			// getLanguage.
			adapter.notifyDataSetChanged();
		}
		
	}

	public void setSliderRange(int min, int max) {
		// Only moves the slider; sliderMin and sliderMax change only through onRangeChanged.
		slider.setMinPosition(min);
		slider.setMaxPosition(max);
	}
	
	@Override
    public void onSaveInstanceState(Bundle data){
    	super.onSaveInstanceState(data);
    	// Saves the slider's own positions rather than the fields, under the keys onCreateView
    	// reads.
    	data.putInt("sliderMin", slider.getMinPosition());
    	data.putInt("sliderMax", slider.getMaxPosition());
    }
}
