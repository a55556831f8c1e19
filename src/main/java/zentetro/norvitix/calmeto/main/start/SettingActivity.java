package zentetro.norvitix.calmeto.main.start;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import zentetro.norvitix.calmeto.main.settings.SettingsFragment;

/**
 * The settings screen that seven taps on the VPN drawer's or the settings hub's title open: it
 * hosts SettingsFragment, whose back button finishes it.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
