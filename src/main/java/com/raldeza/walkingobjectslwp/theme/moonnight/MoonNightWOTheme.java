/*
 * Draws an animated night-sky wallpaper scene onto a Canvas each frame and reacts to touches, taps
 * and preference changes. _loadPreferences turns the stored settings into fields, and
 * refreshWeather turns the chosen weather into a set of flags, dropping the layers that weather
 * does not draw. draw paints the layers back to front and builds each bitmap or layer object
 * lazily on first use, so setting a field to null is how the code releases it and forces a
 * rebuild. Every so many frames, draw also picks a new random weather or starts a live weather
 * update, whose result arrives through onLiveWeatherUpdate. Double and triple taps switch a white
 * torch screen or the camera flash, and taps on free space spawn walking objects or queue bats.
 */
package com.raldeza.walkingobjectslwp.theme.moonnight;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.raldeza.flashlight.FlashLightUtils;
import com.raldeza.walkingobjectslwp.R;
import com.raldeza.walkingobjectslwp.ResourcesCallback;
import com.raldeza.walkingobjectslwp.WOResources;
import com.raldeza.walkingobjectslwp.theme.WOTheme;
import com.raldeza.walkingobjectslwp.util.Clock;
import com.raldeza.walkingobjectslwp.util.MeassuredText;
import com.raldeza.walkingobjectslwp.util.MoonPhaseCalculator;
import com.raldeza.walkingobjectslwp.weather.UpdateLiveWeatherTask;
import com.raldeza.walkingobjectslwp.weather.WeatherUtils;
import com.raldeza.walkingobjectslwp.weather.yahoo.CurrentWeather;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Implements ResourcesCallback and registers itself in the constructor, so resourcesChanged runs
 * when the wallpaper resources change.
 */
public class MoonNightWOTheme extends WOTheme implements ResourcesCallback {
    private static final int MAX_SIMULTANEOUS_WOBJECTS = 6;
    /**
     * A touch less than 80 ms after the previous one counts as a bounce: it only moves the
     * timestamp forward and adds nothing to the tap count.
     */
    private static final long MIN_WAIT_FOR_MULTICLICK = 80L;
    /**
     * Longest gap, per sensitivity setting, between two touches that still counts them as part of
     * one multi-tap; a higher sensitivity allows a longer gap.
     */
    private static final long MAX_WAIT_FOR_DOUBLE_CLICK_NORMALSENS = 180L;
    private static final long MAX_WAIT_FOR_DOUBLE_CLICK_LOWSENS = 120L;
    /**
     * 180 + 60 = 240 ms.
     */
    private static final long MAX_WAIT_FOR_DOUBLE_CLICK_HIGHSENS = MAX_WAIT_FOR_DOUBLE_CLICK_NORMALSENS + 60L;
    /**
     * Halfway between low and normal: (180 - 120) / 2 + 120 = 150 ms.
     */
    private static final long MAX_WAIT_FOR_DOUBLE_CLICK_MEDLOWSENS = (MAX_WAIT_FOR_DOUBLE_CLICK_NORMALSENS - MAX_WAIT_FOR_DOUBLE_CLICK_LOWSENS) / 2
            + MAX_WAIT_FOR_DOUBLE_CLICK_LOWSENS;
    /**
     * Halfway between normal and high: (240 - 180) / 2 + 180 = 210 ms.
     */
    private static final long MAX_WAIT_FOR_DOUBLE_CLICK_MEDHIGHSENS = (MAX_WAIT_FOR_DOUBLE_CLICK_HIGHSENS - MAX_WAIT_FOR_DOUBLE_CLICK_NORMALSENS) / 2
            + MAX_WAIT_FOR_DOUBLE_CLICK_NORMALSENS;

    /**
     * Values stored under KEY_FOREGROUND_STYLE; createForeground maps each one to a foreground
     * layer, and "off" makes draw skip the foreground.
     */
    public static final String FOREGROUND_PINETREES_DYNAMIC = "pinetreesdyn";
    public static final String FOREGROUND_PINETREES_STATIC = "pinetreessta";
    public static final String FOREGROUND_CEMENTERY = "cementery";
    public static final String FOREGROUND_CHERRYTREES_DYNAMIC = "cherrytreesdyn";
    public static final String FOREGROUND_CHERRYTREES_STATIC = "cherrytreessta";
    public static final String FOREGROUND_SPOOKYFOREST = "spookyforest";
    public static final String FOREGROUND_WOLF_DYNAMIC = "wolfdyn";
    public static final String FOREGROUND_WOLF_STATIC = "wolfsta";
    public static final String FOREGROUND_OFF = "off";
    /**
     * SharedPreferences keys read by _loadPreferences, refreshWeather and _createRandomWO.
     */
    public static final String KEY_FOREGROUND_STYLE = "moonnight.foregroundStyle";
    public static final String KEY_MULTITAP_SENSITIVITY = "common.multiclickSensitivity";
    public static final String KEY_MOONSTYLE = "moonnight.moonStyle";
    public static final String KEY_MOONSTYLEBAK = "moonnight.moonStyleBak";
    public static final String KEY_FLASHMODE_PERMISSION = "common.tripleTapFlash";
    public static final String KEY_TORCHMODE_ENABLED = "common.doubleTapLight";
    public static final String KEY_CLOCK = "common.clock";
    public static final String KEY_LANDSCAPE_SUPPORT = "common.landscapeEnabled";
    public static final String KEY_SHOOTINGSTARS = "moonnight.shootingstars";
    public static final String KEY_LIGHTNINGS = "moonnight.lightnings";
    /**
     * Values of KEY_LIGHTNINGS, which _loadPreferences maps to the LIGHTNINGS_FREQ_* moduli.
     */
    public static final String LIGHTNINGS_NORMAL = "lightnings_normal";
    public static final String LIGHTNINGS_LOW = "lightnings_low";
    public static final String LIGHTNINGS_HIGH = "lightnings_high";
    /**
     * Values of KEY_SHOOTINGSTARS, which _loadPreferences maps to the SHOOTING_STARS_FREQ_*
     * moduli.
     */
    public static final String SHOOTINGSTARS_OFF = "sstars_off";
    public static final String SHOOTINGSTARS_NORMAL = "sstars_normal";
    public static final String SHOOTINGSTARS_LOW = "sstars_low";
    public static final String SHOOTINGSTARS_HIGH = "sstars_high";
    /**
     * Values of KEY_MULTITAP_SENSITIVITY, which _loadPreferences maps to maxWaitForMultiClick.
     */
    public static final String MULTITAP_SENS_NORMAL = "mtap_normal";
    public static final String MULTITAP_SENS_LOW = "mtap_low";
    public static final String MULTITAP_SENS_HIGH = "mtap_high";
    public static final String MULTITAP_SENS_MEDLOW = "mtap_medlow";
    public static final String MULTITAP_SENS_MEDHIGH = "mtap_medhigh";

    /**
     * Values of KEY_WEATHERMODE: static keeps the stored weather, random rotates it on a timer,
     * and live fetches it over the network.
     */
    public static final String WEATHERMODE_STATIC = "static";
    public static final String WEATHERMODE_RANDOM = "random";
    public static final String WEATHERMODE_LIVE = "live";
    /**
     * Values of KEY_MOONSTYLE, used by _drawMoon to pick which moon bitmap to load.
     */
    public static final String MOONSTYLE_FULL = "full_moon";
    public static final String MOONSTYLE_PHASES = "phases_moon";
    public static final String MOONSTYLE_OFF = "no_moon";
    public static final String KEY_WEATHER = "moonnight.weather";
    public static final String KEY_WEATHERMODE = "weatherMode";
    public static final String KEY_WEATHERMODEBAK = "weatherModeBak";
    public static final String KEY_WEATHERBAK = "moonnight.weatherBak";
    /**
     * Values of the weather string that refreshWeather turns into the isCloudless, isCloudy,
     * isStorm, isRaining and isSnowing flags; "stormwor" is a storm drawn without rain.
     */
    public static final String WEATHER_CLOUDLESS = "cloudless";
    public static final String WEATHER_CLOUDY = "cloudy";
    public static final String WEATHER_RAINING = "raining";
    public static final String WEATHER_SNOWING = "snowing";
    public static final String WEATHER_STORM = "storm";
    public static final String WEATHER_STORM_DRY = "stormwor";
    
    public static final String DEFAULT_WEATHER = WEATHER_CLOUDY;
    public static final String DEFAULT_FOREGROUND_STYLE = FOREGROUND_PINETREES_DYNAMIC;
    public static final String DEFAULT_WEATHERMODE = WEATHERMODE_STATIC;
    public static final String DEFAULT_MOONSTYLE = MOONSTYLE_FULL;
    public static final boolean DEFAULT_FIREFLIES = false;
    /**
     * Millisecond units used by the two refresh-time tables.
     */
    private static final long MILLIS_IN_A_HOUR = 1000L * 60L * 60L;
    private static final long MILLIS_IN_A_MINUTE = 1000L * 60L;
    /**
     * Score 4 maps to 30 minutes in loadRandomWeatherRefreshTime.
     */
    public static final int DEFAULT_RANDOM_WEATHER_FREQ_SCORE = 4;
    public static final String KEY_AURORA = "moonnight.aurora";
    public static final String KEY_FIREFLIES = "moonnight.fireflies";
    public static final String KEY_CENTER_WOLF = "moonnight.centerWolf";
    public static final String KEY_BATS = "common.bats";
    public static final String KEY_RANDOM_WEATHER_FREQ_SCORE = "randomWeatherFreq";
    public static final String KEY_LIVE_WEATHER_FREQ_SCORE = "liveWeatherFreq";
    public static final String KEY_LIVEW_LOCATION = "liveWLocarion";
    public static final String KEY_LIVEW_TEMP_F = "liveWTempF";
    public static final String KEY_LIVE_WEATHER_SHOW_CC_TEXT = "liveWShowCCText";
    /**
     * Every walking-object switch shares this prefix, and preferencesChanged drops the cached
     * woImages when a changed key starts with it.
     */
    public static final String KEY_WO_PREFIX = "prefs_moonnight_wo_";
    public static final String KEY_WO_ANDRO = "prefs_moonnight_wo_android";
    public static final String KEY_WO_BIKE = "prefs_moonnight_wo_bike";
    public static final String KEY_WO_SANTA = "prefs_moonnight_wo_santa";
    public static final String KEY_WO_UFO = "prefs_moonnight_wo_ufo";
    public static final String KEY_WO_WITCH = "prefs_moonnight_wo_witch";
    
