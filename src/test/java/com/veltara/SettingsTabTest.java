/*
 * Drives the settings tab through its language, volume and about dialogs. Choosing a language
 * saves it, finishes the activity and starts a new one, which is then built from the captured
 * intent to check the new language. The volume test swaps in a ToneGenerator shadow that counts
 * the live generators, so it can check both the saved values and that beep generators get
 * released.
 */
package com.veltara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.veltara.data.UserSetting;
import com.veltara.sound.SoundPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aDescriptionLanguageIsSavedAndTheAppRestartsOnSettingsInIt() {
        // Uses an ActivityController so the first instance can be paused, stopped and destroyed
        // before the restart is built.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Driver.click(activity.findViewById(R.id.main_settingsTab));
        assertEquals("English", text(activity, R.id.settings_application_language));

        Driver.click(activity.findViewById(R.id.settings_application_language_layout));
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.dialogLanguage_list);
        assertEquals(Arrays.asList("English", "Deutsch", "Español"), Driver.rows(languages, R.id.spinner_language_text));
        // Position 1 is Deutsch in the order listed just above.
        shadowOf(languages).performItemClick(1);
        assertEquals("de", activity.settings.getDescriptionLanguage().getCode());
        assertTrue(activity.isFinishing());
        // The intent the finishing activity started is captured so the restart can be built from
        // it.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        controller.pause().stop().destroy();

        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        Driver.idle();
        // The restart opens on the settings tab, since its about button shows without a tab click.
        assertTrue(restarted.findViewById(R.id.settingsTab_aboutButton).isShown());
        assertEquals("Deutsch", text(restarted, R.id.settings_application_language));
        Driver.click(restarted.findViewById(R.id.main_categoriesTab));
        ListView categories = restarted.findViewById(R.id.categoriesTab_list);
        // Category names now come in German.
        assertEquals(Arrays.asList("Alltag", "Ausrufe", "Großartig"), Driver.rows(categories, R.id.listGroup_text));
    }

    /** Counts the tone generators that are made and not yet released. */
    @Implements(ToneGenerator.class)
    public static class ShadowHeldToneGenerator extends ShadowToneGenerator {
        /**
         * Static and shared by every generator. It goes up once per construction and down once per
         * release.
         */
        static int held;

        @Implementation
        protected void __constructor__(int streamType, int volume) {
            held++;
        }

        @Implementation
        protected void release() {
            held--;
        }
    }

    @Test
    @Config(shadows = ShadowHeldToneGenerator.class)
    public void theVolumeDialogOverridesSavesInStepsOfTenAndBeeps() {
        // Reset because the static count outlives earlier tests.
        ShadowHeldToneGenerator.held = 0;
        MainActivity activity = Driver.start();
        AudioManager audioManager = activity.getSystemService(AudioManager.class);
        // The user's own music level, checked when override is turned off again.
        int userLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Driver.click(activity.findViewById(R.id.main_settingsTab));
        // The percentage is empty while override is off.
        assertEquals("", text(activity, R.id.volume_percentage_text));

        Driver.click(activity.findViewById(R.id.settings_application_volume_layout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox override = dialog.findViewById(R.id.settingsTab_showVolumeControl);
        CustomSlider slider = dialog.findViewById(R.id.customSliderVolume);
        assertFalse(override.isChecked());
        assertFalse(slider.isEnabled());
        // With override off, the slider is disabled and sits at position 9.
        assertEquals(9, slider.getPosition());

        Driver.click(override);
        // Checking override saves "1", shows 80% and raises the music stream to its maximum.
        assertEquals("1", activity.settings.getUserSetting(UserSetting.Setting.overrideVolume).getValue());
        assertEquals("80%", text(activity, R.id.volume_percentage_text));
        assertEquals("the player raises the stream", audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Position 6 saves 50 and position 9 showed 80, which fits value = (position − 1) × 10.
        // The player's volume becomes 0.5, and one beep plays.
        Driver.drag(slider, 9, 6);
        assertEquals("50", activity.settings.getUserSetting(UserSetting.Setting.volume).getValue());
        assertEquals("50%", text(activity, R.id.volume_percentage_text));
        assertEquals(0.5f, ((SoundPlayer) activity.audioController).getVolume(), 0f);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        Driver.drag(slider, 6, 7);
        // After a second beep only one generator is live, so the first beep's generator was
        // released.
        assertEquals("the first beep's generator is released", 1, ShadowHeldToneGenerator.held);

        // Unchecking empties the percentage and puts the music stream back at the user's level.
        Driver.click(override);
        assertEquals("", text(activity, R.id.volume_percentage_text));
        assertEquals(userLevel, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aboutShowsTheVersionAndClosesOnOk() {
        MainActivity activity = Driver.start();
        Driver.click(activity.findViewById(R.id.main_settingsTab));
        Driver.click(activity.findViewById(R.id.settingsTab_aboutButton));
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) about.findViewById(R.id.dialogAbout_heading)).getText().toString().endsWith(" v1.0"));
        Driver.click(about.findViewById(R.id.dialogAbout_okButton));
        assertFalse(about.isShowing());
    }
}
