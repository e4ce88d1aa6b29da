/*
 * Lists the languages from R.array.languages with the saved one checked. A tap stores the matching
 * code under LANGUAGE and sets it as the default Locale and as the locale of the application
 * resources. It then relaunches the launcher activity in a fresh task and finishes.
 */
package com.ixrovel.music;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ggmxp.media.videoplayer.R;
import com.ixrovel.themelibrary.SharedPrefs;
import com.ixrovel.themelibrary.ThemeUtils;

import java.util.Locale;

/**
 * Language picker. The chosen language is saved and applied to the app's resources, and the app
 * restarts from its launcher screen so every screen shows it. The "RESTART" extra names the caller.
 */
public class LanguageSettingsScreen extends AppCompatActivity {
    /**
     * Codes are indexed by list position: entry i of R.array.languages must be the language
     * CODES[i], because a tap at position i saves CODES[i].
     */
    private static final String[] CODES = {"en", "es", "fr", "de", "pt"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_settings);
        ListView list = findViewById(R.id.language_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.languages)));
        String current = SharedPrefs.getString(this, "LANGUAGE");
        // No row is checked when the saved code is missing or not in CODES.
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equals(current)) list.setItemChecked(i, true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPrefs.putString(LanguageSettingsScreen.this, "LANGUAGE", CODES[position]);
                Locale locale = new Locale(CODES[position]);
                Locale.setDefault(locale);
                // Copies the application context's configuration so that only the locale changes
                // before updateConfiguration writes it back.
                Configuration config = new Configuration(getApplicationContext().getResources().getConfiguration());
                config.setLocale(locale);
                getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
                Intent restart = getPackageManager().getLaunchIntentForPackage(getPackageName());
                // CLEAR_TASK with NEW_TASK finishes every activity of the current task, so all
                // screens are created again under the new locale instead of keeping their old
                // text.
                restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(restart);
                finish();
            }
        });
    }
}
