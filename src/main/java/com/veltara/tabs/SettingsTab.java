/*
 * Builds the settings tab. It reads the shared PhraseModel from MainActivity and shows the
 * description language and the app volume. Clicks open about, language and volume dialogs, which
 * are built once and reused. Picking a different language saves it and restarts the activity. The
 * volume dialog writes the volume and the override flag back to the model and updates the
 * percentage text. The tab listens for VOLUME events to refresh that text and owns a ToneGenerator
 * for test beeps, which is released on destroy.
 */
package com.veltara.tabs;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.veltara.CustomSlider;
import com.veltara.MainActivity;
import com.veltara.R;
import com.veltara.data.Language;
import com.veltara.data.PhraseModel;
import com.veltara.data.StateListener;
import com.veltara.data.UserSetting;
import com.veltara.data.UserSetting.Setting;

import java.util.List;

public class SettingsTab extends Fragment implements StateListener {
    MainActivity activity = null;
    PhraseModel settings = null;

    Dialog aboutDialog;
    Dialog volumeDialog;
    Dialog languageDialog;

    TextView volumeText;
    TextView languageText;

    /**
     * currentLanguage and languages are refreshed each time the language dialog opens.
     * LanguageAdapter uses currentLanguage to bold a row, and the item click handler reads both.
     */
    Language currentLanguage;
    List<Language> languages;
    /**
     * Holds the generator of the latest test beep. Each new beep releases the previous one before
     * replacing it, and onDestroy releases the last one.
     */
    ToneGenerator tone;


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the addListener in onActivityCreated(). Without it the model keeps this tab and
        // calls onEvent on its stale views.
        settings.removeListener(this);
        // tone stays null until the first user change on the volume slider, hence the check.
        if (tone != null) tone.release();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity and settings are assigned here and used later by onActivityCreated() and the
        // click listeners without null checks. The three dialogs are built once and reused on every
        // click.
        super.onCreateView(inflater, container, savedInstanceState);
        this.activity = (MainActivity) getActivity();
        this.settings = activity.settings;

        // Each dialog uses a theme without a title bar and closes on back or on a touch outside
        // it. setOwnerActivity ties it to this activity.
        aboutDialog = new Dialog(activity,R.style.CustomDialogTheme);
        aboutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        aboutDialog.setContentView(R.layout.dialog_about);
        aboutDialog.setCancelable(true);
        aboutDialog.setCanceledOnTouchOutside(true);
        aboutDialog.setOwnerActivity(activity);

        languageDialog = new Dialog(activity, R.style.CustomDialogTheme);
        languageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        languageDialog.setContentView(R.layout.dialog_language);
        languageDialog.setCancelable(true);
        languageDialog.setCanceledOnTouchOutside(true);
        languageDialog.setOwnerActivity(activity);

        volumeDialog = new Dialog(activity, R.style.CustomDialogTheme);
        volumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        volumeDialog.setContentView(R.layout.dialog_volume);
        volumeDialog.setCancelable(true);
        volumeDialog.setCanceledOnTouchOutside(true);
        volumeDialog.setOwnerActivity(activity);

