/*
 * Shows the settings screen and ties each of its controls to a stored preference. onCreate applies
 * the theme, inflates activity_setting and calls initViews. initViews reads AppPreferences.prefs
 * to set each control's checked state, spinner position or text, and only then attaches the shared
 * listener objects that handle later changes. Views come from getter properties that call
 * findViewById on every access, so they resolve to null before setContentView or when an id is
 * missing, and the safe calls then skip them. Some sections are shown or hidden from stored flags
 * during initViews, and onResume hands the two ad containers to the inherited hideLayouts each
 * time the screen returns.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter

import app.core.AppUtils
import app.core.FocusScaleListener
import app.core.RadioFocusListener
import app.core.ThemeHelper
import app.db.AppPreferences
import app.listeners.BaseActivity
import app.listeners.DataSettingToggleListener
import app.listeners.ExternalEpgListener
import app.listeners.GeneralSettingToggleListener
import app.listeners.LiveFormatListener
import app.listeners.MovieViewModeListener
import app.listeners.PlaybackSettingToggleListener
import app.listeners.PreferenceToggleListener
import app.listeners.RadioCheckListener
import app.listeners.SettingClickListener
import app.listeners.SettingSpinnerListener
import app.listeners.SettingSwitchListener
import app.listeners.SettingsRadioListener

import com.velbevel.vultureplay.R

import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Builds no state of its own beyond focusScale. Every setting is read from and handed to
 * AppPreferences and the listener objects, so the screen can be recreated at any time and still
 * show the stored values.
 */
class SettingActivity : BaseActivity() {

    /**
     * Scale factor passed to each RadioFocusListener made in initViews. It is read when each
     * listener is built, so changing it after initViews does not affect listeners that already
     * exist.
     */
    var focusScale = 1.05f

