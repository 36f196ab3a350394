package com.velbevel.devplayer.activities

import android.os.Bundle
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import app.core.ThemeHelper
import app.db.AppPreferences
import app.db.ExternalPlayerDatabase
import app.listeners.BaseActivity
import app.listeners.LivePlayerSelectedListener
import app.listeners.MoviePlayerSelectedListener
import app.listeners.PlayerSelectionClickListener
import app.listeners.PlayerSelectionListener
import app.listeners.SeriesPlayerSelectedListener
import com.velbevel.devplayer.models.ExternalPlayerModelClass
import com.velbevel.vultureplay.R

/**
 * Picks the player for live, movies, series and catch-up: the app's "Default Player" (IJK),
 * its "Native Player" (ExoPlayer) or one of the saved external players. Each spinner's listener
 * stores the choice under that content's *_player_name / *_player_package_name keys.
 */
class PlayerSelectionActivity : BaseActivity() {

    companion object {
        /**
         * The default player's spinner position: loadPlayers always puts it first.
         */
        const val DEFAULT_INDEX = 0
        const val DEFAULT_PLAYER = "Default Player"
        const val NATIVE_PLAYER = "Native Player"
    }

    /** The spinner entries, in spinner order: the two built-in players, then the saved ones. */
    var externalPlayerList = ArrayList<ExternalPlayerModelClass>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_player_selection)
        findCachedView<ImageView>(R.id.ivBack)?.setOnClickListener(PlayerSelectionClickListener(this, 0))
        findCachedView<LinearLayout>(R.id.ll_add_player)?.setOnClickListener(PlayerSelectionClickListener(this, 1))
    }

    override fun onResume() {
        super.onResume()
        // Read again on every return, so a player added on the external player list shows up.
        loadPlayers()
    }

    private fun loadPlayers() {
        // A new list on every load, so the entries are not added again on each resume.
        externalPlayerList = ArrayList()
        // The built-ins always come first, in this order, ahead of the saved players.
        externalPlayerList.add(builtInPlayer(DEFAULT_PLAYER))
        externalPlayerList.add(builtInPlayer(NATIVE_PLAYER))
        externalPlayerList.addAll(ExternalPlayerDatabase(this).getAllPlayers())
        // A player without a name shows as an empty entry.
        val names = externalPlayerList.map { it.name ?: "" }
        setupSpinner(R.id.spinnerLive, names, "live_player_name", LivePlayerSelectedListener(this))
        setupSpinner(R.id.spinnerMovie, names, "movie_player_name", MoviePlayerSelectedListener(this))
        setupSpinner(R.id.spinnerSeries, names, "series_player_name", SeriesPlayerSelectedListener(this))
        // Catch-up has no listener of its own type and uses the general one.
        setupSpinner(R.id.spinnerCatchup, names, "catchup_player_name", PlayerSelectionListener(this))
    }

    private fun builtInPlayer(name: String) = ExternalPlayerModelClass().apply {
        this.name = name
        // The package name is the display name, so a built-in is stored under its name in both
        // keys.
        packageName = name
    }

    /** Shows the stored choice (the default player when none is stored or it was removed). */
    private fun setupSpinner(id: Int, names: List<String>, key: String, listener: AdapterView.OnItemSelectedListener) {
        val spinner = findCachedView<Spinner>(id) ?: return
        // Cleared while the adapter and stored choice are set, so restoring the choice does not
        // reach the listener as a new pick.
        spinner.onItemSelectedListener = null
        spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, names)
        // The choice is matched by name; if two entries share a name, the first one wins.
        val stored = AppPreferences.prefs?.getString(key, DEFAULT_PLAYER) ?: DEFAULT_PLAYER
        // indexOf gives -1 for a removed player, which becomes position 0, the default player.
        spinner.setSelection(names.indexOf(stored).coerceAtLeast(0), false)
        spinner.onItemSelectedListener = listener
    }
}