        // The views of this layout are looked up later through activity.findViewById in
        // onActivityCreated, once the layout is attached.
        return inflater.inflate(R.layout.tab_settings, container, false);
    }

    @Override
    public void onEvent(Event event) {
        // Only VOLUME events are handled. The percentage is the model's volume fraction times 100,
        // rounded, so 0.456 shows as 46%.
        if(event == Event.VOLUME) {
            float volume = settings.getVolume();
            volumeText.setText((Math.round(volume * 100)) + "%");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        settings.addListener(this);

        volumeText = activity.findViewById(R.id.volume_percentage_text);
        languageText = activity.findViewById(R.id.settings_application_language);

        languageText.setText(settings.getDescriptionLanguage().getName());
        // The override flag is stored as a string. Only exactly "1" shows a percentage; any other
        // value leaves the text empty.
        if(settings.getUserSetting(Setting.overrideVolume).getValue().equals("1")) {
            volumeText.setText((Math.round(settings.getVolume() * 100)) + "%");
        } else {
            volumeText.setText("");
        }

        TextView aboutButton = activity.findViewById(R.id.settingsTab_aboutButton);
        // Each click re-reads the heading and attaches the OK listener again. Setting a listener
        // replaces the previous one, so repeated opens do not stack handlers.
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aboutDialog.show();

                TextView heading = aboutDialog.findViewById(R.id.dialogAbout_heading);
                // The version shown comes from activity.versionName and is inserted at %s.
                heading.setText(String.format("Push to Swear v%s", activity.versionName));

                Button ok = aboutDialog.findViewById(R.id.dialogAbout_okButton);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        aboutDialog.dismiss();
                    }
                });
            }
        });

        LinearLayout languageLayout = activity.findViewById(R.id.settings_application_language_layout);
        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both are re-read on each open, so the bold row and the id comparison in
                // onItemClick reflect the most recently saved language.
                currentLanguage = settings.getDescriptionLanguage();
                languages = settings.getLanguages();

                languageDialog.show();
                ListView list = languageDialog.findViewById(R.id.dialogLanguage_list);
                // A new adapter is made on each open. It reads its own getLanguages result and
                // uses currentLanguage to pick the bold row.
                list.setAdapter(new LanguageAdapter(activity, R.layout.tab_settings_spinner_language));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes languages, the list fetched when this dialog opened.
                        // Languages are compared by id, so choosing the current one only closes
                        // the dialog.
                        Language language = languages.get(position);
                        if (language.getId() != currentLanguage.getId()) {
                            languageDialog.dismiss();
                            // The new language is saved before getActivity().finish(), so anything
                            // reading settings afterwards sees it. The current intent is reused
                            // with a "settingsTab" extra.
                            settings.setDescriptionLanguage(language);
                            Intent intent = getActivity().getIntent();
                            intent.putExtra("settingsTab", true);
                            getActivity().finish();
                            startActivity(intent);
                        } else {
                            languageDialog.dismiss();
                        }
                    }
                });
            }
        });

        LinearLayout volumeLayout = activity.findViewById(R.id.settings_application_volume_layout);
        volumeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                volumeDialog.show();

                final CustomSlider volumeSlider = volumeDialog.findViewById(R.id.customSliderVolume);
                // A stored volume maps to a slider position as volume / 10 + 1 with integer
                // division: "70" gives 8, "75" also gives 8, and "0" gives 1. parseInt throws if
                // the stored value is not an integer string.
                volumeSlider.setPosition((Integer.parseInt(settings.getUserSetting(Setting.volume).getValue()) / 10) + 1);
                volumeSlider.setOnChangeListener(new CustomSlider.OnSliderChangeListener() {
                    @Override
                    public void onRangeChanged(CustomSlider slider, int minPosition, int maxPosition, boolean fromUser) {}

                    @Override
                    public void onPositionChanged(CustomSlider slider, int position, boolean fromUser) {
                        // Changes not flagged fromUser return here, so only user-made moves save a
                        // volume or play a beep.
                        if (!fromUser) {
                            return;
                        }

                        // This is the inverse of the mapping above: position 8 gives 70 and
                        // position 1 gives 0. The value is saved as a string and is also the
                        // ToneGenerator volume, whose range is 0 to 100.
                        int volume = (position - 1) * 10;

                        Log.d("VOL", "App volume: " + String.valueOf(volume));
                        settings.setUserSetting(Setting.volume, String.valueOf(volume));
                        volumeText.setText((Math.round(settings.getVolume() * 100)) + "%");

                        // Play test sound with new volume, releasing the previous beep's generator
                        if (tone != null) tone.release();
                        // The beep plays on the notification stream at the slider-derived level,
                        // so it previews the chosen volume.
                        tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, volume);
                        tone.startTone(ToneGenerator.TONE_PROP_BEEP);
                    }
                });

                // Override device volume
                UserSetting overrideVolume = settings.getUserSetting(Setting.overrideVolume);
                CheckBox showVolumeControl = volumeDialog.findViewById(R.id.settingsTab_showVolumeControl);
                // The slider is enabled only when the stored override is "1". Otherwise the
                // checkbox starts unchecked and the slider is disabled.
                if (overrideVolume.getValue().compareTo("1") == 0) {
                    showVolumeControl.setChecked(true);
                    volumeSlider.setEnabled(true);
                } else {
                    showVolumeControl.setChecked(false);
                    volumeSlider.setEnabled(false);
                }

                // Checking writes "1" and shows the percentage; unchecking writes "0" and blanks
                // the text. This is the same rule onActivityCreated applies at startup.
                showVolumeControl.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked) {
                            volumeSlider.setEnabled(true);
                            settings.setUserSetting(Setting.overrideVolume, "1");
                            volumeText.setText((Math.round(settings.getVolume() * 100)) + "%");
                        } else {
                            volumeSlider.setEnabled(false);
                            settings.setUserSetting(Setting.overrideVolume, "0");
                            volumeText.setText("");
                        }
                    }
                });
            }
        });
    }

    /**
     * Backs the language list. ArrayAdapter is given no objects, so getCount, getItem and both
     * view methods serve rows from items instead of the parent's storage.
     */
    class LanguageAdapter extends ArrayAdapter<Language> implements SpinnerAdapter {
        /**
         * Initialised when the adapter is created, so each adapter holds the language list as it
         * was when the dialog opened.
         */
        private List<Language> items = settings.getLanguages();

        public LanguageAdapter(Context context, int resource) {
            super(context, resource);
        }

        private View inflateItem(int position, View convertView, ViewGroup parent, int layout, int text, int image) {
            View view = convertView;
            // convertView is reused when given. Every property below is set again, so a recycled
            // row never keeps another language's bold style or flag.
            if(view == null) {
                view = View.inflate(activity,layout, null);
            }

            Language item = items.get(position);

            TextView nameText = view.findViewById(text);
            ImageView imageView = view.findViewById(image);

            // The row whose id equals currentLanguage's id is bold; every other row is normal.
            nameText.setTypeface(null, item.getId() == currentLanguage.getId() ? Typeface.BOLD : Typeface.NORMAL);
            nameText.setText(item.getName());
            String imageName = "flag_" + item.getCode();
            // The flag drawable is found by name: a code of "de" looks up the drawable "flag_de".
            // getIdentifier returns 0 when no drawable of that name exists.
            imageView.setImageResource(getResources().getIdentifier(imageName,"drawable",getActivity().getPackageName()));

            return view;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down rows and normal rows share the same layout and view ids.
            return inflateItem(position, convertView, parent, R.layout.tab_settings_spinner_language, R.id.spinner_language_text, R.id.spinner_language_image);
        }

        @Override
        public Language getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids stay stable only while items keeps its order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return inflateItem(position, convertView, parent, R.layout.tab_settings_spinner_language, R.id.spinner_language_text, R.id.spinner_language_image);
        }
    }
}