    /**
     * These values are moduli applied to System.currentTimeMillis(), so a smaller value means a
     * new effect starts more often; 15 gives roughly one chance in 15 per frame, 100 one in 100.
     * The value -1 turns shooting stars off, because draw only calls _drawShootingStars when the
     * modulus is positive.
     */
    public static final int SHOOTING_STARS_FREQ_NORMAL = 40;
    public static final int SHOOTING_STARS_FREQ_OFF = -1;
    public static final int SHOOTING_STARS_FREQ_LOW = 100;
    public static final int SHOOTING_STARS_FREQ_HIGH = 15;
    /**
     * Same modulus scheme as the shooting stars, applied in _drawStorm to start a new lightning.
     */
    public static final int LIGHTNINGS_FREQ_NORMAL = 39;
    public static final int LIGHTNINGS_FREQ_LOW = 80;
    public static final int LIGHTNINGS_FREQ_HIGH = 15;
    /**
     * Score 2 maps to 30 minutes in loadLivemWeatherRefreshTime.
     */
    public static final int DEFAULT_LIVE_WEATHER_FREQ_SCORE = 2;

    /**
     * Supplies the viewport sizes, bitmaps, strings and Context for every layer.
     */
    private final WOResources resources;

    /**
     * The bitmaps and layer objects below are created on first use in draw; a null value means the
     * next draw rebuilds them.
     */
    private Bitmap sky;
    /**
     * Horizontal scroll of the cloud bitmap in pixels; _drawClouds moves it by one every second
     * frame and wraps it at the bitmap width.
     */
    private int cloudsOffset = -1;
    private int cloudsFrame = 0;
    private Bitmap clouds;
    /**
     * One array of animation frames for each enabled walking-object kind; the list index is the
     * kind picked in _createRandomWO.
     */
    private ArrayList<Bitmap[]> woImages = null;
    private Star[] stars;
    private Bitmap[] starPictures;
    /**
     * _ensureMoonPicture keeps only the bitmap of the moon currently shown and sets the others to
     * null.
     */
    private Bitmap moon_full;
    private Bitmap moon_dec33;
    private Bitmap moon_dec50;
    private Bitmap moon_dec66;
    private Bitmap moon_new;
    private Bitmap moon_inc33;
    private Bitmap moon_inc50;
    private Bitmap moon_inc66;

    /**
     * Created on the first tap on free space; dead objects are removed while drawing.
     */
    private LinkedList<WalkingObject> wobjects;
    private Paint bitmapPaint;
    private Paint starPaint;
    private Paint msgBgPaint;
    private Paint msgTxtPaint;
    /**
     * Baseline step between message lines, taken from msgTxtPaint's font spacing.
     */
    private float msgVerticalSpacing;
    private Random random;
    /**
     * Full-viewport destination rectangle for the sky bitmap.
     */
    private Rect viewportRect;

    /**
     * Passed to resources.getBitmap for every foreground bitmap in createForeground.
     */
    public static final int MIN_FOREST_HEIGHT = 210;

    private final SharedPreferences prefs;
    /**
     * Time of the last ACTION_DOWN that was not used to exit a light mode; it is set on every
     * counted touch, bounces included.
     */
    private long lastTouchUpTime = 0L;
    /**
     * Number of touches in the current multi-tap run; 2 switches the torch and 3 or more switches
     * the flash.
     */
    private int clicksOnARow = 0;
    private boolean torchMode = false;
    private boolean flashMode = false;
    /**
     * When a permission is off, the matching multi-tap forces its mode off instead of toggling it.
     */
    private boolean torchModePermission;
    private boolean flashModePermission;
    private boolean landscapeSupport;
    private boolean enableClock;
    private Clock clock;

    /**
     * Set by refreshWeather and resourcesChanged (which also set foreground to null) so that the
     * next draw rebuilds the foreground once, or leaves it null for "off".
     */
    private boolean foregroundDirty = true;
    private Foreground foreground;
    private Rain rain;
    private Snow snow;
    private LinkedList<Bat> bats;
    private Bitmap shootingStarImage;
    private Paint lightningPaint;
    private ShootingStar shootingStar;
    private Lightning lightning;
    /**
     * Parallax factor: the sky, stars, moon and clock move at 30% of the scroll offset, so an
     * xPixelOffset of -200 shifts the sky source rectangle by 60 px.
     */
    private float bgOffsetFactor = 0.3f;
    private int shootingStarsModule = SHOOTING_STARS_FREQ_NORMAL;
    /**
     * Modulus for starting a lightning: 15, 39 or 80.
     */
    private int lightningsFactor;
    /**
     * true for "storm" and false for "stormwor"; it decides whether rain or the lightning's own
     * rain layer is drawn.
     */
    private boolean stormWithRain = false;
    private boolean isRaining;
    private boolean isStorm;
    private boolean isSnowing;
    private boolean batsEnabled = true;
    /**
     * Bats still waiting to appear; choosing the bat slot in _createRandomWO adds 10, and
     * _drawBats releases them one at a time.
     */
    private int remainingBats = 0;
    /**
     * Three scaled copies of the bat frames (100%, 75%, 50%); each new bat gets one at random.
     */
    private Bitmap[][] batImagesMatrix;
    private String foregroundStyle;

    private Bitmap[] lightningImages;
    private boolean firefliesEnabled = true;
    private Firefly[] fireflies;
    /**
     * 0 when KEY_CENTER_WOLF is set, otherwise 25; passed to both wolf foregrounds.
     */
    private float wolfOffset = 25.0f;
    private Paint ccTxtPaint;
    /**
     * Line step for the current-conditions text: the height of "A" plus 8 px.
     */
    private int ccTextHeight;
    /**
     * Lines of live-weather text shown below the top third of the screen, but only while
     * errorMessage is null.
     */
    private MeassuredText[] liveWeatherTexts;
    /**
     * Latest scroll position and step from setXPixelOffset, read on every draw.
     */
    private int xPixelOffset;
    private boolean isCloudless;
    private boolean isCloudy;
    private boolean auroraEnabled;
    private Aurora aurora;
    private Aurora2 aurora2;
    private String moonStyle;
    private String weatherMode;
    private String weather;
    private boolean wmode_isRandom;
    private boolean wmode_isLive;
    private int stepSizePx;
    /**
     * SystemClock.elapsedRealtime() of the last weather change or fetch. _loadPreferences resets
     * it to 0, so the next 150-frame checkpoint fires as soon as the uptime exceeds the refresh
     * period.
     */
    private long lastWeatherCheckTime;
    private long randomWeatherRefreshTimeMS;
    private long liveWeatherRefreshTimeMS;
    private String location;
    private boolean useTempCelsius;
    private int currentMoonPhase;
    private String errorMessage = null;
    /**
     * Set when no connection was found, so the next checkpoint tries again without waiting for the
     * full live refresh period.
     */
    private boolean liveWeatherRetry;
    private boolean showCurrentConditions;

    /**
     * Upper bound of the multi-tap window; set from the sensitivity preference.
     */
    private long maxWaitForMultiClick = MAX_WAIT_FOR_DOUBLE_CLICK_NORMALSENS;

    // currentMoonPhase:
    // 0 == new
    // 1 = inc 33%
    // 2 = inc 50%
    // 3 = inc 66%
    // 4 = full
    // 5 = dec 66%
    // 6 = dec 50%
    // 7 = dec 33%

    public MoonNightWOTheme(WOResources resources, SharedPreferences prefs) {
        this.resources = resources;
        this.prefs = prefs;

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        starPaint = new Paint();
        starPaint.setColor(0xA0FFFFFF);
        starPaint.setStrokeWidth(1.0F);
        starPaint.setAntiAlias(true);
        starPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Seeded from the wall clock, so star creation, weather picks and spawns differ on each
        // run.
        random = new Random(System.currentTimeMillis());

        // With the counter at 0, the first draw in phases mode computes the moon phase at once.
        moonTickCounter = 0;
        currentMoonPhase = 0;

        // Must run after prefs and random are assigned: refreshWeather reads this.prefs, and
        // random weather mode calls selectRandomWeather.
        _loadPreferences(prefs);

        resources.setResourcesCallback(this);
    }

