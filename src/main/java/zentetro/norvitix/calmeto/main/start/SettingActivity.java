package zentetro.norvitix.calmeto.main.start;

import android.os.Bundle;

import zentetro.norvitix.calmeto.main.settings.SettingsFragment;

/**
 * Hosts the settings screen (SettingsFragment), which finishes this activity from its back
 * button. Opened from the browser settings' hidden title taps and from the VPN drawer.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager has already restored the fragment. Replacing it
        // again would discard that restored instance and its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
