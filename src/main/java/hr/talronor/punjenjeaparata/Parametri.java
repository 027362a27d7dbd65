/*
 * Shows a settings screen whose entries come from the prefer XML resource, saved by
 * PreferenceActivity in default shared preferences.
 */
package hr.talronor.punjenjeaparata;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Parametri extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefer);
    }
}