    /**
     * Reads every setting into fields and then applies the weather; called from the constructor
     * and from preferencesChanged, so any preference change also resets the live-weather texts,
     * error and check timer.
     */
    private void _loadPreferences(SharedPreferences prefs) {
        lastWeatherCheckTime = 0L;
        errorMessage = null;
        liveWeatherTexts = null;

        foregroundStyle = prefs.getString(KEY_FOREGROUND_STYLE, DEFAULT_FOREGROUND_STYLE);
        weatherMode = prefs.getString(KEY_WEATHERMODE, DEFAULT_WEATHERMODE);
        moonStyle = prefs.getString(KEY_MOONSTYLE, DEFAULT_MOONSTYLE);
        enableClock = prefs.getBoolean(KEY_CLOCK, false);
        landscapeSupport = prefs.getBoolean(KEY_LANDSCAPE_SUPPORT, true);
        torchModePermission = prefs.getBoolean(KEY_TORCHMODE_ENABLED, true);
        flashModePermission = prefs.getBoolean(KEY_FLASHMODE_PERMISSION, true);
        firefliesEnabled = prefs.getBoolean(KEY_FIREFLIES, DEFAULT_FIREFLIES);
        auroraEnabled = prefs.getBoolean(KEY_AURORA, false);
        wolfOffset = prefs.getBoolean(KEY_CENTER_WOLF, false) ? 0.0f : 25.0f;
        // Unknown or missing sensitivity values fall back to the normal 180 ms window.
        String multitapSens = prefs.getString(KEY_MULTITAP_SENSITIVITY, MULTITAP_SENS_NORMAL);
        if (MULTITAP_SENS_HIGH.equals(multitapSens)) {
            maxWaitForMultiClick = MAX_WAIT_FOR_DOUBLE_CLICK_HIGHSENS;
        } else if (MULTITAP_SENS_LOW.equals(multitapSens)) {
            maxWaitForMultiClick = MAX_WAIT_FOR_DOUBLE_CLICK_LOWSENS;
        } else if (MULTITAP_SENS_MEDHIGH.equals(multitapSens)) {
            maxWaitForMultiClick = MAX_WAIT_FOR_DOUBLE_CLICK_MEDHIGHSENS;
        } else if (MULTITAP_SENS_MEDLOW.equals(multitapSens)) {
            maxWaitForMultiClick = MAX_WAIT_FOR_DOUBLE_CLICK_MEDLOWSENS;
        } else {
            maxWaitForMultiClick = MAX_WAIT_FOR_DOUBLE_CLICK_NORMALSENS;
        }

        // With no stored value this defaults to the low frequency, a modulus of 100.
        String shootingStarsFreq = prefs.getString(KEY_SHOOTINGSTARS, SHOOTINGSTARS_LOW);
        if (SHOOTINGSTARS_HIGH.equals(shootingStarsFreq)) {
            shootingStarsModule = SHOOTING_STARS_FREQ_HIGH;
        } else if (SHOOTINGSTARS_LOW.equals(shootingStarsFreq)) {
            shootingStarsModule = SHOOTING_STARS_FREQ_LOW;
        } else if (SHOOTINGSTARS_OFF.equals(shootingStarsFreq)) {
            shootingStarsModule = SHOOTING_STARS_FREQ_OFF;
        } else {
            shootingStarsModule = SHOOTING_STARS_FREQ_NORMAL;
        }

        // Unknown values map to the normal modulus of 39.
        String lightningsFreq = prefs.getString(KEY_LIGHTNINGS, LIGHTNINGS_NORMAL);
        if (LIGHTNINGS_HIGH.equals(lightningsFreq)) {
            lightningsFactor = LIGHTNINGS_FREQ_HIGH;
        } else if (LIGHTNINGS_LOW.equals(lightningsFreq)) {
            lightningsFactor = LIGHTNINGS_FREQ_LOW;
        } else {
            lightningsFactor = LIGHTNINGS_FREQ_NORMAL;
        }

        // Release the aurora layers when the aurora is disabled.
        if (!auroraEnabled) {
            aurora = null;
            aurora2 = null;
        }

        // A random mode picks a fresh weather each time preferences load. Live mode starts from
        // the last stored weather until a fetch returns, and an unmatched mode leaves the weather
        // field as it was.
        if (WEATHERMODE_RANDOM.equals(weatherMode)) {
            wmode_isLive = false;
            wmode_isRandom = true;
            weather = selectRandomWeather();
            randomWeatherRefreshTimeMS = loadRandomWeatherRefreshTime();
        } else if (WEATHERMODE_LIVE.equals(weatherMode)) {
            wmode_isLive = true;
            wmode_isRandom = false;
            weather = prefs.getString(KEY_WEATHER, DEFAULT_WEATHER);
            liveWeatherRefreshTimeMS = loadLivemWeatherRefreshTime();
            location = prefs.getString(KEY_LIVEW_LOCATION, null);
            // The preference stores Fahrenheit with true as the default, so Celsius is its
            // negation.
            useTempCelsius = !prefs.getBoolean(KEY_LIVEW_TEMP_F, true);
            showCurrentConditions = prefs.getBoolean(KEY_LIVE_WEATHER_SHOW_CC_TEXT, true);
        } else if (WEATHERMODE_STATIC.equals(weatherMode)) {
            wmode_isLive = false;
            wmode_isRandom = false;
            weather = prefs.getString(KEY_WEATHER, DEFAULT_WEATHER);
        }

        refreshWeather();
        errorMessage = null;
    }

    /**
     * Sets exactly one weather flag for each known weather string and nulls the layers that
     * weather never draws, freeing their bitmaps until a later weather needs them again. Bats and
     * fireflies are kept on cloudless or cloudy nights unless their switch is off. The foreground
     * is always reset, because snowy weather uses different foreground bitmaps. An unknown string
     * changes no flags but still resets the foreground.
     */
    private void refreshWeather() {
        // Read here rather than in _loadPreferences, so every weather change, including random and
        // live ones, picks up the current bat setting.
        batsEnabled = prefs.getBoolean(KEY_BATS, true);

        if (weather.equals(WEATHER_CLOUDLESS)) { // Cloudless
            isCloudless = true;
            isCloudy = false;
            isStorm = false;
            isRaining = false;
            isSnowing = false;
            // Only the cloudless case drops the cloud bitmap, because every other weather draws
            // the cloud layer.
            clouds = null;
            rain = null;
            snow = null;
            lightningImages = null;
            lightning = null;
            if (!batsEnabled) {
                bats = null;
                batImagesMatrix = null;
            }
            if (!firefliesEnabled) {
                fireflies = null;
            }
        } else if (weather.equals(WEATHER_CLOUDY)) { // Cloudy
            isCloudless = false;
            isCloudy = true;
            isStorm = false;
            isRaining = false;
            isSnowing = false;
            rain = null;
            snow = null;
            lightningImages = null;
            lightning = null;
            if (!batsEnabled) {
                bats = null;
                batImagesMatrix = null;
            }
            if (!firefliesEnabled) {
                fireflies = null;
            }
        } else if (weather.equals(WEATHER_STORM) || weather.equals(WEATHER_STORM_DRY)) { // Storm
            isCloudless = false;
            isCloudy = false;
            isStorm = true;
            isRaining = false;
            isSnowing = false;
            // "storm" draws rain and "stormwor" draws only the lightning's rain layer; see draw.
            stormWithRain = weather.equals(WEATHER_STORM);
            // Storm, rain and snow never draw twinkling stars or shooting stars (draw requires a
            // cloudy or cloudless sky), so those bitmaps are released.
            stars = null;
            starPictures = null;
            shootingStarImage = null;
            snow = null;
            bats = null;
            batImagesMatrix = null;
            fireflies = null;
        } else if (weather.equals(WEATHER_RAINING)) { // Raining
            isCloudless = false;
            isCloudy = false;
            isStorm = false;
            isRaining = true;
            isSnowing = false;
            stars = null;
            starPictures = null;
            shootingStarImage = null;
            snow = null;
            lightningImages = null;
            lightning = null;
            bats = null;
            batImagesMatrix = null;
            fireflies = null;
        } else if (weather.equals(WEATHER_SNOWING)) { // Snowing
            isCloudless = false;
            isCloudy = false;
            isStorm = false;
            isRaining = false;
            isSnowing = true;
            stars = null;
            starPictures = null;
            shootingStarImage = null;
            rain = null;
            lightningImages = null;
            lightning = null;
            bats = null;
            batImagesMatrix = null;
            fireflies = null;
        }
        foregroundDirty = true;
        foreground = null;
    }

    /**
     * Each of the six weathers has a 1/6 chance, so the two storm kinds together come up 1/3 of
     * the time.
     */
    private String selectRandomWeather() {
        String newWeather = WEATHER_CLOUDLESS;
        switch (random.nextInt(6)) {
            case 0: // Cloudless
                newWeather = WEATHER_CLOUDLESS;
                break;
            case 1: // Cloudy
                newWeather = WEATHER_CLOUDY;
                break;
            case 2: // Raining
                newWeather = WEATHER_RAINING;
                break;
            case 3: // Snowing
                newWeather = WEATHER_SNOWING;
                break;
            case 4: // Storm
                newWeather = WEATHER_STORM;
                break;
            case 5: // Dry storm
                newWeather = WEATHER_STORM_DRY;
                break;
        }
        return newWeather;
    }

    /**
     * Maps the 0 to 9 score to a refresh period; any other score keeps the 24-hour default. For
     * example, the default score 4 gives 30 × 60,000 = 1,800,000 ms.
     */
    private long loadRandomWeatherRefreshTime() {
        int refreshScore = prefs.getInt(KEY_RANDOM_WEATHER_FREQ_SCORE, DEFAULT_RANDOM_WEATHER_FREQ_SCORE);
        long refreshMS = MILLIS_IN_A_HOUR * 24;
        switch (refreshScore) {
            case 0:
                refreshMS = MILLIS_IN_A_MINUTE;
                break;
            case 1:
                refreshMS = MILLIS_IN_A_MINUTE * 5;
                break;
            case 2:
                refreshMS = MILLIS_IN_A_MINUTE * 10;
                break;
            case 3:
                refreshMS = MILLIS_IN_A_MINUTE * 20;
                break;
            case 4:
                refreshMS = MILLIS_IN_A_MINUTE * 30;
                break;
            case 5:
                refreshMS = MILLIS_IN_A_HOUR;
                break;
            case 6:
                refreshMS = MILLIS_IN_A_HOUR * 2;
                break;
            case 7:
                refreshMS = MILLIS_IN_A_HOUR * 4;
                break;
            case 8:
                refreshMS = MILLIS_IN_A_HOUR * 8;
                break;
            case 9:
                refreshMS = MILLIS_IN_A_HOUR * 12;
                break;
        }
        return refreshMS;
    }

    /**
     * Maps the 0 to 3 score to a live refresh period; any other score keeps the 3-hour default.
     * The default score 2 gives 30 minutes.
     */
    private long loadLivemWeatherRefreshTime() {
        int refreshScore = prefs.getInt(KEY_LIVE_WEATHER_FREQ_SCORE, DEFAULT_LIVE_WEATHER_FREQ_SCORE);
        long refreshMS = MILLIS_IN_A_HOUR * 3;
        switch (refreshScore) {
            case 0:
                refreshMS = MILLIS_IN_A_MINUTE * 10;
                break;
            case 1:
                refreshMS = MILLIS_IN_A_MINUTE * 20;
                break;
            case 2:
                refreshMS = MILLIS_IN_A_MINUTE * 30;
                break;
            case 3:
                refreshMS = MILLIS_IN_A_HOUR;
                break;
        }
        return refreshMS;
    }

