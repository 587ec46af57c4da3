/*
 * Starts the app: loads the phrase model, builds the sound player with the stored volume and
 * override, and keeps the player in step through the model's events. All seven screens go into one
 * container at once and are afterwards only shown or hidden, so switching never rebuilds a screen.
 * On a first start the screens are created and tagged "tab0" to "tab6". After a restore they are
 * found again by those tags, and the shown and previous indexes come back from the saved bundle.
 * The flag on the button screen is wired in onPostCreate, once the screens' views exist.
 */
package com.veltara;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.veltara.data.PhraseModel;
import com.veltara.data.StateListener;
import com.veltara.data.UserSetting;
import com.veltara.sound.SoundPlayer;
import com.veltara.tabs.CategoriesTab;
import com.veltara.tabs.CategoryTab;
import com.veltara.tabs.FavoritesTab;
import com.veltara.tabs.HistoryTab;
import com.veltara.tabs.LanguageTab;
import com.veltara.tabs.SettingsTab;
import com.veltara.tabs.SwearButtonTab;

/**
 * The launcher activity. It owns the model and the player, adds every screen at start and shows
 * one at a time: 0 button, 1 categories, 2 one category, 3 favourites, 4 history, 5 audio
 * language, 6 settings.
 */
public class MainActivity extends Activity implements StateListener {
    /**
     * Public: the tests read settings and audioController directly. Both are created in onCreate,
     * and the model is closed in onDestroy.
     */
    public PhraseModel settings;
    public AudioController audioController;
    public String versionName;

    private static final int LANGUAGE_TAB = 5;
    private static final int SETTINGS_TAB = 6;

    /**
     * The bar's buttons and the screens they show.
     */
    private static final int[] BAR_BUTTONS = { R.id.main_buttonTab, R.id.main_categoriesTab,
            R.id.main_favoritesTab, R.id.main_historyTab, R.id.main_settingsTab };
    /**
     * Matched by index with BAR_BUTTONS, so the fifth button opens screen 6. Screens 2 and 5 have
     * no bar button; the flag opens screen 5.
     */
    private static final int[] BAR_TABS = { 0, 1, 3, 4, SETTINGS_TAB };

    private Fragment[] tabs;
    /**
     * shownTab is the visible screen and previousTab the one before it, which goBack returns to.
     * Both start at the button screen and survive a restore through onSaveInstanceState.
     */
    private int shownTab = 0;
    private int previousTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // An unknown package leaves versionName as an empty string rather than null.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }

        settings = new PhraseModel(this);
        // reload runs before getVolume and the override setting are read below.
        settings.reload();
        audioController = new SoundPlayer(this);
        audioController.setVolume(settings.getVolume());
        audioController.setOverride(isVolumeOverridden());
        // Registered only after the player has its first values; from here on, onEvent carries
        // later changes across.
        settings.addListener(this);

        setContentView(R.layout.activity_main);

        FragmentManager fragments = getFragmentManager();
        if (savedInstanceState == null) {
            tabs = new Fragment[] { new SwearButtonTab(), new CategoriesTab(), new CategoryTab(),
                    new FavoritesTab(), new HistoryTab(), new LanguageTab(), new SettingsTab() };
            FragmentTransaction transaction = fragments.beginTransaction();
            for (int index = 0; index < tabs.length; index++) {
                transaction.add(R.id.main_content, tabs[index], "tab" + index);
                // Every screen except shownTab (0 on a first start) is hidden in the same
                // transaction, so only the button screen appears.
                if (index != shownTab) transaction.hide(tabs[index]);
            }
            transaction.commit();
        } else {
            // The fragment manager has brought the screens back with their hidden states.
            tabs = new Fragment[SETTINGS_TAB + 1];
            // SETTINGS_TAB + 1 gives seven slots, one for each tag added on a first start.
            for (int index = 0; index < tabs.length; index++)
                tabs[index] = fragments.findFragmentByTag("tab" + index);
            shownTab = savedInstanceState.getInt("shownTab");
            previousTab = savedInstanceState.getInt("previousTab");
        }

        for (int index = 0; index < BAR_BUTTONS.length; index++) {
            // Copied into a final local so that each listener keeps its own screen: for the fifth
            // button, index 4, that is screen 6.
            final int tab = BAR_TABS[index];
            findViewById(BAR_BUTTONS[index]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
        }

        // SettingsTab restarts the activity with this extra after the description language changed.
        if (getIntent().getBooleanExtra("settingsTab", false)) selectTab(SETTINGS_TAB);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The screens' views exist from here on; the flag sits on the button screen.
        ImageView flag = findViewById(R.id.imageView_swearLanguageIcon);
        // The drawable is looked up by a name built from the language code, so the code "de" needs
        // a drawable named flag_de.
        flag.setImageResource(getResources().getIdentifier(
                "flag_" + settings.getLanguage().getCode(), "drawable", getPackageName()));
        flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(LANGUAGE_TAB);
            }
        });
    }

    public Fragment getFragmentAt(int index) {
        return tabs[index];
    }

    public void selectTab(int index) {
        // Selecting the screen already shown does nothing, which keeps previousTab pointing at a
        // different screen.
        if (index == shownTab) return;
        getFragmentManager().beginTransaction().hide(tabs[shownTab]).show(tabs[index]).commit();
        // Runs the transaction now rather than on a later pass of the main loop, so the new screen
        // is showing when selectTab returns.
        getFragmentManager().executePendingTransactions();
        previousTab = shownTab;
        shownTab = index;
    }

    /**
     * Shows the screen that was shown before the current one.
     */
    public void goBack() {
        // selectTab records the current screen as the previous one, so two calls in a row swap
        // back and forth between the same two screens.
        selectTab(previousTab);
    }

    private boolean isVolumeOverridden() {
        // Only the stored value "1" counts as overridden; any other value counts as off.
        return settings.getUserSetting(UserSetting.Setting.overrideVolume).getValue().equals("1");
    }

    @Override
    public void onEvent(Event event) {
        // Both branches read the current value back from the model rather than taking it from the
        // event.
        if (event == Event.VOLUME) audioController.setVolume(settings.getVolume());
        if (event == Event.VOLUME_OVERRIDE) audioController.setOverride(isVolumeOverridden());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("shownTab", shownTab);
        outState.putInt("previousTab", previousTab);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused whenever the activity leaves the foreground.
        audioController.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed before the model is closed, so the model no longer calls onEvent
        // on a destroyed activity.
        settings.removeListener(this);
        settings.close();
    }
}
