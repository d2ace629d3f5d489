/*
 * Lets the user choose how weather is picked (live, random or a fixed static type) and writes each
 * choice to the shared preferences with commit as soon as it changes. onCreate reads the stored
 * mode to check one of three mode radios, calls _updateWeatherMode to show only that mode's option
 * panel, then the three _init methods load each mode's stored settings into their views. Clicks go
 * to onClick; seek-bar moves only update a label and are saved when the touch ends. The live
 * location text is saved only when testing it or leaving the screen; the test fetches current
 * conditions on a worker thread and reports back on the UI thread.
 */
package com.raldeza.walkingobjectslwp.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raldeza.walkingobjectslwp.R;
import com.raldeza.walkingobjectslwp.support.SupportActivity;
import com.raldeza.walkingobjectslwp.weather.CurrentConditions;
import com.raldeza.walkingobjectslwp.weather.WeatherUtils;

/**
 * Settings screen that is its own click and seek-bar listener, so each handler branches on the
 * view id to tell which control fired; prefs and the mode, weather, donation and dialog helpers
 * come from AbstractSettingsActivity.
 */
public class WeatherSettingsActivity extends AbstractSettingsActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private RadioButton radioStaticWeather;
	private RadioButton radioRandomWeather;
	private RadioButton radioLiveWeather;
	private TextView txtRandomFreqScore;
	/**
	 * The three panels are shown one at a time by _updateWeatherMode; the static panel is the
	 * radio group holding the six weather subtypes.
	 */
	private View liveWeatherPanel;
	private View staticWeatherPanel;
	private View randomWeatherPanel;
	private EditText editLWLocation;
	private RadioButton radioTempF;
	/**
	 * Kept as a field because onClick reads its checked state after the click has already toggled
	 * it.
	 */
	private CheckBox chkShowCurrentConditionsText;
	private TextView txtLiveFreqScore;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingsweather);
		
		findViewById(R.id.setWeather_btn_ok).setOnClickListener(this);
		
		
		liveWeatherPanel = findViewById(R.id.setWeather_panel_liveoptions);
		staticWeatherPanel = findViewById(R.id.setWeather_rgroup_weathersubtype);
		randomWeatherPanel = findViewById(R.id.setWeather_panel_randomoptions);

		
		// mode must be non-null because equals is called on it; if it matches none of "live",
		// "random" or "static", no mode radio is checked.
		String mode = getWeatherMode();
		
		//Live weather 
		radioLiveWeather = (RadioButton)findViewById(R.id.setWeather_radio_live);
		if(mode.equals("live")){
			radioLiveWeather.setChecked(true);
		}
		radioLiveWeather.setOnClickListener(this);
		
		//Random weather
		radioRandomWeather = (RadioButton)findViewById(R.id.setWeather_radio_random);
		if(mode.equals("random")){
			radioRandomWeather.setChecked(true);
		}
		radioRandomWeather.setOnClickListener(this);
		
		
		//Static weather
		radioStaticWeather = (RadioButton)findViewById(R.id.setWeather_radio_letmechoose);
		if(mode.equals("static")){
			radioStaticWeather.setChecked(true);
		}
		radioStaticWeather.setOnClickListener(this);
		
		// Must run after all three mode radios are found, since it reads their checked state to
		// choose the visible panel.
		_updateWeatherMode();
		
		//Init weather subtype
		_initStaticWeatherOptions();
		
		//Init random weather options
		_initRandomWeatherOptions();
		
		//Init liveweather options
		_initLiveWeatherOptions();
	}

	private void _initLiveWeatherOptions() {
		editLWLocation = ((EditText)findViewById(R.id.setWeather_etxt_liveLocation));
		// When no location was ever saved this is null and the field starts empty.
		editLWLocation.setText(getLiveWeatherLocation());
		findViewById(R.id.setWeather_btn_liveLocationHelp).setOnClickListener(this);
		findViewById(R.id.setWeather_btn_liveLocationTest).setOnClickListener(this);
		findViewById(R.id.setWeather_img_weatherProviderLogo).setOnClickListener(this);
		
		this.radioTempF = ((RadioButton)findViewById(R.id.setWeather_radio_liveTempF));
		RadioButton radioTempC = ((RadioButton)findViewById(R.id.setWeather_radio_liveTempC));
		if(isLiveWeatherTempFahrenheit()){
			radioTempF.setChecked(true);
		}else{
			radioTempC.setChecked(true);
		}
		radioTempF.setOnClickListener(this);
		radioTempC.setOnClickListener(this);
		
		this.txtLiveFreqScore = (TextView)findViewById(R.id.setWeather_txt_liveFreqScore);
		SeekBar sbLiveFreq = (SeekBar)findViewById(R.id.setWeather_sb_liveFreq);
		// The listener is attached only after setProgress, so the change does not reach
		// onProgressChanged; the label is filled by the explicit call below instead.
		sbLiveFreq.setProgress(getLiveWeatherFreqScore());
		sbLiveFreq.setOnSeekBarChangeListener(this);
		_updateLiveFreqScore(getLiveWeatherFreqScore());
		
		this.chkShowCurrentConditionsText = (CheckBox) findViewById(R.id.setWeather_chk_liveShowCurrentConditionsText);
		chkShowCurrentConditionsText.setChecked(isLiveWeatherShowCurrentConditionsText());
		chkShowCurrentConditionsText.setOnClickListener(this);
	}


	private boolean isLiveWeatherShowCurrentConditionsText() {
		// Defaults to showing the conditions text when the key was never written.
		return this.prefs.getBoolean("liveWShowCCText", true);
	}
	
	private void setLiveWeatherShowCurrentConditionsText(boolean show){
		this.prefs.edit().putBoolean("liveWShowCCText", show).commit();
	}

	protected int getLiveWeatherFreqScore() {
		// Default score 2, which _updateLiveFreqScore shows as 30 minutes.
		return this.prefs.getInt("liveWeatherFreq", 2);
	}
	
	protected void setLiveWeatherFreqScore(int score){
		this.prefs.edit().putInt("liveWeatherFreq", score).commit();
	}
	
	private boolean isLiveWeatherTempFahrenheit() {
		return this.prefs.getBoolean("liveWTempF", true);
	}
	
	private void setLiveWeatherTempFahrenheit(boolean fahrenheit){
		this.prefs.edit().putBoolean("liveWTempF", fahrenheit).commit();
	}


	protected int getRandomWeatherFreqScore() {
		// Default score 4, which _updateRandomFreqScore shows as 30 minutes.
		return this.prefs.getInt("randomWeatherFreq", 4);
	}
	
	protected void setRandomWeatherFreqScore(int score){
		this.prefs.edit().putInt("randomWeatherFreq", score).commit();
	}

	private CharSequence getLiveWeatherLocation() {
		// The key string must match the one used in setLiveWeatherLocation, or a saved location
		// would not be read back.
		return this.prefs.getString("liveWLocarion", null);
	}

	private void setLiveWeatherLocation(String location) {
		this.prefs.edit().putString("liveWLocarion", location).commit();
	}

	private void _initRandomWeatherOptions() {
		this.txtRandomFreqScore = (TextView)findViewById(R.id.setWeather_txt_updateFreqScore);
		SeekBar sbRandomFreq = (SeekBar)findViewById(R.id.setWeather_sb_randomFreq);
		sbRandomFreq.setProgress(getRandomWeatherFreqScore());
		sbRandomFreq.setOnSeekBarChangeListener(this);
		_updateRandomFreqScore(getRandomWeatherFreqScore());
	}


	/**
	 * Each subtype radio is checked only when the stored type equals its string; the literal is on
	 * the left so a null stored type checks nothing instead of throwing. These strings must match
	 * the ones onClick passes to setWeather.
	 */
	private void _initStaticWeatherOptions(){
		
		String weatherType = getCurrentWeather();
		
		RadioButton radioWeather = (RadioButton)findViewById(R.id.setWeather_radio_cloudless);
		if("cloudless".equals(weatherType)){
			radioWeather.setChecked(true);
		}
		radioWeather.setOnClickListener(this);
		
		radioWeather = (RadioButton)findViewById(R.id.setWeather_radio_cloudy);
		if("cloudy".equals(weatherType)){
			radioWeather.setChecked(true);
		}
		radioWeather.setOnClickListener(this);
		
		
		radioWeather=(RadioButton)findViewById(R.id.setWeather_radio_rain);
		if("raining".equals(weatherType)){
			radioWeather.setChecked(true);
		}
		radioWeather.setOnClickListener(this);
		
		radioWeather=(RadioButton)findViewById(R.id.setWeather_radio_snow);
		if("snowing".equals(weatherType)){
			radioWeather.setChecked(true);
		}
		radioWeather.setOnClickListener(this);
		
		radioWeather=(RadioButton)findViewById(R.id.setWeather_radio_storm);
		if("storm".equals(weatherType)){
			radioWeather.setChecked(true);
		}
		radioWeather.setOnClickListener(this);
		
		radioWeather=(RadioButton)findViewById(R.id.setWeather_radio_stormnorain);
		if("stormwor".equals(weatherType)){
			radioWeather.setChecked(true);
		}
		radioWeather.setOnClickListener(this);
		
	}

	
	/**
	 * If none of the three radios is checked, no branch runs and the panels keep their current
	 * visibility.
	 */
	private void _updateWeatherMode(){
		
		if(radioLiveWeather.isChecked()){
			this.liveWeatherPanel.setVisibility(View.VISIBLE);
			this.staticWeatherPanel.setVisibility(View.GONE);
			this.randomWeatherPanel.setVisibility(View.GONE);
		}else if(radioRandomWeather.isChecked()){
			this.liveWeatherPanel.setVisibility(View.GONE);
			this.staticWeatherPanel.setVisibility(View.GONE);
			this.randomWeatherPanel.setVisibility(View.VISIBLE);
		}else if(radioStaticWeather.isChecked()){
			this.liveWeatherPanel.setVisibility(View.GONE);
			this.staticWeatherPanel.setVisibility(View.VISIBLE);
			this.randomWeatherPanel.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		
	
		switch(v.getId()){
		case R.id.setWeather_btn_ok: 
			this.onBackPressed(); 
			break;
		case R.id.setWeather_radio_live: 
		{	
			// Read before anything changes, so a refused switch can restore the previous choice:
			// "random" restores the random radio and any other value restores static.
			String mode = getWeatherMode();
			// Live mode is stored only when the donation is purchased; otherwise the radio, which
			// the click has already checked, is moved back to the previous mode.
			if(isDonationPurchased()){
				if(isDonation20orLater()){
					setWeatherMode("live");
					_updateWeatherMode();
				}else{
					if("random".equals(mode)){
						radioRandomWeather.setChecked(true);
					}else{
						radioStaticWeather.setChecked(true);
					}
					_updateWeatherMode();
					Toast.makeText(this, R.string.setWeather_warning_oldDonationVersion, Toast.LENGTH_LONG).show();
					Intent intent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("market://details?id=com.example.donation"));
					startActivity(intent);
				}
			}else{
				// Without the purchase the previous radio is rechecked and its panel shown again,
				// then a warning appears and the support screen opens; the stored mode is left
				// unchanged.
				if("random".equals(mode)){
					radioRandomWeather.setChecked(true);
				}else{
					radioStaticWeather.setChecked(true);
				}
				_updateWeatherMode();
				Toast.makeText(this, R.string.prefs_warning_donationOnlyFeature, Toast.LENGTH_LONG).show();
				startActivity(new Intent(this, SupportActivity.class));
			}
			break;
		}
		case R.id.setWeather_btn_liveLocationHelp: 
		{
			showLiveWeatherLocationHelp();
			break;
		}
		case R.id.setWeather_btn_liveLocationTest: 
			testLiveWeatherCurrentLocation();
			break;
		// The unit is saved immediately and is also read when the test result is shown.
		case R.id.setWeather_radio_liveTempF: 
			setLiveWeatherTempFahrenheit(true);
			break;
		case R.id.setWeather_radio_liveTempC: 
			setLiveWeatherTempFahrenheit(false);
			 break;
		case R.id.setWeather_chk_liveShowCurrentConditionsText: 
			setLiveWeatherShowCurrentConditionsText(this.chkShowCurrentConditionsText.isChecked());
			break;
		case R.id.setWeather_img_weatherProviderLogo:
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, 
					Uri.parse("http://www.yahoo.com"));
			startActivity(intent);
			break;
		}	
		// Random and static modes need no purchase, so they are stored and their panel shown
		// directly.
		case R.id.setWeather_radio_random:
			setWeatherMode("random");
			_updateWeatherMode();
			break;
		case R.id.setWeather_radio_letmechoose:
			setWeatherMode("static");
			_updateWeatherMode();
			break;
		case R.id.setWeather_radio_cloudless:
			setWeather("cloudless");
			break;
		case R.id.setWeather_radio_cloudy:
			setWeather("cloudy");
			break;
		case R.id.setWeather_radio_rain:
			setWeather("raining");
			break;
		case R.id.setWeather_radio_snow:
			setWeather("snowing");
			break;
		case R.id.setWeather_radio_storm:
			setWeather("storm");
			break;
		case R.id.setWeather_radio_stormnorain:
			// The stored subtype strings differ from the radio names, e.g. the rain radio stores
			// "raining"; _initStaticWeatherOptions relies on the same strings.
			setWeather("stormwor");
			break;
		default:
			break;
		}
		
	}

	private boolean isDonation20orLater() {
		return true;
	}

	private void testLiveWeatherCurrentLocation() {
		// Saving first means the stored location matches what is tested, even when the test is
		// refused below.
		_saveLocation();
		final String location = editLWLocation.getText().toString();
		// Trimming means a whitespace-only entry such as "   " shows the empty-location error and
		// starts no thread.
		if(location != null && location.trim().length() != 0){
			
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(R.string.setWeather_lw_testingLocation);
			progressDialog.setIndeterminate(true);
			// Not cancelable, so the user stays on the dialog until the worker dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
			
			Runnable task = new Runnable() {
				
				@Override
				public void run() {
					CurrentConditions cc = null;
					try {
						// This runs on a worker thread. Any Throwable leaves cc null, so the
						// dialog is dismissed and the UI callback shows the generic error.
						cc = WeatherUtils.getCurrentConditions(prefs, location, true);
					} catch (Throwable e) {
						
					}
					progressDialog.dismiss();
					_showCurrentConditionsDialog(cc);
				}
			};
			// The lookup runs off the UI thread because it may block on the network; the named
			// thread only does this one fetch and ends.
			Thread t = new Thread(task, "Location data test");
			t.start();
			
		}else{
			showError(R.string.setWeather_lw_errorLocationIsEmpty);
		}
	}

	/**
	 * Called from the worker thread, so all view and dialog work is posted to the UI thread.
	 */
	private void _showCurrentConditionsDialog(final CurrentConditions cc){
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// The lookup may have failed without a result
				if(cc == null){
					showError(R.string.lw_error_cc_generic);
					return;
				}
				
				// A result with an error code shows that code's description instead of any data.
				int error = cc.getError();
				if(error != CurrentConditions.ERRORCODE_NOERROR){
					
					showError(WeatherUtils.getCurrentConditionsErrorDesc(error));
					
				}else{
					
					// Builds an HTML summary for showHtmlInfo: a bold location label and city,
					// then optional conditions, temperature, humidity and wind, each ending with a
					// line break.
					StringBuilder sb = new StringBuilder();
					
					sb	.append("<b>")
						.append(getString(R.string.setWeather_lw_ccData_location))
						.append("</b>")
						.append(' ')
						.append(noNull(cc.getResponseCity()))
						.append("<br/>");
					
					String aux = cc.getConditions();
					if(aux != null){
						sb	.append("<b>")
							.append(aux)
							.append("</b>")
							.append("<br/>");
					}
					
					String temp;
					
					// The unit follows the stored preference at display time; e.g. with Fahrenheit
					// chosen and a reading of 72 the line reads "72 ºF".
					if(isLiveWeatherTempFahrenheit()){
						temp = new StringBuilder().append(cc.getTempF()).append(" \u00baF").toString();
					}else{
						temp = new StringBuilder().append(cc.getTempC()).append(" \u00baC").toString();
					}
					
					sb	.append("<b>")
						.append(getString(R.string.setWeather_lw_ccData_temp))
						.append("</b>")
						.append(' ')
						.append(temp)
						.append("<br/>");
					
					// Humidity and wind lines are added only when present, with no label of their
					// own.
					aux = cc.getHumidity();
					if(aux != null){
						sb	.append(aux).append("<br/>");
					}
					
					aux = cc.getWind();
					if(aux != null){
						sb	.append(aux).append("<br/>");
					}
					
					showHtmlInfo(R.string.setWeather_lw_LocationDataTitle, sb.toString());
				}
				
			}
		});
	}

	private String noNull(String s){
		return s == null ? "": s;
	}

	/**
	 * Commits whatever the field holds, including an empty string.
	 */
	private void _saveLocation(){
		setLiveWeatherLocation(editLWLocation.getText().toString());
	}

	private void showLiveWeatherLocationHelp() {
		showAlert(android.R.drawable.ic_dialog_info, R.string.setWeather_lw_LocationTipsTitle, 
				R.string.setWeather_lw_LocationTipsBody);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only the label follows the thumb while dragging; the score is stored in
		// onStopTrackingTouch.
		if(seekBar.getId() == R.id.setWeather_sb_randomFreq){
			_updateRandomFreqScore(progress);
		}else if(seekBar.getId() == R.id.setWeather_sb_liveFreq){
			_updateLiveFreqScore(progress);
		}
	}
	

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Saving on release writes the preference once per drag rather than on every step.
		if(seekBar.getId() == R.id.setWeather_sb_randomFreq){
			setRandomWeatherFreqScore(seekBar.getProgress());
		}else if(seekBar.getId() == R.id.setWeather_sb_liveFreq){
			setLiveWeatherFreqScore(seekBar.getProgress());
		}
	}

	/**
	 * Maps a score to its label: 0 is 1 minute, 1 to 4 are 5, 10, 20 and 30 minutes, 5 to 9 are 1,
	 * 2, 4, 8 and 12 hours; any other value, e.g. 10, keeps the 24-hour default.
	 */
	private void _updateRandomFreqScore(int score){
		String s = "24 " + getString(R.string.setWeather_freqSufixHours);
		switch(score){
		case 0:
			s = "1 "+ getString(R.string.setWeather_freqSufixMinute);
			break;
		case 1:
			s = "5 "+ getString(R.string.setWeather_freqSufixMinutes);
			break;
		case 2:
			s = "10 "+ getString(R.string.setWeather_freqSufixMinutes);
			break;
		case 3:
			s = "20 "+ getString(R.string.setWeather_freqSufixMinutes);
			break;
		case 4:
			s = "30 "+ getString(R.string.setWeather_freqSufixMinutes);
			break;
		case 5:
			s = "1 "+ getString(R.string.setWeather_freqSufixHour);
			break;
		case 6:
			s = "2 "+ getString(R.string.setWeather_freqSufixHours);
			break;
		case 7:
			s = "4 "+ getString(R.string.setWeather_freqSufixHours);
			break;
		case 8:
			s = "8 " + getString(R.string.setWeather_freqSufixHours);
			break;
		case 9:
			s = "12 " + getString(R.string.setWeather_freqSufixHours);
			break;
		}
		this.txtRandomFreqScore.setText(s);
	}
	
	/**
	 * Scores 0 to 3 give 10, 20 and 30 minutes and 1 hour; any other value, e.g. 4, keeps the
	 * 3-hour default.
	 */
	private void _updateLiveFreqScore(int score){
		String s = "3 " + getString(R.string.setWeather_freqSufixHours);
		switch(score){
		case 0:
			s = "10 "+ getString(R.string.setWeather_freqSufixMinutes);
			break;
		case 1:
			s = "20 "+ getString(R.string.setWeather_freqSufixMinutes);
			break;
		case 2:
			s = "30 "+ getString(R.string.setWeather_freqSufixMinutes);
			break;
		case 3:
			s = "1 "+ getString(R.string.setWeather_freqSufixHour);
			break;
		}
		this.txtLiveFreqScore.setText(s);
	}
	
	@Override
	public void onBackPressed() {
		_saveLocation();
		super.onBackPressed();
	}
	
	@Override
	protected void onUserLeaveHint() {
		// HOME never reaches onKeyDown; Android tells the screen here that the user leaves it.
		_saveLocation();
		super.onUserLeaveHint();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_HOME){
			_saveLocation();
		}
		// Returning the superclass result keeps default handling for every key, including Back.
		return super.onKeyDown(keyCode, event);
	}
	
}
