/*
 * Lets the user choose which categories send push notifications, saving the choice as sets of
 * category ids in shared preferences. onCreate loads the categories except the first into parallel
 * name and id lists whose indexes match the grid positions. It then restores the checked rows from
 * the saved set and wires the grid and the "all" switch. Each row click or switch change calls
 * saveSettings, which rewrites the chosen and unchosen id sets while the switch is off and then
 * asks NotificationManager to update its tags. With no category data, the screen returns to
 * HomepageActivity instead.
 */
package com.zalverel.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.Switch;

import com.zalverel.android.amn.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.push.NotificationManager;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.utils.ToolbarUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PushSettingsActivity extends BaseFragmentActivity {
    private String TAG = PushSettingsActivity.class.getSimpleName();
    /**
     * Preference keys for the checked and the unchecked category ids.
     */
    public static final String TAGS = "tags";
    public static final String UNUSED_TAGS = "unusedTags";
    public static final String TAG_ALL = "all";
    SharedPreferences settings;
    GridView tag_list;
    Switch on_off_all;
    ArrayAdapter<String> adapter;
    Set<String> defaultTags;
    ArrayList<String> names;
    ArrayList<String> tags;
    MySharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ToolbarUtils.setTitle(this, toolbar, R.string.push_settings);

        CategoryPage cat_pages_menu = CommonFunctions.getAllForLeftMenuFromDB(PushSettingsActivity.this);
        // Without categories there is nothing to list, so the screen reopens the home activity,
        // clearing activities above it, and closes itself.
        if (cat_pages_menu == null){
            Intent intent = new Intent(this, HomepageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
            finish();
            return;
        }
        settings = BaseApplication.getContext().getSharedPreferences("ZalverelPreferences", MODE_PRIVATE);
        names = new ArrayList<String>();
        tags = new ArrayList<String>();
        defaultTags = CommonFunctions.categoryIdsInFilter(this, cat_pages_menu.getList_categories());


        Set<String> savedTags = settings.getStringSet(TAGS, new HashSet<String>());
        // Starts at 1, so the first category is left out; names and tags stay aligned, so row i
        // shows names[i] and stands for id tags[i].
        for (int i = 1; i < cat_pages_menu.getList_categories().size(); i++) {
            Category category = cat_pages_menu.getList_categories().get(i);
            names.add(category.getName());
            tags.add(String.valueOf(category.getId()));
        }

        on_off_all = (Switch) findViewById(R.id.btn_all);

        // Forces right-to-left text only on API 17 and later, where setTextDirection exists.
        if (CommonFunctions.getBooleanPreference(getApplicationContext().getSharedPreferences("ZalverelPreferences", MODE_PRIVATE), "rtl_text_enable", false)){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                findViewById(android.R.id.content).setTextDirection(View.TEXT_DIRECTION_RTL);
                on_off_all.setTextDirection(View.TEXT_DIRECTION_RTL);
            }
        }

        tag_list = (GridView) findViewById(R.id.tag_list);

        String[] namesArray = names.toArray(new String[names.size()]);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, namesArray);
        tag_list.setAdapter(adapter);
        tag_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            saveSettings();
            }
        });

        preferences = new MySharedPreferences(getApplicationContext());
        final Boolean defaultBool = preferences.getPreferencesAll();
        // The initial switch state and row checks are applied before any listener is attached, so
        // restoring them triggers no save.
        on_off_all.setChecked(defaultBool);
        // While "all" is on, the grid is disabled and dimmed to a third of its opacity.
        tag_list.setEnabled(!defaultBool);
        tag_list.setAlpha(!defaultBool ? 1.0f : 0.33f);

        // Rows whose id is in the saved set are checked, and the rest are cleared.
        for(int i=0; i<adapter.getCount(); i++) {
            if (savedTags.contains(tags.get(i))) {
                tag_list.setItemChecked(i, true);
            } else {
                tag_list.setItemChecked(i, false);
            }
        }

        on_off_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is stored before saveSettings, so it is already written when
                // NotificationManager.updateTags runs.
                preferences.setPreferencesAll(isChecked);

                saveSettings();

                tag_list.setEnabled(!isChecked);
                tag_list.setAlpha(!isChecked ? 1.0f : 0.33f);
            }
        });


        on_off_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        ToolbarUtils.setBackgroundColor(this, toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Choices are saved on each change, so back only closes the screen.
        finish();
    }

    /**
     * While "all" is off, each row's id goes into exactly one of the two sets, and both replace
     * the stored ones. For example, ids [4, 7, 9] with rows 0 and 2 checked store {4, 9} and {7}.
     * While "all" is on, the stored sets are left unchanged, but the tag update still runs.
     */
    public void saveSettings() {
        SharedPreferences.Editor editor = settings.edit();
        Set<String> tags = new HashSet();
        Set<String> unusedTags = new HashSet();
        if (!on_off_all.isChecked()) {
                for(int i=0; i<adapter.getCount(); i++){
                    if (tag_list.isItemChecked(i)) {
                        // this.tags is the id list; the local tags set shadows it.
                        tags.add(this.tags.get(i));
                    } else {
                        unusedTags.add(this.tags.get(i));
                    }
                }

            editor.putStringSet(TAGS, tags);
            editor.putStringSet(UNUSED_TAGS, unusedTags);
            editor.apply();
        }

        NotificationManager.updateTags();
    }

}