    // Views of activity_setting, looked up by id (this class used the synthetic properties).
    private val ivBack: ImageView? get() = findViewById(R.id.ivBack)
    /**
     * Each getter below runs a fresh findViewById on every access rather than caching the view.
     * Repeated reads therefore cost a lookup each, and they return null until setContentView has
     * run.
     */
    private val tv_title: TextView? get() = findViewById(R.id.tv_title)
    private val checkbox_live_cat: CheckBox? get() = findViewById(R.id.checkbox_live_cat)
    private val checkbox_movie_cat: CheckBox? get() = findViewById(R.id.checkbox_movie_cat)
    private val checkbox_series_cat: CheckBox? get() = findViewById(R.id.checkbox_series_cat)
    private val checkbox_channel_last_play: CheckBox? get() = findViewById(R.id.checkbox_channel_last_play)
    private val checkbox_hide_all_live_cat: CheckBox? get() = findViewById(R.id.checkbox_hide_all_live_cat)
    private val checkbox_hide_all_movie_cat: CheckBox? get() = findViewById(R.id.checkbox_hide_all_movie_cat)
    private val checkbox_hide_all_Series_cat: CheckBox? get() = findViewById(R.id.checkbox_hide_all_Series_cat)
    private val checkbox_hide_live_tv: CheckBox? get() = findViewById(R.id.checkbox_hide_live_tv)
    private val checkboxHideUnCategoryLive: CheckBox? get() = findViewById(R.id.checkboxHideUnCategoryLive)
    private val checkboxHideUnCategoryMovies: CheckBox? get() = findViewById(R.id.checkboxHideUnCategoryMovies)
    private val checkboxHideUnCategorySeries: CheckBox? get() = findViewById(R.id.checkboxHideUnCategorySeries)
    private val checkboxRecentWatchLive: CheckBox? get() = findViewById(R.id.checkboxRecentWatchLive)
    private val checkboxRecentWatchMovie: CheckBox? get() = findViewById(R.id.checkboxRecentWatchMovie)
    private val checkboxRecentWatchSeries: CheckBox? get() = findViewById(R.id.checkboxRecentWatchSeries)
    private val checkboxFavLive: CheckBox? get() = findViewById(R.id.checkboxFavLive)
    private val checkboxFavMovie: CheckBox? get() = findViewById(R.id.checkboxFavMovie)
    private val checkboxFavSeries: CheckBox? get() = findViewById(R.id.checkboxFavSeries)
    private val checkboxHideLiveName: CheckBox? get() = findViewById(R.id.checkboxHideLiveName)
    private val checkboxHideMovieName: CheckBox? get() = findViewById(R.id.checkboxHideMovieName)
    private val checkboxHideSeriesName: CheckBox? get() = findViewById(R.id.checkboxHideSeriesName)
    private val checkboxHideCounts: CheckBox? get() = findViewById(R.id.checkboxHideCounts)
    private val checkbox_openSL: CheckBox? get() = findViewById(R.id.checkbox_openSL)
    private val checkbox_openGL: CheckBox? get() = findViewById(R.id.checkbox_openGL)
    private val checkbox_subtitle: CheckBox? get() = findViewById(R.id.checkbox_subtitle)
    private val checkbox_auto_boot: CheckBox? get() = findViewById(R.id.checkbox_auto_boot)
    private val checkbox_auto_play: CheckBox? get() = findViewById(R.id.checkbox_auto_play)
    private val checkbox_parental: CheckBox? get() = findViewById(R.id.checkbox_parental)
    private val checkbox_auto_update: CheckBox? get() = findViewById(R.id.checkbox_auto_update)
    private val checkboxResumeStartOver: CheckBox? get() = findViewById(R.id.checkboxResumeStartOver)
    private val radioGroupTimeFormat: RadioGroup? get() = findViewById(R.id.radioGroupTimeFormat)
    private val radio_12: RadioButton? get() = findViewById(R.id.radio_12)
    private val radio_24: RadioButton? get() = findViewById(R.id.radio_24)
    private val radioGroupDecoder: RadioGroup? get() = findViewById(R.id.radioGroupDecoder)
    private val radio_hardware_decode: RadioButton? get() = findViewById(R.id.radio_hardware_decode)
    private val radio_software_decoder: RadioButton? get() = findViewById(R.id.radio_software_decoder)
    private val llStreamFormat: LinearLayout? get() = findViewById(R.id.llStreamFormat)
    private val radioGroupStreamFormat: RadioGroup? get() = findViewById(R.id.radioGroupStreamFormat)
    private val radio_default_stream: RadioButton? get() = findViewById(R.id.radio_default_stream)
    private val radio_ts: RadioButton? get() = findViewById(R.id.radio_ts)
    private val radio_m3u8: RadioButton? get() = findViewById(R.id.radio_m3u8)
    private val llChromeCastStreamFormat: LinearLayout? get() = findViewById(R.id.llChromeCastStreamFormat)
    private val radioCastGroup: RadioGroup? get() = findViewById(R.id.radioCastGroup)
    private val radio_default_cast: RadioButton? get() = findViewById(R.id.radio_default_cast)
    private val radio_cast_ts: RadioButton? get() = findViewById(R.id.radio_cast_ts)
    private val radio_cast_m3u8: RadioButton? get() = findViewById(R.id.radio_cast_m3u8)
    private val checkboxCastRedirection: CheckBox? get() = findViewById(R.id.checkboxCastRedirection)
    private val epgLayout: LinearLayout? get() = findViewById(R.id.epgLayout)
    private val radioGroupEPG: RadioGroup? get() = findViewById(R.id.radioGroupEPG)
    /**
     * Unlike most of these getters, this one and radio_external and spinner have non-null types.
     * The layout must contain their ids, or the first access fails instead of being skipped by a
     * safe call.
     */
    private val radio_internal: RadioButton get() = findViewById(R.id.radio_internal)
    private val radio_external: RadioButton get() = findViewById(R.id.radio_external)
    private val checkboxEpgEnableHide: CheckBox? get() = findViewById(R.id.checkboxEpgEnableHide)
    private val checkboxEpgProgressBar: CheckBox? get() = findViewById(R.id.checkboxEpgProgressBar)
    private val spinner: Spinner get() = findViewById(R.id.spinner)
    private val textEpgUrl: TextView? get() = findViewById(R.id.textEpgUrl)
    private val llEPGUrl: LinearLayout? get() = findViewById(R.id.llEPGUrl)
    private val editTextEpgUrl: EditText? get() = findViewById(R.id.editTextEpgUrl)
    private val buttonSaveEPG: Button? get() = findViewById(R.id.buttonSaveEPG)
    private val radioLiveDashboard: RadioGroup? get() = findViewById(R.id.radioLiveDashboard)
    private val radioLiveHorizontally: RadioButton? get() = findViewById(R.id.radioLiveHorizontally)
    private val radioLiveVertically: RadioButton? get() = findViewById(R.id.radioLiveVertically)
    private val radioLiveOnlyCat: RadioButton? get() = findViewById(R.id.radioLiveOnlyCat)
    private val radioSeriesDashboard: RadioGroup? get() = findViewById(R.id.radioSeriesDashboard)
    private val radioSeriesHorizontally: RadioButton? get() = findViewById(R.id.radioSeriesHorizontally)
    private val radioSeriesVertically: RadioButton? get() = findViewById(R.id.radioSeriesVertically)
    private val radioSeriesOnlyCat: RadioButton? get() = findViewById(R.id.radioSeriesOnlyCat)
    private val radioMovieDashboard: RadioGroup? get() = findViewById(R.id.radioMovieDashboard)
    private val radioMovieHorizontally: RadioButton? get() = findViewById(R.id.radioMovieHorizontally)
    private val radioMovieVertically: RadioButton? get() = findViewById(R.id.radioMovieVertically)
    private val radioMovieOnlyCat: RadioButton? get() = findViewById(R.id.radioMovieOnlyCat)
    private val constraintLayoutUserAgent: ConstraintLayout? get() = findViewById(R.id.constraintLayoutUserAgent)
    private val editTextUserAgent: EditText? get() = findViewById(R.id.editTextUserAgent)
    private val buttonUserAgentSave: Button? get() = findViewById(R.id.buttonUserAgentSave)
    private val rl_ads: RelativeLayout? get() = findViewById(R.id.rl_ads)
    private val rl_ads2: RelativeLayout? get() = findViewById(R.id.rl_ads2)