    /**
     * Paints one frame in this order: sky and stars, aurora or moon and clock, shooting stars,
     * walking objects, bats, clouds, storm darkening and lightning, foreground, precipitation,
     * fireflies, and finally the flash and weather messages. Layers drawn later cover earlier
     * ones. synchronized keeps resourcesChanged from nulling layers in the middle of a frame.
     */
    @Override
    public synchronized void draw(Canvas canvas) {
        // Torch mode replaces the whole scene with a white screen.
        if (torchMode) {
            _drawTorch(canvas);
        } else {
            if (resources.isLandscape() && !landscapeSupport) {
                _drawDisabledTheme(canvas);
            } else {
                // Lightning images were released by refreshWeather or resourcesChanged; they are
                // reloaded as soon as a storm is shown.
                if (isStorm && lightningImages == null) {
                    _loadStormData();
                }
                // Stars only twinkle on cloudy or cloudless nights.
                _drawBackgroundSky(canvas, isCloudy || isCloudless);
                // The aurora takes the moon's place; since the clock is drawn inside _drawMoon,
                // the clock is hidden too while the aurora is on.
                if (auroraEnabled) {
                    // Both aurora layers are built together with the current viewport size and are
                    // rebuilt after resourcesChanged or after the aurora is turned off and back
                    // on.
                    if (aurora == null) {
                        aurora = new Aurora(resources.getViewportHeight(), resources.getViewportWidth());
                        aurora2 = new Aurora2(resources.getViewportHeight(), resources.getViewportWidth(), resources);
                    }
                    aurora2.draw(canvas, xPixelOffset);
                    aurora.draw(canvas, xPixelOffset);
                } else {
                    _drawMoon(canvas);
                }
                if (shootingStarsModule > 0 && (isCloudless || isCloudy)) {
                    _drawShootingStars(canvas); // Only draweable in this layer if theme is set to cloudy or cloudless.
                }
                _drawWalkingObjects(canvas);
                if (batsEnabled && (isCloudy || isCloudless)) {
                    _drawBats(canvas);
                }
                // The cloud layer sits above the walking objects and bats, so they pass behind it.
                if (!isCloudless) { // Only draw the clouds layer in non cloudless situations.
                    _drawClouds(canvas);
                }
                // The storm darkens everything drawn so far; the foreground and rain drawn
                // afterwards stay at full brightness.
                if (isStorm) {
                    _drawStorm(canvas);
                }
                // The foreground is rebuilt at most once after being marked dirty; "off" leaves it
                // null, and later frames reuse the stored object.
                if (foregroundDirty) {
                    if (FOREGROUND_OFF.equals(foregroundStyle)) {
                        foreground = null;
                    } else {
                        if (foreground == null) {
                            foreground = createForeground(foregroundStyle, isSnowing);
                        }
                    }
                    foregroundDirty = false;
                }
                if (foreground != null) {
                    foreground.draw(canvas, xPixelOffset, stepSizePx, resources.getViewportWidth(), resources.getViewportHeight(), bitmapPaint);
                }
                // Rain and snow are drawn after the foreground, so they fall in front of it.
                if (isRaining || (isStorm && stormWithRain)) {
                    _drawRain(canvas);
                } else if (isSnowing) {
                    _drawSnow(canvas);
                } else if (isStorm && !stormWithRain) {
                    if (lightning != null) {
                        lightning.drawRainLayer(canvas);
                    }
                }
                if (firefliesEnabled && (isCloudless || isCloudy)) {
                    _drawFireflies(canvas);
                }
            }
        }
        // The flash notice fills the bottom third and is drawn even over the torch screen; a touch
        // in that same band turns the flash off.
        if (flashMode) {
            String msg = resources.getString(R.string.msg_flashMode);
            _drawMessage(canvas, msg, 2, resources.getViewportHeight() - resources.getViewportHeight() / 3, resources.getViewportWidth() - 2, resources.getViewportHeight(), 0x80BBBBBB, Color.BLACK);
        }

        // The weather is only looked at once every 151 frames: the counter climbs from 0 to 150,
        // and the frame that finds 150 runs the check and resets it. This keeps clock reads and
        // network work out of most frames.
        if (wmode_isLive || wmode_isRandom) {
            if (weatherCheckCount == 150) {
                weatherCheckCount = 0;
                long currentTime = SystemClock.elapsedRealtime();
                if (wmode_isRandom) {
                    if (currentTime > lastWeatherCheckTime + randomWeatherRefreshTimeMS) {
                        lastWeatherCheckTime = currentTime;
                        _updateRandomWeather();
                    }
                } else {
                    // A pending retry skips the refresh period, so a missing connection is tried
                    // again at the next checkpoint.
                    if (liveWeatherRetry || currentTime > lastWeatherCheckTime + liveWeatherRefreshTimeMS) {
                        liveWeatherRetry = false;
                        lastWeatherCheckTime = currentTime;
                        _updateLiveWeather();
                    }
                }
            } else {
                weatherCheckCount++;
            }
        }

        // An error hides the current-conditions text; it is drawn in the middle third with a
        // translucent dark box.
        if (errorMessage != null) {
            _drawMessage(canvas, errorMessage, 2, resources.getViewportHeight() / 3, resources.getViewportWidth() - 2, resources.getViewportHeight() * 2 / 3, 0x60000000, 0xFFFF8080);
        } else if (liveWeatherTexts != null) {
            _drawCurrentConditions(canvas);
        }
    }

    /**
     * Draws each pre-measured line centered, starting a third of the way down and moving down by
     * ccTextHeight per line. With a 480 px viewport, xf is 470, so a 200 px line starts at x = 4 +
     * (470 - 10 - 4 - 200) / 2 = 132.
     */
    private void _drawCurrentConditions(Canvas canvas) {
        _ensureCCTextPaint();
        int y = resources.getViewportHeight() / 3;
        int len = liveWeatherTexts.length;
        int xf = resources.getViewportWidth() - 10;
        int xPadding = 4;
        for (int i = 0; i < len; i++) {
            MeassuredText txt = liveWeatherTexts[i];
            canvas.drawText(txt.text, xPadding + (xf - 10 - xPadding - txt.width) / 2, y, ccTxtPaint);
            y += ccTextHeight;
        }
    }

    /**
     * Builds the text paint once. Its size scales with the smaller side of the viewport, 28 px per
     * 480 px, so a 720 × 1280 viewport gives 720 × 28 / 480 = 42.
     */
    private void _ensureCCTextPaint() {
        if (ccTxtPaint == null) {
            ccTxtPaint = new Paint();

            ccTxtPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            ccTxtPaint.setAntiAlias(true);
            ccTxtPaint.setTextSize((Math.min(resources.getViewportHeight(), resources.getViewportWidth()) * 28) / 480);
            ccTxtPaint.setFakeBoldText(true);
            ccTxtPaint.setShadowLayer(2, 1, 1, Color.BLACK);
            ccTxtPaint.setColor(Color.WHITE);
            Rect bounds = new Rect();
            ccTxtPaint.getTextBounds("A", 0, 1, bounds);
            ccTextHeight = bounds.height() + 8;
        }
    }

    /**
     * With no location, it shows an instruction text without touching the network or setting a
     * retry, so the next attempt waits a full refresh period. With no connection, it shows a
     * notice and sets a retry. Otherwise it starts the background task with the context, the
     * location, this theme and the Celsius flag.
     */
    private void _updateLiveWeather() {
        if (location == null || location.trim().length() == 0) {
            _ensureCCTextPaint();
            // Passing 0 for both bounds makes formatTexts use its default margins of 10 px on each
            // side.
            liveWeatherTexts = formatTexts(resources.getString(R.string.lw_error_noLocation1) + "\n" + resources.getString(R.string.lw_error_noLocation2), ccTxtPaint, 0, 0);
            return;
        } else {
            errorMessage = null;
            boolean isThereInternetConnection = WeatherUtils.isThereInternetConnection(resources.getContext());
            if (!isThereInternetConnection) {
                _ensureCCTextPaint();
                liveWeatherTexts = formatTexts(resources.getString(R.string.lw_error_noInternet1) + "\n" + resources.getString(R.string.lw_error_noInternet2), ccTxtPaint, 0,
                        0);
                liveWeatherRetry = true;
            } else {
                new UpdateLiveWeatherTask().execute(resources.getContext(), location, this, useTempCelsius ? Boolean.TRUE : Boolean.FALSE);
            }
        }
    }

    /**
     * Draws again until the weather differs from the current one, so each random refresh visibly
     * changes the scene; each draw ends the loop with a 5/6 chance.
     */
    private void _updateRandomWeather() {
        String newWeather = null;
        do {
            newWeather = selectRandomWeather();
        } while (weather.equals(newWeather));
        weather = newWeather;

        refreshWeather();
    }

    /**
     * Builds 12 fireflies on first use. They share one paint with a white glow and four image
     * sizes: full, 2/3, 1/2 and 1/3 (a 30 px image gives 20, 15 and 10 px). Their positions are
     * spread over the total wallpaper width and the viewport height, each range extended by 30 px.
     */
    private void _drawFireflies(Canvas canvas) {
        if (fireflies == null) {
            Bitmap[] firefliesImages = new Bitmap[4];
            firefliesImages[0] = resources.getBitmap("firefly", 0, 0);
            firefliesImages[1] = Bitmap.createScaledBitmap(firefliesImages[0], (firefliesImages[0].getWidth() * 2) / 3, (firefliesImages[0].getHeight() * 2) / 3, true);
            firefliesImages[2] = Bitmap.createScaledBitmap(firefliesImages[0], firefliesImages[0].getWidth() / 2, firefliesImages[0].getHeight() / 2, true);
            firefliesImages[3] = Bitmap.createScaledBitmap(firefliesImages[0], firefliesImages[0].getWidth() / 3, firefliesImages[0].getHeight() / 3, true);
            fireflies = new Firefly[12];
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setShadowLayer(5, 0, 0, Color.WHITE);
            paint.setStrokeWidth(1);
            paint.setStyle(Style.FILL_AND_STROKE);
            for (int i = 0; i < fireflies.length; i++) {
                fireflies[i] = new Firefly(random.nextInt(resources.getTotalWPWidth()), resources.getTotalWPWidth() + 30, random.nextInt(resources.getViewportHeight()), resources.getViewportHeight() + 30, firefliesImages,
                        paint, random, resources.getViewportWidth());
            }
        }
        for (int i = fireflies.length - 1; i >= 0; i--) {
            fireflies[i].draw(canvas, xPixelOffset);
        }
    }

