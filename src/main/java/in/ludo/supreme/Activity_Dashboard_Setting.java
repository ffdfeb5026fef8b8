package in.ludo.supreme;

import android.os.Bundle;

import androidx.appcompat.widget.SwitchCompat;

import in.ludo.supreme.utils.PreferenceManagerApp;
import unnamed.BackgroundMusicManager;
import unnamed.SoundPlayer;

/**
 * The settings the app keeps for the user: sound, music, vibration (in the game) and
 * notifications (the app's own reminders). A switch saves its setting at once; turning music or
 * sound on starts the background music when both are on.
 */
public class Activity_Dashboard_Setting extends BaseActivityCompat {

    @Override
    public int getLayoutId() {
        return R.layout.activity_dashboard_setting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.settings_back).setOnClickListener(v -> {
            SoundPlayer.playClickSound();
            closeScreen();
        });

        SwitchCompat sound = findViewById(R.id.settings_sound);
        sound.setChecked(PreferenceManagerApp.isSoundEnabled());
        sound.setOnCheckedChangeListener((button, checked) -> {
            PreferenceManagerApp.applySoundSetting(checked, true);
            playMusicIfOn();
            SoundPlayer.playClickSound();
        });

        SwitchCompat music = findViewById(R.id.settings_music);
        music.setChecked(PreferenceManagerApp.isMusicEnabled());
        music.setOnCheckedChangeListener((button, checked) -> {
            SoundPlayer.playClickSound();
            PreferenceManagerApp.applyMusicSetting(checked, true);
            playMusicIfOn();
        });

        SwitchCompat vibration = findViewById(R.id.settings_vibration);
        vibration.setChecked(PreferenceManagerApp.isVibrateEnabled());
        vibration.setOnCheckedChangeListener((button, checked) -> {
            SoundPlayer.playClickSound();
            PreferenceManagerApp.applyVibrateSetting(checked);
        });

        SwitchCompat notifications = findViewById(R.id.settings_notifications);
        notifications.setChecked(PreferenceManagerApp.isNotificationEnabled());
        notifications.setOnCheckedChangeListener((button, checked) -> {
            SoundPlayer.playClickSound();
            PreferenceManagerApp.setNotificationEnabled(checked);
        });
    }

    private void playMusicIfOn() {
        if (PreferenceManagerApp.isMusicEnabled() && PreferenceManagerApp.isSoundEnabled()) {
            BackgroundMusicManager.play(getApplicationContext());
        }
    }
}