    /**
     * Must run after setContentView, because every getter resolves against the inflated layout.
     * For each setting it first restores the stored value and then installs a listener. The order
     * matters because CompoundButton and RadioGroup notify an attached listener when isChecked
     * changes, so setting the value first keeps the restore step from being reported as a user
     * change.
     */
    fun initViews() {

        // The user agent block and the three content-type checkboxes are hidden. The checkboxes
        // are still loaded and wired below, so their stored values stay in step if they are shown
        // again.
        constraintLayoutUserAgent?.visibility = View.GONE
        checkbox_live_cat?.visibility = View.GONE
        checkbox_movie_cat?.visibility = View.GONE
        checkbox_series_cat?.visibility = View.GONE
        // Falls back to the built-in default string both when the key is missing and when prefs
        // itself is null.
        editTextUserAgent?.setText(
            AppPreferences.prefs?.getString("userAgent", "NOVA STREAM") ?: "NOVA STREAM"
        )
        // The same SettingClickListener class serves three buttons, told apart by the second
        // argument: 0 for the back icon, 1 for the user agent save and 2 for the EPG URL save.
        buttonUserAgentSave?.setOnClickListener(SettingClickListener(this, 1))
        // The spinner rows come from the epg_time_shift_array resource. The when block below
        // assumes those rows are 25 offsets in order from -12 to +12, so reordering the array
        // would break the mapping.
        val epgTimeArray = resources.getStringArray(R.array.epg_time_shift_array)
        val epgTimeArrayAdapter: ArrayAdapter<*>?
        epgTimeArrayAdapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, epgTimeArray)
        epgTimeArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1)
        spinner.adapter = epgTimeArrayAdapter

        spinner?.let {
            // The position is the hour offset plus 12. For example, a stored "+3" selects position
            // 15 and "-5" selects 7. Any string outside the listed forms, such as "3" without its
            // sign, or a missing preference, selects position 12, the "0" row.
            val epgTimeShift = AppPreferences.prefs?.getString("epg_time_shift", "0") ?: "0"
            // Spinner entries run from -12 to +12 hours; unknown values select "0"
            val position = when (epgTimeShift) {
                "-12" -> 0
                "-11" -> 1
                "-10" -> 2
                "-9" -> 3
                "-8" -> 4
                "-7" -> 5
                "-6" -> 6
                "-5" -> 7
                "-4" -> 8
                "-3" -> 9
                "-2" -> 10
                "-1" -> 11
                "0" -> 12
                "+1" -> 13
                "+2" -> 14
                "+3" -> 15
                "+4" -> 16
                "+5" -> 17
                "+6" -> 18
                "+7" -> 19
                "+8" -> 20
                "+9" -> 21
                "+10" -> 22
                "+11" -> 23
                "+12" -> 24
                else -> 12
            }
            // The selection is made before SettingSpinnerListener is attached on the next
            // statement.
            spinner.setSelection(position)
        }
        spinner.onItemSelectedListener = SettingSpinnerListener(this)
        // Only the exact pattern "HH:mm" selects the 24-hour radio. The default "hh:mm a" and any
        // other stored pattern select 12-hour.
        val timeFormat = AppPreferences.prefs?.getString("time_format", "hh:mm a") ?: "hh:mm a"
        if (timeFormat == "HH:mm") radio_24?.isChecked = true
        else radio_12?.isChecked = true
        radioGroupTimeFormat?.setOnCheckedChangeListener(SettingsRadioListener.TIME_FORMAT)
        // live_type defaults to true, while the other content-type and hide flags in this run
        // default to false. A fresh install therefore starts with only the live checkbox ticked.
        checkbox_live_cat?.isChecked =
            AppPreferences.prefs?.getBoolean("live_type", true) ?: true
        checkbox_movie_cat?.isChecked =
            AppPreferences.prefs?.getBoolean("movieType", false) ?: false
        checkbox_series_cat?.isChecked =
            AppPreferences.prefs?.getBoolean("seriesType", false) ?: false
        checkbox_channel_last_play?.isChecked =
            AppPreferences.prefs?.getBoolean("auto_play_live_channel", false) ?: false
        checkbox_hide_all_live_cat?.isChecked =
            AppPreferences.prefs?.getBoolean("hideAllLiveCat", false) ?: false
        checkbox_hide_all_movie_cat?.isChecked =
            AppPreferences.prefs?.getBoolean("hideAllMovieCat", false) ?: false
        checkbox_hide_all_Series_cat?.isChecked =
            AppPreferences.prefs?.getBoolean("hideAllSeriesCat", false) ?: false
        checkbox_hide_live_tv?.isChecked =
            AppPreferences.prefs?.getBoolean("hideLiveTv", false) ?: false
        checkboxHideUnCategoryLive?.isChecked =
            AppPreferences.prefs?.getBoolean("hideUnCategoryLiveEnable", false) ?: false
        checkboxHideUnCategoryMovies?.isChecked =
            AppPreferences.prefs?.getBoolean("hideUnCategoryMovieEnable", false) ?: false
        checkboxHideUnCategorySeries?.isChecked =
            AppPreferences.prefs?.getBoolean("hideUnCategorySeriesEnable", false) ?: false
        checkboxRecentWatchLive?.isChecked =
            AppPreferences.prefs?.getBoolean("hideRecentWatchLive", false) ?: false
        checkboxRecentWatchMovie?.isChecked =
            AppPreferences.prefs?.getBoolean("hideRecentWatchMovie", false) ?: false
        checkboxRecentWatchSeries?.isChecked =
            AppPreferences.prefs?.getBoolean("hideRecentWatchSeries", false) ?: false
        checkboxFavLive?.isChecked =
            AppPreferences.prefs?.getBoolean("hideFavLive", false) ?: false
        checkboxFavMovie?.isChecked =
            AppPreferences.prefs?.getBoolean("hideFavMovie", false) ?: false
        checkboxFavSeries?.isChecked =
            AppPreferences.prefs?.getBoolean("hideFavSeries", false) ?: false
        checkboxHideLiveName?.isChecked =
            AppPreferences.prefs?.getBoolean("isHideLiveName", false) ?: false
        checkboxHideMovieName?.isChecked =
            AppPreferences.prefs?.getBoolean("isHideMovieName", false) ?: false
        checkboxHideSeriesName?.isChecked =
            AppPreferences.prefs?.getBoolean("isHideSeriesName", false) ?: false

        // Each checkbox gets its own named listener instance taken from one of several listener
        // holder classes. Which holder class provides an instance does not follow a pattern, so
        // look up the instance by name when changing a preference key.
        checkboxFavLive?.setOnCheckedChangeListener(PlaybackSettingToggleListener.hideFavLive)
        checkboxFavMovie?.setOnCheckedChangeListener(DataSettingToggleListener.hideFavMovie)
        checkboxFavSeries?.setOnCheckedChangeListener(SettingSwitchListener.HIDE_FAV_SERIES)
        checkboxHideUnCategoryLive?.setOnCheckedChangeListener(PreferenceToggleListener.hideUncategorized)
        checkboxHideUnCategoryMovies?.setOnCheckedChangeListener(GeneralSettingToggleListener.hideUncategorizedMovies)
        checkboxHideUnCategorySeries?.setOnCheckedChangeListener(PlaybackSettingToggleListener.hideUncategorizedSeries)
        checkboxRecentWatchLive?.setOnCheckedChangeListener(DataSettingToggleListener.hideRecentWatchLive)
        checkboxRecentWatchMovie?.setOnCheckedChangeListener(SettingSwitchListener.HIDE_RECENT_MOVIE)
        checkboxRecentWatchSeries?.setOnCheckedChangeListener(PreferenceToggleListener.hideRecentSeries)

        checkbox_live_cat?.setOnCheckedChangeListener(GeneralSettingToggleListener.liveType)
        checkbox_movie_cat?.setOnCheckedChangeListener(DataSettingToggleListener.movieType)
        checkbox_series_cat?.setOnCheckedChangeListener(SettingSwitchListener.SERIES_TYPE)
        checkbox_channel_last_play?.setOnCheckedChangeListener(PreferenceToggleListener.autoPlayLive)
        checkbox_hide_all_live_cat?.setOnCheckedChangeListener(GeneralSettingToggleListener.hideLiveCategories)
        checkbox_hide_all_movie_cat?.setOnCheckedChangeListener(PlaybackSettingToggleListener.hideAllMovieCategories)
        checkbox_hide_all_Series_cat?.setOnCheckedChangeListener(DataSettingToggleListener.hideAllSeriesCategories)
        checkbox_hide_live_tv?.setOnCheckedChangeListener(SettingSwitchListener.HIDE_LIVE_TV)
        checkboxHideLiveName?.setOnCheckedChangeListener(PreferenceToggleListener.hideLiveName)
        checkboxHideMovieName?.setOnCheckedChangeListener(GeneralSettingToggleListener.hideMovieName)
        checkboxHideSeriesName?.setOnCheckedChangeListener(PlaybackSettingToggleListener.hideSeriesName)

        // The item-count toggle follows the same rule as the others: it is restored from
        // hideItemCounts before its listener is attached.
        checkboxHideCounts?.isChecked =
            AppPreferences.prefs?.getBoolean("hideItemCounts", false) ?: false
        checkboxHideCounts?.setOnCheckedChangeListener(SettingSwitchListener.HIDE_ITEM_COUNTS)

        ivBack?.setOnClickListener(SettingClickListener(this, 0))
        // These focus listeners capture the focusScale value that is current at this point. Each
        // receives a radio button as its first argument, which is the view passed in the code
        // rather than always the one receiving focus.
        radio_default_cast?.onFocusChangeListener =
            RadioFocusListener(radio_default_stream, focusScale)
        radio_cast_ts?.onFocusChangeListener =
            RadioFocusListener(radio_default_stream, focusScale)
        radio_cast_m3u8?.onFocusChangeListener =
            RadioFocusListener(radio_default_stream, focusScale)

        radio_default_stream?.onFocusChangeListener =
            RadioFocusListener(radio_default_stream, focusScale)
        radio_ts?.onFocusChangeListener =
            RadioFocusListener(radio_ts, focusScale)
        radio_m3u8?.onFocusChangeListener =
            RadioFocusListener(radio_m3u8, focusScale)
        radio_12?.onFocusChangeListener =
            RadioFocusListener(radio_12, focusScale)
        radio_24?.onFocusChangeListener =
            RadioFocusListener(radio_24, focusScale)
        radio_hardware_decode?.onFocusChangeListener =
            RadioFocusListener(radio_hardware_decode, focusScale)
        radio_software_decoder?.onFocusChangeListener =
            RadioFocusListener(radio_hardware_decode, focusScale)

        // FocusScaleListener receives the button and this activity, unlike RadioFocusListener,
        // which takes the scale value directly.
        buttonUserAgentSave?.onFocusChangeListener = FocusScaleListener(buttonUserAgentSave, this)


        // OpenSLES, openGLPixelFormat, subTitleEnable, auto_play, hideParentalLockedCat and
        // autoDataUpdateEnable all default to true, so on a fresh install those boxes start
        // ticked. autoBootEnable is the only one in this group that defaults to false.
        checkbox_openSL?.isChecked =
            AppPreferences.prefs?.getBoolean("OpenSLES", true) ?: true
        checkbox_openGL?.isChecked =
            AppPreferences.prefs?.getBoolean("openGLPixelFormat", true) ?: true
        checkbox_subtitle?.isChecked =
            AppPreferences.prefs?.getBoolean("subTitleEnable", true) ?: true
        checkbox_auto_boot?.isChecked =
            AppPreferences.prefs?.getBoolean("autoBootEnable", false) ?: false
        checkbox_auto_play?.isChecked =
            AppPreferences.prefs?.getBoolean("auto_play", true) ?: true
        checkbox_parental?.isChecked =
            AppPreferences.prefs?.getBoolean("hideParentalLockedCat", true) ?: true
        checkbox_auto_update?.isChecked =
            AppPreferences.prefs?.getBoolean("autoDataUpdateEnable", true) ?: true

        checkbox_openSL?.setOnCheckedChangeListener(PlaybackSettingToggleListener.openSles)
        checkbox_openGL?.setOnCheckedChangeListener(DataSettingToggleListener.openGlPixelFormat)
        checkbox_subtitle?.setOnCheckedChangeListener(SettingSwitchListener.SUBTITLE)
        checkbox_auto_boot?.setOnCheckedChangeListener(PreferenceToggleListener.autoBoot)
        checkbox_auto_play?.setOnCheckedChangeListener(GeneralSettingToggleListener.autoPlay)
        checkbox_parental?.setOnCheckedChangeListener(PlaybackSettingToggleListener.hideParentalLockedCategories)
        checkbox_auto_update?.setOnCheckedChangeListener(DataSettingToggleListener.autoDataUpdateEnable)

        // Builds the two EPG radio labels by joining the shared "epg" string with "internal" or
        // "external" and a single space. The labels follow the app's string resources rather than
        // the layout text.
        var epgName = getString(R.string.epg)
        epgName = "$epgName ${getString(R.string.internal)}"
        radio_internal.text = epgName
        epgName = getString(R.string.epg)
        epgName = "$epgName ${getString(R.string.external)}"
        radio_external.text = epgName

        // A missing external_epg key counts as true, so a fresh install shows external EPG
        // selected. Both radios are set explicitly in each branch instead of relying on the group
        // to clear the other one.
        if (AppPreferences.prefs?.getBoolean("external_epg", true) ?: true) {
            radio_internal?.isChecked = false
            radio_external?.isChecked = true
        } else {
            radio_internal?.isChecked = true
            radio_external?.isChecked = false
        }
        // ExternalEpgListener.instance is one shared object, so the same instance handles every
        // check change in this group.
        radioGroupEPG?.setOnCheckedChangeListener(ExternalEpgListener.instance)
        checkboxEpgEnableHide?.isChecked =
            AppPreferences.prefs?.getBoolean("hideEpg", true) ?: true
        checkboxEpgEnableHide?.setOnCheckedChangeListener(PlaybackSettingToggleListener.hideEpg)
        checkboxEpgProgressBar?.isChecked =
            AppPreferences.prefs?.getBoolean("hideEpgProgressbar", false) ?: false
        checkboxEpgProgressBar?.setOnCheckedChangeListener(DataSettingToggleListener.hideEpgProgressBar)
        // An absent epg_url shows an empty field rather than a placeholder value.
        editTextEpgUrl?.setText(AppPreferences.prefs?.getString("epg_url", "") ?: "")

        // The focus listener is attached even when the URL section is hidden below. The click
        // listener is attached only in the enabled branch, so a hidden save button has no click
        // handler.
        buttonSaveEPG?.onFocusChangeListener = FocusScaleListener(buttonSaveEPG, this)

        // The EPG URL field and its save button are only offered when enabled
        if (AppUtils.isEpgUrlEnabled()) {
            buttonSaveEPG?.setOnClickListener(SettingClickListener(this, 2))
            textEpgUrl?.visibility = View.VISIBLE
            llEPGUrl?.visibility = View.VISIBLE
        } else {
            // Hides both the label and the field row together, so neither is left visible on its
            // own.
            textEpgUrl?.visibility = View.GONE
            llEPGUrl?.visibility = View.GONE
        }

        // Resume defaults to true, so playback resume is ticked until the user clears it.
        checkboxResumeStartOver?.isChecked =
            AppPreferences.prefs?.getBoolean("resumeEnable", true) ?: true
        checkboxResumeStartOver?.setOnCheckedChangeListener(GeneralSettingToggleListener.resumeEnable)

        // The cast format defaults to ".m3u8", so a missing key ticks radio_cast_m3u8, not the
        // default option. Only a stored value other than ".ts" or ".m3u8", such as an empty
        // string, selects radio_default_cast.
        val castTypeFormat = AppPreferences.prefs?.getString("cast_live_format", ".m3u8") ?: ".m3u8"
        when (castTypeFormat) {
            ".ts" -> {
                radio_cast_ts?.isChecked = true
            }

            ".m3u8" -> {
                radio_cast_m3u8?.isChecked = true
            }

            else -> {
                radio_default_cast?.isChecked = true
            }
        }

        radioCastGroup?.setOnCheckedChangeListener(SettingsRadioListener.CAST_FORMAT)

        checkboxCastRedirection?.isChecked =
            AppPreferences.prefs?.getBoolean("isRedirectionCastEnable", false) ?: false
        checkboxCastRedirection?.setOnCheckedChangeListener(GeneralSettingToggleListener.castRedirect)

        // The live format, by contrast, defaults to the empty string. A missing key therefore
        // falls to the else branch and ticks radio_default_stream, while ".ts" and ".m3u8" tick
        // their own radios.
        val liveTypeFormat = AppPreferences.prefs?.getString("live_format", "") ?: ""
        when (liveTypeFormat) {
            ".ts" -> {
                radio_ts?.isChecked = true
            }

            ".m3u8" -> {
                radio_m3u8?.isChecked = true
            }

            else -> {
                radio_default_stream?.isChecked = true
            }
        }
        radioGroupStreamFormat?.setOnCheckedChangeListener(LiveFormatListener.instance)

        // The boolean decoder flag chooses between the two radios, with true meaning hardware.
        // Because the default is true, hardware decoding is selected when nothing is stored.
        if (AppPreferences.prefs?.getBoolean("decoder", true) ?: true) {
            radio_hardware_decode?.isChecked = true
        } else {
            radio_software_decoder?.isChecked = true
        }
        radioGroupDecoder?.setOnCheckedChangeListener(SettingsRadioListener.HARDWARE_DECODE)

        // The stored int picks the layout: 2 means vertical, 3 means categories only, and anything
        // else means horizontal. A missing key yields 3, so only-categories is selected. If prefs
        // itself is null, the fallback is 1 and horizontal is selected instead.
        when (AppPreferences.prefs?.getInt("liveDashboardView", 3) ?: 1) {
            2 -> {
                radioLiveVertically?.isChecked = true
            }

            3 -> {
                radioLiveOnlyCat?.isChecked = true
            }

            else -> {
                radioLiveHorizontally?.isChecked = true
            }
        }

        radioLiveDashboard?.setOnCheckedChangeListener(RadioCheckListener.LIVE)

        // The live-only sections (stream format, cast stream format and EPG) are hidden from the
        // stored hideLiveTv value when the screen is built. Nothing in this class makes them
        // visible again, so they only reappear after the screen is recreated with the flag
        // cleared.
        if (AppPreferences.prefs?.getBoolean("hideLiveTv", false) ?: false) {
            llStreamFormat?.visibility = View.GONE
            llChromeCastStreamFormat?.visibility = View.GONE
            epgLayout?.visibility = View.GONE
        }

        // Series uses the same 2, 3 and else mapping as live, but both a missing key and a null
        // prefs give 1, which selects the horizontal radio.
        when (AppPreferences.prefs?.getInt("seriesDashboardContentView", 1) ?: 1) {
            2 -> {
                radioSeriesVertically?.isChecked = true
            }

            3 -> {
                radioSeriesOnlyCat?.isChecked = true
            }

            else -> {
                radioSeriesHorizontally?.isChecked = true
            }
        }

        radioSeriesDashboard?.setOnCheckedChangeListener(RadioCheckListener.SERIES)

        // The movie dashboard block is the last step, so every other control is already restored
        // and wired when it runs.
        setupMovieDashboard()

    }

    /**
     * Restores the movie dashboard radio from movieDashboardContentView using the same mapping as
     * series: 2 means vertical, 3 means categories only, and anything else, including a missing
     * key, means horizontal. It then attaches the single MovieViewModeListener.INSTANCE. It is
     * public, so it can be called again outside initViews, and it will re-apply the stored value
     * before attaching the listener.
     */
    fun setupMovieDashboard() {
        when (AppPreferences.prefs?.getInt("movieDashboardContentView", 1) ?: 1) {
            2 -> {
                radioMovieVertically?.isChecked = true
            }

            3 -> {
                radioMovieOnlyCat?.isChecked = true
            }

            else -> {
                radioMovieHorizontally?.isChecked = true
            }
        }

        radioMovieDashboard?.setOnCheckedChangeListener(MovieViewModeListener.INSTANCE)
    }

    /**
     * The theme is applied before setContentView so the inflated views pick it up. initViews runs
     * last because every view getter needs the inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_setting)
        // The title is set from resources here rather than in initViews. Calling initViews again
        // does not touch the title.
        tv_title?.text = getString(R.string.settings)
        initViews()
    }

    /**
     * Runs on every return to the screen, not just on creation, so both ad containers are passed
     * to hideLayouts again each time.
     */
    override fun onResume() {
        super.onResume()
        hideLayouts(rl_ads, rl_ads2)
    }

    companion object {
        /**
         * A compile-time constant, so any use site gets the value 0 inlined rather than reading it
         * from the companion object.
         */
        const val DEFAULT_ROW = 0
    }
}