    private void _drawBats(Canvas canvas) {
        if (bats == null) {
            // Ten animation frames per bat, where frames 6 to 9 repeat frames 4 to 1, so the wings
            // play 0,1,2,3,4,5,4,3,2,1 and loop without a jump.
            Bitmap[] batImages = new Bitmap[10];
            batImages[0] = resources.getBitmap("bat1", 0, 0);
            batImages[1] = resources.getBitmap("bat2", 0, 0);
            batImages[2] = resources.getBitmap("bat3", 0, 0);
            batImages[3] = resources.getBitmap("bat4", 0, 0);
            batImages[4] = resources.getBitmap("bat5", 0, 0);
            batImages[5] = resources.getBitmap("bat6", 0, 0);
            batImages[6] = batImages[4];
            batImages[7] = batImages[3];
            batImages[8] = batImages[2];
            batImages[9] = batImages[1];

            // 75% copies; a 40 × 20 bat becomes 30 × 15 here and 20 × 10 in the half-size set
            // below.
            int w = (int) (batImages[0].getWidth() * 0.75d);
            int h = (int) (batImages[0].getHeight() * 0.75d);
            Bitmap[] batImages2 = new Bitmap[10];
            batImages2[0] = Bitmap.createScaledBitmap(batImages[0], w, h, true);
            batImages2[1] = Bitmap.createScaledBitmap(batImages[1], w, h, true);
            batImages2[2] = Bitmap.createScaledBitmap(batImages[2], w, h, true);
            batImages2[3] = Bitmap.createScaledBitmap(batImages[3], w, h, true);
            batImages2[4] = Bitmap.createScaledBitmap(batImages[4], w, h, true);
            batImages2[5] = Bitmap.createScaledBitmap(batImages[5], w, h, true);
            batImages2[6] = batImages2[4];
            batImages2[7] = batImages2[3];
            batImages2[8] = batImages2[2];
            batImages2[9] = batImages2[1];

            w = batImages[0].getWidth() / 2;
            h = batImages[0].getHeight() / 2;
            Bitmap[] batImages3 = new Bitmap[10];
            batImages3[0] = Bitmap.createScaledBitmap(batImages[0], w, h, true);
            batImages3[1] = Bitmap.createScaledBitmap(batImages[1], w, h, true);
            batImages3[2] = Bitmap.createScaledBitmap(batImages[2], w, h, true);
            batImages3[3] = Bitmap.createScaledBitmap(batImages[3], w, h, true);
            batImages3[4] = Bitmap.createScaledBitmap(batImages[4], w, h, true);
            batImages3[5] = Bitmap.createScaledBitmap(batImages[5], w, h, true);
            batImages3[6] = batImages3[4];
            batImages3[7] = batImages3[3];
            batImages3[8] = batImages3[2];
            batImages3[9] = batImages3[1];

            batImagesMatrix = new Bitmap[3][];
            batImagesMatrix[0] = batImages;
            batImagesMatrix[1] = batImages2;
            batImagesMatrix[2] = batImages3;

            // An empty list; bats are only added from the remainingBats queue.
            bats = new LinkedList<Bat>();
        }
        Iterator<Bat> iter = bats.iterator();
        int viewWidth = resources.getViewportWidth();
        while (iter.hasNext()) {
            Bat bat = iter.next();
            if (bat != null) {
                // Dead bats are removed through the iterator, so the list can change safely while
                // it is being walked.
                if (bat.died) {
                    iter.remove();
                } else {
                    bat.draw(canvas, xPixelOffset, stepSizePx, viewWidth);
                }
            }
        }
        // A bat is released only when the current millisecond is a multiple of 7, roughly one
        // frame in seven, so a queue of 10 spreads out over time. Speed is 3 to 6, and y is a
        // quarter of the height plus -50 to 49; an 800 px viewport gives 150 to 249.
        if (remainingBats > 0 && (System.currentTimeMillis() % 7) == 0L) {
            remainingBats--;
            bats.add(new Bat(batImagesMatrix[random.nextInt(3)], bitmapPaint, random.nextFloat() * 3 + 3, resources.getTotalWPWidth(), resources.getViewportHeight(), (resources
                    .getViewportHeight() / 4) + random.nextInt(100) - 50));
        }
    }

    private void _drawStorm(Canvas canvas) {
        // Darken the scene drawn so far and, once in a while, start a new lightning.
        canvas.drawColor(0x80000000); // 50% black

        // A new lightning can only start when none is active and the clock hits a multiple of
        // lightningsFactor; with 39, that is about one chance in 39 per frame.
        if (lightning == null && (System.currentTimeMillis() % lightningsFactor) == 0L) {
            if (lightningImages == null) {
                _loadStormData();
            }
            // The horizontal start is random across the viewport width, shifted 150 px to the
            // left.
            lightning = new Lightning(lightningImages[random.nextInt(5)], random.nextInt(resources.getViewportWidth()) - 150);
        } else {
            // A lightning created in this frame is first drawn on the next one; a finished
            // lightning is cleared here so a new one can start.
            if (lightning != null) {
                if (lightning.isDead()) {
                    lightning = null;
                } else {
                    lightning.draw(canvas, lightningPaint);
                }
            }
        }
    }

    /**
     * Loads the lightning bitmaps and creates the paint that _drawStorm passes to each Lightning.
     */
    private void _loadStormData() {
        lightningImages = new Bitmap[5];
        lightningImages[0] = resources.getBitmap("lightning1", 0, 0);
        lightningImages[1] = resources.getBitmap("lightning2", 0, 0);
        lightningImages[2] = resources.getBitmap("lightning3", 0, 0);
        lightningImages[3] = resources.getBitmap("lightning4", 0, 0);
        lightningImages[4] = null;
        lightningPaint = new Paint();
        lightningPaint.setStyle(Style.FILL);
    }

    private void _drawShootingStars(Canvas canvas) {
        // See if a new star should be started: a 1/multiple chance
        if (shootingStar == null && (System.currentTimeMillis() % shootingStarsModule) == 0L) {
            if (shootingStarPaint == null) {
                shootingStarPaint = new Paint();
                shootingStarPaint.setColor(Color.WHITE);
                shootingStarPaint.setStyle(Style.FILL);
            }
            if (shootingStarImage == null) {
                shootingStarImage = resources.getBitmap("shootingstar", 0, 0);
            }
            // Horizontal speed is -10 to 10 and vertical speed is 5 to 15, so a shooting star
            // always moves downward.
            int xSpeed = random.nextInt(21) - 10;
            int ySpeed = random.nextInt(11) + 5;

            // A star moving right or straight down starts in the left third, and one moving left
            // starts in the right third, so it crosses the screen; with a 480 px width and xSpeed
            // -3, xPos is 320 to 479. The start height is in the top third.
            int xPos = random.nextInt(resources.getViewportWidth() / 3);
            if (xSpeed < 0) {
                xPos += resources.getViewportWidth() * 2 / 3;
            }
            int yPos = random.nextInt(resources.getViewportHeight() / 3);
            shootingStar = new ShootingStar(xPos, yPos, xSpeed, ySpeed, shootingStarImage, shootingStarPaint);
        }
        if (shootingStar != null) {
            if (shootingStar.isDied()) {
                shootingStar = null;
            } else {
                shootingStar.draw(canvas);
            }
        }
    }

    /**
     * Shown when the device is in landscape and landscape support is off: a dark screen with a
     * centered notice.
     */
    private void _drawDisabledTheme(Canvas canvas) {
        canvas.drawColor(0xFF202020);
        String msg = resources.getString(R.string.msg_landscapeDisabledMode);
        _drawMessage(canvas, msg, 2, resources.getViewportHeight() / 2 - 30, resources.getViewportWidth() - 2, resources.getViewportHeight() / 2 + 30, 0xFF404040, 0xFFFFFFFF);
    }

    /**
     * The Rain object is built on first use with the viewport size and gets the storm flag and the
     * current lightning on every frame.
     */
    private void _drawRain(Canvas canvas) {
        if (rain == null) {
            rain = new Rain(resources.getViewportWidth(), resources.getViewportHeight(), 400);
        }
        if (rain != null) {
            rain.draw(canvas, isStorm, lightning);
        }
    }

    /**
     * The Snow object is built on first use from the snowflake bitmap and the viewport size.
     */
    private void _drawSnow(Canvas canvas) {
        if (snow == null) {
            snow = new Snow(resources.getBitmap("snowflake", 0, 0), resources.getViewportWidth(), resources.getViewportHeight(), 200);
        }
        if (snow != null) {
            snow.draw(canvas);
        }
    }

    /**
     * The torch screen is plain white with a notice in the top third; a touch in that band turns
     * the torch off.
     */
    private void _drawTorch(Canvas canvas) {
        canvas.drawColor(0xFFFFFFFF);
        String msg = resources.getString(R.string.msg_torchMode);
        _drawMessage(canvas, msg, 2, 40, resources.getViewportWidth() - 2, resources.getViewportHeight() / 3, 0xFFBBBBBB, 0xFF808080);
    }

