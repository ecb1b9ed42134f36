/*
 * Settings screen that loads the preference XML, shows each setting's current value as its
 * summary, and reacts to edits. On resume it fills the search engine list from every TorrentSite,
 * routes choices through PreferenceAccessor, creates a DonationHelper and registers for change
 * callbacks; onPause unbinds that helper's service. A language change relaunches the app's launch
 * activity, and a display mode change resets the list activity's expand/collapse manager. Every
 * change other than language refreshes that one setting's summary.
 */
package com.cyrarex.admclient;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.InputType;
import android.view.MenuItem;

import com.cyrarex.admclient.donation.DonationHelper;
import com.cyrarex.admclient.storage.PreferenceAccessor;
import com.cyrarex.admclient.util.AppCompatPreferenceActivity;

import java.util.ArrayList;
import java.util.List;

import org.transdroid.search.TorrentSite;

public class Preferences extends AppCompatPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

	private DonationHelper donationHelper;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.addPreferencesFromResource(R.xml.preferences);
		// Only top-level entries are visited here; initSummary recurses into categories.
		for (int i=0; i < this.getPreferenceScreen().getPreferenceCount(); i++) {
			this.initSummary(this.getPreferenceScreen().getPreference(i));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any activity result, whatever its request or result code, reruns onCreate so that the
		// summaries are reloaded.
		this.onCreate(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home){
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Walks categories depth-first so that every leaf preference gets its summary set.
	 */
	private void initSummary(Preference p){
		if (p instanceof PreferenceCategory) {
			PreferenceCategory pCat = (PreferenceCategory) p;
			for(int i=0;i<pCat.getPreferenceCount();i++){
				initSummary(pCat.getPreference(i));
			}
		}else{
			updatePrefSummary(p);
		}

	}

	private void updatePrefSummary(Preference p){
		if (p instanceof ListPreference) {
			ListPreference listPref = (ListPreference) p;
			// Shows the label of the selected entry rather than the stored value.
			p.setSummary(listPref.getEntry());
		}
		if (p instanceof EditTextPreference) {
			EditTextPreference editTextPref = (EditTextPreference) p;
			// Password fields keep their value out of the summary
			if ((editTextPref.getEditText().getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD)==0){
				p.setSummary(editTextPref.getText());
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
		// donationHelper is created in onResume, which always runs before onPause.
		donationHelper.unbindService();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume(){
		super.onResume();
		final ListPreference searchEnginePreference = (ListPreference)findPreference("searchEnginePref");
		List<String> names = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		for (TorrentSite site : TorrentSite.values()) {
			names.add(site.getAdapter().getSiteName());
			values.add(site.name());
		}
		// Value and summary are taken from the engine PreferenceAccessor holds, not from the
		// list's own state.
		searchEnginePreference.setValue(PreferenceAccessor.getInstance(this).getSearchEngine().name());
		searchEnginePreference.setSummary(PreferenceAccessor.getInstance(this).getSearchEngine().getAdapter().getSiteName());
		searchEnginePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The chosen code is stored through the accessor and read back, so the value and
				// label shown are whatever fromCode resolves to. Returning true also lets the list
				// keep newValue.
				PreferenceAccessor.getInstance(Preferences.this).setSearchEngine(TorrentSite.fromCode((String) newValue));
				searchEnginePreference.setValue(PreferenceAccessor.getInstance(Preferences.this).getSearchEngine().name());
				searchEnginePreference.setSummary(PreferenceAccessor.getInstance(Preferences.this).getSearchEngine().getAdapter().getSiteName());
				return true;
			}
		});
		// Entries and values are parallel arrays in TorrentSite order: label i pairs with enum
		// name i.
		searchEnginePreference.setEntries(names.toArray(new String[names.size()]));
		searchEnginePreference.setEntryValues(values.toArray(new String[values.size()]));

		donationHelper = new DonationHelper(this);

		// From here on, edits to any shared preference call onSharedPreferenceChanged.
		this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		findPreference("donatePref").setOnPreferenceClickListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// A language change skips the summary update because restartApp starts the launch activity
		// with FLAG_ACTIVITY_CLEAR_TOP.
		if (key.equals("languagePref")) {
			restartApp();
		} else {
			if (key.equals("displayModePref")) {
				DownloadItemListActivity.resetExpandCollapseManager();
			}
			// For a key not on this screen findPreference gives null, and updatePrefSummary then
			// does nothing because neither instanceof test matches.
			Preference pref = findPreference(key);
			updatePrefSummary(pref);
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference.getKey().equals("donatePref")) {
			donationHelper.doDonation();
			return true;
		}
		return false;
	}

	private void restartApp() {
		Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
}