    /**
     * Fills a rounded box from (x0, y0) to (xf, yf), then word-wraps each line of msg to the box
     * width minus 10 px and draws the lines centered, starting 30 px below the top.
     * StringTokenizer skips empty lines, and the text is not clipped to yf. A null msg draws
     * nothing.
     */
    private void _drawMessage(Canvas canvas, String msg, int x0, int y0, int xf, int yf, int bgColor, int txtColor) {
        if (msg != null) {
            if (msgBgPaint == null) {
                msgBgPaint = new Paint();
                msgBgPaint.setStyle(Style.FILL);
                msgBgPaint.setAntiAlias(true);
            }
            msgBgPaint.setColor(bgColor);
            canvas.drawRoundRect(new RectF(x0, y0, xf, yf), 7, 7, msgBgPaint);

            // The text paint is built once, at 28 px per 480 px of the smaller viewport side;
            // resourcesChanged clears it so it is rebuilt for a new size.
            if (msgTxtPaint == null) {
                msgTxtPaint = new Paint();
                msgTxtPaint.setStyle(Style.FILL_AND_STROKE);
                msgTxtPaint.setAntiAlias(true);
                msgTxtPaint.setTextSize((Math.min(resources.getViewportHeight(), resources.getViewportWidth()) * 28) / 480);
                msgTxtPaint.setFakeBoldText(true);
                msgVerticalSpacing = msgTxtPaint.getFontSpacing();
            }
            msgTxtPaint.setColor(txtColor);
            int y = y0 + 30;
            StringTokenizer st = new StringTokenizer(msg, "\n\r", false);
            while (st.hasMoreTokens()) {
                String remainingText = st.nextToken();
                while (remainingText.length() > 0) {
                    // breakText counts how many characters fit; when the rest of the line does not
                    // fit, the break moves back to the last space.
                    int lineChars = msgTxtPaint.breakText(remainingText, true, xf - x0 - 10, null);
                    if (lineChars < remainingText.length()) {
                        lineChars = _findLineBreakPos(remainingText, lineChars);
                    }
                    String text2draw = remainingText.substring(0, lineChars);
                    // Centering: for x0 = 2, xf = 478 and a 200 px line, x = 4 + (476 - 4 - 200) /
                    // 2 = 140.
                    canvas.drawText(text2draw, 4 + (xf - x0 - 4 - msgTxtPaint.measureText(text2draw)) / 2, y, msgTxtPaint);
                    y += msgVerticalSpacing;
                    remainingText = remainingText.substring(lineChars);
                }
            }
        }
    }

    /**
     * Walks back from initialBreakPos - 1 to the nearest space and returns that space's index, so
     * the line ends before the space and the remainder starts with it. For "hello world foo" with
     * 13 characters fitting, the space at index 11 gives the line "hello world" and the rest "
     * foo". When there is no space, or it is at index 0 or 1, the text is cut hard at
     * initialBreakPos.
     */
    private int _findLineBreakPos(String s, int initialBreakPos) {
        boolean found = false;
        int breakPos = initialBreakPos - 1;
        while (!found && breakPos >= 0) {
            if (s.charAt(breakPos) == ' ') {
                found = true;
            }
            breakPos--;
        }
        if (breakPos <= 0) {
            breakPos = initialBreakPos;
        } else {
            breakPos++;
        }
        return breakPos;
    }

    /**
     * Copies a viewport-sized window of the sky bitmap, starting at -xPixelOffset × 0.3 (an offset
     * of -200 starts it at x = 60), then draws the stars with the same parallax factor.
     */
    private void _drawBackgroundSky(Canvas canvas, boolean drawTwinkingStars) {
        if (sky == null) {
            sky = resources.getBitmap("sky", 2, 0);
        }
        if (viewportRect == null) {
            viewportRect = new Rect(0, 0, resources.getViewportWidth(), resources.getViewportHeight());
        }
        int left = (int) (-xPixelOffset * bgOffsetFactor);
        Rect skyClip = new Rect(left, 0, left + resources.getViewportWidth(), resources.getViewportHeight());
        canvas.drawBitmap(sky, skyClip, viewportRect, bitmapPaint);
        if (drawTwinkingStars) {
            if (stars == null) {
                stars = _createStars();
            }
            int viewWidth = resources.getViewportWidth();
            for (int i = 0; i < stars.length; i++) {
                Star star = stars[i];
                if (star != null) {
                    star.draw(canvas, xPixelOffset, stepSizePx, viewWidth, starPaint, bgOffsetFactor);
                }
            }
        }
    }

    /**
     * Prepares six star images (stara and starb at 100%, 70% and 50%) and places 15 stars at fixed
     * pixel positions. A viewport taller than 700 px uses the spread-out layout, anything else the
     * compact one; the last two arguments of each star are passed on to PictureStar.
     */
    private Star[] _createStars() {
        if (starPictures == null) {
            starPictures = new Bitmap[6];
            starPictures[0] = resources.getBitmap("stara", 0, 0);
            starPictures[1] = Bitmap.createScaledBitmap(starPictures[0], (int) (starPictures[0].getWidth() * 0.7), (int) (starPictures[0].getHeight() * 0.7), true);
            starPictures[2] = Bitmap.createScaledBitmap(starPictures[0], (int) (starPictures[0].getWidth() * 0.5), (int) (starPictures[0].getHeight() * 0.5), true);
            starPictures[3] = resources.getBitmap("starb", 0, 0);
            starPictures[4] = Bitmap.createScaledBitmap(starPictures[3], (int) (starPictures[3].getWidth() * 0.7), (int) (starPictures[3].getHeight() * 0.7), true);
            starPictures[5] = Bitmap.createScaledBitmap(starPictures[3], (int) (starPictures[3].getWidth() * 0.5), (int) (starPictures[3].getHeight() * 0.5), true);
        }

        int totalH = resources.getViewportHeight();
        Star[] starArray = new Star[15];
        int slot = 0;
        if (totalH > 700) {
            starArray[slot++] = _createStar(30, 60, 8, 40, starPictures[2]);
            starArray[slot++] = _createStar(40, 350, 10, 80, starPictures[1]);
            starArray[slot++] = _createStar(120, 150, 12, 60, starPictures[0]);
            starArray[slot++] = _createStar(180, 80, 8, 90, starPictures[5]);
            starArray[slot++] = _createStar(194, 390, 10, 99, starPictures[4]);
            starArray[slot++] = _createStar(700, 110, 12, 40, starPictures[3]);
            starArray[slot++] = _createStar(710, 420, 8, 60, starPictures[2]);
            starArray[slot++] = _createStar(810, 240, 10, 80, starPictures[1]);
            starArray[slot++] = _createStar(900, 75, 8, 40, starPictures[5]);
            starArray[slot++] = _createStar(820, 500, 12, 65, starPictures[0]);
            starArray[slot++] = _createStar(268, 439, 12, 40, starPictures[3]);
            starArray[slot++] = _createStar(580, 517, 8, 60, starPictures[2]);
            starArray[slot++] = _createStar(407, 513, 10, 80, starPictures[4]);
            starArray[slot++] = _createStar(55, 529, 8, 40, starPictures[5]);
            starArray[slot++] = _createStar(612, 22, 10, 65, starPictures[1]);
        } else {
            starArray[slot++] = _createStar(27, 25, 8, 40, starPictures[2]);
            starArray[slot++] = _createStar(16, 147, 10, 80, starPictures[4]);
            starArray[slot++] = _createStar(60, 97, 12, 60, starPictures[0]);
            starArray[slot++] = _createStar(95, 61, 8, 90, starPictures[5]);
            starArray[slot++] = _createStar(86, 161, 10, 99, starPictures[1]);
            starArray[slot++] = _createStar(149, 31, 12, 40, starPictures[3]);
            starArray[slot++] = _createStar(144, 130, 8, 60, starPictures[2]);
            starArray[slot++] = _createStar(211, 177, 10, 80, starPictures[4]);
            starArray[slot++] = _createStar(283, 196, 8, 40, starPictures[5]);
            starArray[slot++] = _createStar(346, 33, 12, 65, starPictures[0]);
            starArray[slot++] = _createStar(352, 157, 12, 40, starPictures[3]);
            starArray[slot++] = _createStar(393, 60, 8, 60, starPictures[2]);
            starArray[slot++] = _createStar(381, 124, 10, 80, starPictures[1]);
            starArray[slot++] = _createStar(456, 95, 8, 40, starPictures[5]);
            starArray[slot++] = _createStar(432, 166, 10, 65, starPictures[4]);
        }
        return starArray;
    }

    /**
     * Every star is a PictureStar, built from a position, a size value, a starting state and a
     * picture.
     */
    private Star _createStar(int x, int y, int r, int initialState, Bitmap picture) {
        return new PictureStar(x, y, r, initialState, picture);
    }

    /**
     * Draws the moon 30 px from the top, centered and shifted by (xPixelOffset + stepSizePx) ×
     * 0.3. With a 480 px viewport, a 100 px moon and a shifted offset of -60, x = 240 - 50 - 60 =
     * 130. It then draws the clock if enabled.
     */
    private void _drawMoon(Canvas canvas) {
        int modifiedXOffset = (int) ((xPixelOffset + stepSizePx) * bgOffsetFactor);
        float x;
        // The clock goes a third of the way down by default; when a moon is shown and the clock is
        // not built yet, it goes at the moon's vertical center. The clock keeps that position
        // until it is cleared.
        int clockY = resources.getViewportHeight() / 3;
        // With the moon off, every moon bitmap is released, but the clock below still draws.
        if (MOONSTYLE_OFF.equals(moonStyle)) {
            _ensureMoonPicture(false, false, false, false, false, false, false, false);
        } else if (MOONSTYLE_PHASES.equals(moonStyle)) {
            // Recalculate the moon phase once every 60 frames
            if (moonTickCounter == 0) {
                currentMoonPhase = MoonPhaseCalculator.calculateCurrentMoonPhaseSegment();
            }
            moonTickCounter++;
            moonTickCounter = moonTickCounter % 60;

            // Only the bitmap for the current phase is kept loaded; the one for the previous phase
            // is released when the phase changes.
            _ensureMoonPicture(currentMoonPhase == MoonPhaseCalculator.MOON_NEW_0, currentMoonPhase == MoonPhaseCalculator.MOON_INC_33,
                    currentMoonPhase == MoonPhaseCalculator.MOON_INC_50, currentMoonPhase == MoonPhaseCalculator.MOON_INC_66,
                    currentMoonPhase == MoonPhaseCalculator.MOON_FULL_100, currentMoonPhase == MoonPhaseCalculator.MOON_DEC_66,
                    currentMoonPhase == MoonPhaseCalculator.MOON_DEC_50, currentMoonPhase == MoonPhaseCalculator.MOON_DEC_33);

            Bitmap currentMoon = null;
            switch (currentMoonPhase) {
                case MoonPhaseCalculator.MOON_NEW_0:
                    currentMoon = moon_new;
                    break;
                case MoonPhaseCalculator.MOON_INC_33:
                    currentMoon = moon_inc33;
                    break;
                case MoonPhaseCalculator.MOON_INC_50:
                    currentMoon = moon_inc50;
                    break;
                case MoonPhaseCalculator.MOON_INC_66:
                    currentMoon = moon_inc66;
                    break;
                case MoonPhaseCalculator.MOON_FULL_100:
                    currentMoon = moon_full;
                    break;
                case MoonPhaseCalculator.MOON_DEC_66:
                    currentMoon = moon_dec66;
                    break;
                case MoonPhaseCalculator.MOON_DEC_50:
                    currentMoon = moon_dec50;
                    break;
                case MoonPhaseCalculator.MOON_DEC_33:
                    currentMoon = moon_dec33;
                    break;
            }
            // A phase value outside the eight cases leaves no moon to draw.
            if (currentMoon != null) {
                int mw = currentMoon.getWidth();
                x = resources.getViewportWidth() / 2 - mw / 2 + modifiedXOffset;
                canvas.drawBitmap(currentMoon, x, 30, bitmapPaint);
                if (enableClock && clock == null) {
                    clockY = (currentMoon.getHeight() / 2) + 30;
                }
            }
        } else {
            // MOONSTYLE_FULL and any unknown style show the full moon.
            _ensureMoonPicture(false, false, false, false, true, false, false, false);
            if (moon_full != null) {
                int mw = moon_full.getWidth();
                x = resources.getViewportWidth() / 2 - mw / 2 + modifiedXOffset;
                canvas.drawBitmap(moon_full, x, 30, bitmapPaint);
                if (enableClock && clock == null) {
                    clockY = (moon_full.getHeight() / 2) + 30;
                }
            }
        }
        if (enableClock) {
            if (clock == null) {
                int cx = resources.getViewportWidth() / 2;
                clock = new Clock(resources, cx, clockY);
            }
            clock.draw(canvas, stepSizePx, modifiedXOffset);
        }
    }

    /**
     * Runs on every moon draw: each of the eight bitmaps is loaded if wanted and missing, and set
     * to null if loaded but not wanted, so at most the requested phases stay in memory.
     */
    private void _ensureMoonPicture(boolean mnew, boolean minc33, boolean minc50, boolean minc66, boolean mfull, boolean mdec66, boolean mdec50, boolean mdec33) {        
        if (moon_full == null) {
            if (mfull) {
                moon_full = resources.getBitmap("moon", 0, 0);
            }
        } else if (!mfull) {
            moon_full = null;
        }

        if (moon_dec33 == null) {
            if (mdec33) {
                moon_dec33 = resources.getBitmap("moon_dec33", 0, 0);
            }
        } else if (!mdec33) {
            moon_dec33 = null;
        }
        if (moon_dec66 == null) {
            if (mdec66) {
                moon_dec66 = resources.getBitmap("moon_dec66", 0, 0);
            }
        } else if (!mdec66) {
            moon_dec66 = null;
        }
        if (moon_new == null) {
            if (mnew) {
                moon_new = resources.getBitmap("moon_new", 0, 0);
            }
        } else if (!mnew) {
            moon_new = null;
        }
        if (moon_inc33 == null) {
            if (minc33) {
                moon_inc33 = resources.getBitmap("moon_inc33", 0, 0);
            }
        } else if (!minc33) {
            moon_inc33 = null;
        }
        if (moon_inc66 == null) {
            if (minc66) {
                moon_inc66 = resources.getBitmap("moon_inc66", 0, 0);
            }
        } else if (!minc66) {
            moon_inc66 = null;
        }
        if (moon_inc50 == null) {
            if (minc50) {
                moon_inc50 = resources.getBitmap("moon_inc50", 0, 0);
            }
        } else if (!minc50) {
            moon_inc50 = null;
        }
        if (moon_dec50 == null) {
            if (mdec50) {
                moon_dec50 = resources.getBitmap("moon_dec50", 0, 0);
            }
        } else if (!mdec50) {
            moon_dec50 = null;
        }
    }

    /**
     * Scrolls the cloud bitmap one pixel every second frame, wrapping at its width, and offsets it
     * by the wallpaper scroll. When the viewport window runs past the right edge, it is drawn in
     * two pieces. For example, with a 1000 px bitmap, a 480 px viewport and offset 700, the
     * columns 700 to 1000 fill screen x 0 to 300, and the columns 0 to 180 fill x 300 to 480.
     */
    private void _drawClouds(Canvas canvas) {
        if (clouds == null) {
            clouds = resources.getBitmap("clouds", 0, 0);
        }
        if (clouds != null) {
            // draws partial copies of the clouds bitmap...
            int wc = clouds.getWidth();
            int hc = clouds.getHeight();
            int wv = resources.getViewportWidth();

            // Keep the frame counter bounded.
            cloudsFrame++;
            if (cloudsFrame > 10000) {
                cloudsFrame = 0;
            }
            // Moving only on even frames halves the drift speed.
            if ((cloudsFrame % 2) == 0) {
                cloudsOffset++;
                if (cloudsOffset > wc) {
                    cloudsOffset = 0;
                }
            }
            int fixedCloudsOffset = cloudsOffset - xPixelOffset;
            if (fixedCloudsOffset > wc) {
                fixedCloudsOffset -= wc;
            }
            if (fixedCloudsOffset + wv > wc) {
                Rect clipL = new Rect(fixedCloudsOffset, 0, wc, hc);
                Rect clipR = new Rect(0, 0, fixedCloudsOffset + wv - wc, hc);
                canvas.drawBitmap(clouds, clipL, new Rect(0, 0, clipL.width(), hc), bitmapPaint);
                canvas.drawBitmap(clouds, clipR, new Rect(clipL.width(), 0, wv, hc), bitmapPaint);
            } else {
                Rect clip = new Rect(fixedCloudsOffset, 0, fixedCloudsOffset + wv, hc);
                canvas.drawBitmap(clouds, clip, new Rect(0, 0, wv, hc), bitmapPaint);
            }
        }
    }

    /**
     * Draws each live walking object and removes dead ones through the iterator; null entries are
     * skipped.
     */
    private void _drawWalkingObjects(Canvas canvas) {
        if (wobjects != null) {
            Iterator<WalkingObject> iter = wobjects.iterator();
            int viewWidth = resources.getViewportWidth();
            while (iter.hasNext()) {
                WalkingObject wo = iter.next();
                if (wo != null) {
                    if (wo.isDied()) {
                        iter.remove();
                    } else {
                        wo.draw(canvas, xPixelOffset, stepSizePx, viewWidth, bitmapPaint);
                    }
                }
            }
        }
    }

    /**
     * Maps a style string to a foreground, or to null for "off" and unknown styles. Snowy weather
     * switches the pine, cemetery, spooky-forest and wolf bitmaps to snow versions; the cherry
     * trees have none. Dynamic styles get a third size of 42 px per 480 px of width (63 px at
     * 720), and wolf styles get wolfOffset.
     */
    public Foreground createForeground(String foregroundStyle, boolean isSnowing) {
        Foreground result = null;
        if (FOREGROUND_PINETREES_DYNAMIC.equals(foregroundStyle)) {
            result = new DynamicFullWidthForeground(resources.getBitmap((isSnowing ? "snowforest" : "forest"), 2, MIN_FOREST_HEIGHT), resources.getViewportWidth(),
                    42 * resources.getViewportWidth() / 480);
        } else if (FOREGROUND_PINETREES_STATIC.equals(foregroundStyle)) {
            result = new StaticFullWidthForeground(resources.getBitmap((isSnowing ? "snowforest" : "forest"), 2, MIN_FOREST_HEIGHT), resources.getViewportWidth());
        } else if (FOREGROUND_CEMENTERY.equals(foregroundStyle)) {
            result = new StaticFullWidthForeground(resources.getBitmap((isSnowing ? "snowcementery" : "cementery"), 0, MIN_FOREST_HEIGHT), resources.getViewportWidth());
        } else if (FOREGROUND_CHERRYTREES_DYNAMIC.equals(foregroundStyle)) {
            result = new DynamicFullWidthForeground(resources.getBitmap("cherryforest", 2, MIN_FOREST_HEIGHT), resources.getViewportWidth(),
                    42 * resources.getViewportWidth() / 480);
        } else if (FOREGROUND_CHERRYTREES_STATIC.equals(foregroundStyle)) {
            result = new StaticFullWidthForeground(resources.getBitmap("cherryforest", 2, MIN_FOREST_HEIGHT), resources.getViewportWidth());
        } else if (FOREGROUND_SPOOKYFOREST.equals(foregroundStyle)) {
            result = new StaticFullWidthForeground(resources.getBitmap((isSnowing ? "snowspookyforest" : "spookyforest"), 2, MIN_FOREST_HEIGHT), resources.getViewportWidth());
        } else if (FOREGROUND_WOLF_DYNAMIC.equals(foregroundStyle)) {
            result = new DynamicClipForeground(resources.getBitmap((isSnowing ? "snowwolf" : "wolf"), 0, MIN_FOREST_HEIGHT), resources.getViewportWidth(), 42 * resources.getViewportWidth() / 480, wolfOffset);
        } else if (FOREGROUND_WOLF_STATIC.equals(foregroundStyle)) {
            result = new StaticClipForeground(resources.getBitmap((isSnowing ? "snowwolf" : "wolf"), 0, MIN_FOREST_HEIGHT), resources.getViewportWidth(), wolfOffset);
        }
        return result;
    }

    /**
     * Drops every cached bitmap and layer object that depends on the viewport, so the next draw
     * rebuilds each one at the new size; synchronized with draw so no frame sees a half-cleared
     * state.
     */
    @Override
    public synchronized void resourcesChanged() {
        stars = null;
        starPictures = null;
        moon_full = null;
        clock = null;
        clouds = null;
        woImages = null;
        sky = null;
        viewportRect = null;
        foreground = null;
        foregroundDirty = true;
        rain = null;
        snow = null;
        msgTxtPaint = null;
        shootingStarImage = null;
        lightningImages = null;
        lightning = null;
        bats = null;
        batImagesMatrix = null;
        fireflies = null;
        aurora = null;
        aurora2 = null;
    }

    /**
     * Only ACTION_DOWN is handled. A touch that exits a light mode is used up; any other touch is
     * timed against the previous one. With the normal 180 ms window, touches at 0, 150 and 300 ms
     * give counts 1, 2 and 3, which toggle the torch and then the flash. Each further quick touch
     * toggles the flash again.
     */
    @Override
    public void processTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean counsumed = processTouchToDisableLightModes(event.getX(), event.getY());
            if (!counsumed) {
                long t = System.currentTimeMillis();
                if (t - lastTouchUpTime < MIN_WAIT_FOR_MULTICLICK) { // Too close to the previous touch, ignore.
                    lastTouchUpTime = t;
                } else if (t - lastTouchUpTime < maxWaitForMultiClick) { // Did we double-click?
                    clicksOnARow++;
                    lastTouchUpTime = t;
                    processMultiClick(clicksOnARow); // Ok, process double click event
                } else {
                    // A touch after the window closes starts a new run counted as the first touch.
                    clicksOnARow = 1;
                    lastTouchUpTime = t;
                }
            }
        }
    }

    /**
     * A touch in the top third turns the torch off, and a touch in the bottom third turns the
     * flash off, including the hardware flash light.
     */
    private boolean processTouchToDisableLightModes(float x, float y) {
        boolean consumed = false;
        if (torchMode && y <= resources.getViewportHeight() / 3) {
            torchMode = false;
            consumed = true;
        }
        if (flashMode && y >= resources.getViewportHeight() - resources.getViewportHeight() / 3) {
            flashMode = false;
            FlashLightUtils.getInstance().setFlashLight(flashMode);
            consumed = true;
        }
        return consumed;
    }

    /**
     * A double tap toggles the torch, or forces it off without permission. Three or more taps
     * toggle the flash the same way, and the hardware is only called when the mode really changes.
     */
    private void processMultiClick(int clickCount) {
        if (clickCount == 2) {
            if (torchModePermission) {
                torchMode = !torchMode;
            } else {
                torchMode = false;
            }
        } else if (clickCount > 2) {
            boolean oldFlashMode = flashMode;
            if (flashModePermission) {
                flashMode = !flashMode;
            } else {
                flashMode = false;
            }
            if (flashMode != oldFlashMode) { // Only switch the flash light when the mode actually changed.
                FlashLightUtils.getInstance().setFlashLight(flashMode);
            }
        }
    }

    /**
     * The tap position is ignored; at most 6 walking objects exist at once, and queued bats do not
     * count toward that limit.
     */
    @Override
    public void processTapOnHomeFreeSpace(int x, int y) {
        if (wobjects == null) {
            wobjects = new LinkedList<WalkingObject>();
        }
        if (wobjects.size() < MAX_SIMULTANEOUS_WOBJECTS) {
            _createRandomWO();
        }
    }

    /**
     * Builds the frame sets for the enabled kinds once, repeating frames to shape each animation
     * (witch 1,2,3,2; bike frames shown twice each; android ten frames ending on a pause at frame
     * 1). It then draws one slot. For example, with 3 kinds enabled and bats available, nextInt(4)
     * returning 3 queues 10 bats. If no kind is enabled and bats are unavailable, the range is 0
     * and nothing happens.
     */
    private void _createRandomWO() {
        if (woImages == null) {
            woImages = new ArrayList<Bitmap[]>(5);
            if (prefs.getBoolean(KEY_WO_WITCH, true)) {
                Bitmap[] images = new Bitmap[4];
                images[0] = resources.getBitmap("witch1", 0, 0);
                images[1] = resources.getBitmap("witch2", 0, 0);
                images[2] = resources.getBitmap("witch3", 0, 0);
                images[3] = images[1];
                woImages.add(images);
            }
            if (prefs.getBoolean(KEY_WO_UFO, true)) {
                Bitmap[] images = { resources.getBitmap("ufo1", 0, 0), resources.getBitmap("ufo2", 0, 0), resources.getBitmap("ufo3", 0, 0), resources.getBitmap("ufo4", 0, 0) };
                woImages.add(images);
            }
            if (prefs.getBoolean(KEY_WO_BIKE, true)) {
                Bitmap[] images = new Bitmap[4];
                images[0] = resources.getBitmap("bike1", 0, 0);
                images[1] = images[0];
                images[2] = resources.getBitmap("bike2", 0, 0);
                images[3] = images[2];
                woImages.add(images);
            }
            if (prefs.getBoolean(KEY_WO_ANDRO, true)) {
                Bitmap[] images = new Bitmap[10];
                images[0] = resources.getBitmap("android1", 0, 0);
                images[1] = resources.getBitmap("android2", 0, 0);
                images[2] = resources.getBitmap("android3", 0, 0);
                images[3] = resources.getBitmap("android4", 0, 0);
                images[4] = images[2];
                images[5] = images[1];
                images[6] = images[1];
                images[7] = images[0];
                images[8] = images[0];
                images[9] = images[0];
                woImages.add(images);
            }
            if (prefs.getBoolean(KEY_WO_SANTA, true)) {
                Bitmap[] images = { resources.getBitmap("santa1", 0, 0), resources.getBitmap("santa2", 0, 0), resources.getBitmap("santa3", 0, 0), resources.getBitmap("santa4", 0, 0) };
                woImages.add(images);
            }
        }
        // The extra slot past the image sets stands for a flock of bats
        int woRange = (woImages == null ? 0 : woImages.size()) + (batsEnabled && (isCloudy || isCloudless) ? 1 : 0);
        if (woRange > 0) {
            int woIndex = random.nextInt(woRange);
            if (woIndex == woImages.size()) {
                remainingBats += 10;
            } else {
                if (woImages != null && woImages.size() > 0) {
                    double rnd = Math.random();
                    int movType = random.nextInt(WalkingObject.COUNT_MOVEMENT_TYPES);
                    // Speed is between 2 and 6, and the movement type is picked uniformly from the
                    // count WalkingObject reports.
                    WalkingObject wo = new AnimatedWalkingObject(woImages.get(woIndex), (float) rnd * 4 + 2, movType, resources.getTotalWPWidth(), resources.getViewportHeight());
                    wobjects.add(wo);
                }
            }
        }
    }

    /**
     * Only stores the values; the next draw applies them to every scrolling layer.
     */
    @Override
    public void setXPixelOffset(int xPixelOffset, int stepSizePx) {
        this.xPixelOffset = xPixelOffset;
        this.stepSizePx = stepSizePx;
    }

    /**
     * Every change reloads all settings, which also restarts the weather timer and, in random
     * mode, picks a new weather. Walking-object switches drop the cached frame sets, and changes
     * to the moon style or clock drop the clock so its position is worked out again.
     */
    @Override
    public void preferencesChanged(SharedPreferences prefs, String key) {
        _loadPreferences(prefs);
        if (key != null && key.startsWith(KEY_WO_PREFIX)) {
            woImages = null;
        }
        if (KEY_MOONSTYLE.equals(key) || KEY_CLOCK.equals(key)) {
            clock = null;
        }
    }

    /**
     * Counts frames between weather checks in draw, from 0 to 150.
     */
    private int weatherCheckCount;
    private Paint shootingStarPaint;
    /**
     * Counts frames from 0 to 59 in phases mode; the moon phase is recomputed whenever it is 0.
     */
    private int moonTickCounter;

    /**
     * Applies a live-weather result. A null result shows a generic error, and a reported error is
     * shown as is. Otherwise a returned weather replaces the current one through refreshWeather,
     * and the two current-condition texts are wrapped for display when that option is on. The old
     * texts are always cleared first.
     */
    public void onLiveWeatherUpdate(CurrentWeather result) {
        liveWeatherTexts = null;
        if (result == null) {
            errorMessage = resources.getString(R.string.lw_error_cc_generic);
        } else {
            String error = result.getError();
            if (error != null) {
                errorMessage = error;
            } else {
                String newWeather = result.getLwWeather();
                if (newWeather != null) {
                    errorMessage = null;
                    weather = newWeather;
                    refreshWeather();
                }

                if (showCurrentConditions) {
                    _ensureCCTextPaint();
                    liveWeatherTexts = formatTexts(result.getCurrentConditionsText1() + "\n" + result.getCurrentConditionsText2(), ccTxtPaint, 0, 0);
                }
            }
        }
    }

    /**
     * Word-wraps s like _drawMessage and records each line with its measured width. A bound of 0
     * means a 10 px margin, so a 480 px viewport wraps at 460 px. When not even one character
     * fits, the rest of the line is dropped, which keeps the loop from repeating forever.
     */
    private MeassuredText[] formatTexts(String s, Paint paint, int xf, int x0) {
        if (x0 == 0) {
            x0 = 10;
        }
        if (xf == 0) {
            xf = resources.getViewportWidth() - 10;
        }
        ArrayList<MeassuredText> list = new ArrayList<MeassuredText>(6);
        StringTokenizer st = new StringTokenizer(s, "\n\r", false);
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            while (token.length() > 0) {
                int lineChars = paint.breakText(token, true, xf - x0, null);
                if (lineChars > 0) {
                    if (lineChars < token.length()) {
                        lineChars = _findLineBreakPos(token, lineChars);
                    }
                    String text2draw = token.substring(0, lineChars);
                    list.add(new MeassuredText(text2draw, paint.measureText(text2draw)));
                    token = token.substring(lineChars);
                } else {
                    token = "";
                }
            }
        }

        return list.toArray(new MeassuredText[list.size()]);
    }
    
    
    /**
     * Exposes the same SharedPreferences instance passed to the constructor.
     */
    public SharedPreferences getPrefs() {
        return prefs;
    }
}
