/*
 * Builds the SQL text for one shared stream-table schema and for the select and count queries that
 * list screens run against stream tables. Each query builder first doubles single quotes in the
 * category id through escapeLiteral. It then branches on a type or stream type string and, in its
 * fallback branches, maps that string to a table through getTableName. For sorted and limited
 * lists it picks the ORDER BY clause from a sort code that getSortOrder reads from AppPreferences.
 * The user id for favourites, playlists and recent watches is also read from AppPreferences while
 * the string is built, so the same arguments can produce different SQL after preferences change.
 * Category id "-1" removes the category filter in most branches, "all" drops the user filter in
 * some sorted lists, and "-3" switches buildSortedQuery to favourites.
 */
package app.db

/**
 * Holds no fields of its own: every method builds a new string from its arguments and
 * AppPreferences, so calls can come in any order and nothing carries over between them.
 */
object StreamQueries {

    /**
     * Returns the CREATE statement for a stream table with the given name, which is concatenated
     * without quoting or escaping and so must be a bare identifier. Every column except id is
     * TEXT, which is why numeric sorts elsewhere wrap num in cast(num as REAL). IF NOT EXISTS
     * means a table that already exists is left as it is, so a column added here does not reach
     * tables created earlier.
     */
    fun createTableSql(tableName: String): String {
        return "CREATE TABLE IF NOT EXISTS " + tableName +
                "(id INTEGER PRIMARY KEY," +
                "num TEXT," +
                "userid TEXT," +
                "name TEXT," +
                "stream_type TEXT," +
                "stream_id TEXT," +
                "series_id TEXT," +
                "last_modified TEXT," +
                "stream_icon TEXT," +
                "added TEXT," +
                "category_id TEXT," +
                "category_name TEXT," +
                "container_extension TEXT," +
                "plot TEXT," +
                "casts TEXT," +
                "director TEXT," +
                "genre TEXT," +
                "releaseDate TEXT," +
                "rating TEXT," +
                "rating_based_star TEXT," +
                "youtube_trailer TEXT," +
                "actors TEXT," +
                "cover TEXT," +
                "cover_big TEXT," +
                "movie_image TEXT," +
                "backdrop_path TEXT," +
                "description TEXT," +
                "epg_channel_id TEXT," +
                "tv_archive TEXT ," +
                "duration TEXT)"
    }

    /**
     * Builds a query for at most four rows. No branch adds an ORDER BY, so which four rows come
     * back is up to the database. streamType picks the table or filter; type only narrows
     * favourites to one stream type.
     */
    fun buildPreviewQuery(categoryId: String?, streamType: String, type: String): String {
        // Shadowing the parameter with its escaped form means every later use in this method sees
        // doubled quotes. A null id stays null, fails every sentinel comparison below and, where
        // it is concatenated, appears as the text null.
        val categoryId = escapeLiteral(categoryId)
        var query: String
        when (streamType) {
            "favourite" -> {
                // Only the three known stream types add a stream_type filter. Any other type, an
                // empty one included, returns the user's favourites of every type.
                when (type) {
                    "live", "movie", "series" -> {
                        // The user id is read on each call and falls back to "-1" when prefs is
                        // null or the lookup returns null. With no stored user, the query
                        // therefore matches rows whose userid is "-1".
                        query = "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1") + "' AND stream_type='" + type + "' LIMIT 4"
                    }
                    else -> query = "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1") + "' LIMIT 4"
                }
            }
            "playlist" -> {
                // Playlists are always filtered by playlist_category_id here, with no "-1" case,
                // so an id of "-1" matches only rows stored with that literal category.
                query = "SELECT * FROM table_playlist_stream WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1") +"' AND playlist_category_id='" + categoryId + "' LIMIT 4"
            }
            "tv_archive" -> {
                // Archive rows are live streams flagged tv_archive='1' that also have a non-null
                // EPG channel id; "-1" drops the category filter.
                query = if (categoryId == "-1") {
                        "SELECT * FROM table_live_stream WHERE tv_archive='1' AND epg_channel_id IS NOT NULL LIMIT 4"
                    } else {
                        "SELECT * FROM table_live_stream WHERE category_id='" + categoryId + "' AND tv_archive='1' AND epg_channel_id IS NOT NULL LIMIT 4"
                    }
            }
            else -> {
                // Any other streamType resolves through getTableName, whose fallback is the movies
                // table, so an unrecognised value still yields a query on table_movies_stream.
                val tableName = getTableName(streamType)
                // "-1" means all categories. Any other value, including "all" or "-3", is matched
                // literally against category_id.
                query = if (categoryId == "-1") {
                        "SELECT * FROM $tableName LIMIT 4"
                    } else {
                        "SELECT * FROM " + tableName + " WHERE category_id='" + categoryId + "' LIMIT 4"
                    }
            }
        }
        return query
    }

    /**
     * Builds the full, unlimited list query for a screen. type chooses the data set, while
     * streamType supplies both the favourites filter and, through getSortOrder, the sort code. A
     * favourites list with streamType "live" therefore sorts by the LiveSort preference rather
     * than favoriteSort. categoryId carries the sentinels "all", "-1" and "-3", each meaningful
     * only in some branches.
     */
    fun buildSortedQuery(categoryId: String?, type: String, streamType: String?): String {
        val categoryId = escapeLiteral(categoryId)
        // The sort code is read for streamType, not type, in every branch. A null streamType
        // becomes "" and gets getSortOrder's "0", which every when below sends to its else case.
        val order = getSortOrder(streamType ?: "")
        val query: String

        // Recent-watch lists ignore the sort code and always order by descending id.
        if (type == "recent_watch_movie") {
            // "all" returns the recent watches of every user. Any other category value, "-1"
            // included, filters to the current userid.
            query = if (categoryId == "all") {
                "SELECT * FROM table_recent_watches ORDER BY id DESC"
            } else {
                "SELECT * FROM table_recent_watches WHERE userid='" + (AppPreferences.prefs?.getString(
                    "userId",
                    "-1"
                ) ?: "-1") + "' ORDER BY id DESC"
            }
        } else if (type == "recent_watch_series") {
            // Series recent watches follow the same rule: "all" skips the userid filter and
            // anything else keeps it.
            query = if (categoryId == "all") {
                    "SELECT * FROM table_series_recent_watch ORDER BY id DESC"
                } else {
                    "SELECT * FROM table_series_recent_watch WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1") + "' ORDER BY id DESC"
                }
        } else if (type == "favourite") {
            // For favourites the "all" check is on streamType, not categoryId. It returns every
            // user's favourites by descending id and ignores the sort code.
            if (streamType == "all") {
                query = "SELECT * FROM table_favorite ORDER BY id  DESC"
            } else {
                // A known stream type adds a stream_type filter, while any other streamType, null
                // included, keeps only the userid filter. Both branches map codes "1" to "5" the
                // same way and send other codes to id DESC.
                query = when (streamType) {
                    "live", "movie", "series" -> {
                        // Codes "4" and "5" sort on cast(num as REAL) because num is TEXT. As
                        // text, "10" sorts before "9"; as REAL, 9 comes before 10.
                        when(order){
                            "1" -> {
                                "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' AND stream_type='" + streamType + "' ORDER BY id DESC"
                            }
                            "2" -> {
                                "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' AND stream_type='" + streamType + "' ORDER BY name ASC"
                            }
                            "3" -> {
                                "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' AND stream_type='" + streamType + "' ORDER BY name DESC"
                            }
                            "4" -> {
                                "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' AND stream_type='" + streamType + "' ORDER BY cast(num as REAL) ASC"
                            }
                            "5" -> {
                                "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' AND stream_type='" + streamType + "' ORDER BY cast(num as REAL) DESC"
                            }
                            else ->{
                                "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' AND stream_type='" + streamType + "' ORDER BY id DESC"
                            }
                        }
                    }
                    else -> {
                        // Without a stream_type condition, favourites of all types are mixed into
                        // one list and sorted together by the chosen key.
                        when(order){
                            "1" -> {
                                "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' ORDER BY id DESC"
                            }
                            "2" -> {
                                "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' ORDER BY name ASC"
                            }
                            "3" -> {
                                "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' ORDER BY name DESC"
                            }
                            "4" -> {
                                "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' ORDER BY cast(num as REAL) ASC"
                            }
                            "5" -> {
                                "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' ORDER BY cast(num as REAL) DESC"
                            }
                            else ->{
                                "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' ORDER BY id DESC"
                            }
                        }
                    }
                }
            }
        } else if (type == "tv_archive"){
            // Here code "1" sorts by added, not id. An unknown code, including the default "0",
            // adds no ORDER BY at all.
            query = if(categoryId == "-1") {
                    // In this branch, every sort code also requires a non-empty
                    // epg_channel_id.
                    when(order){
                        "1" -> {
                            "SELECT * FROM table_live_stream WHERE tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!='' ORDER BY  added DESC"
                        }
                        "2" -> {
                            "SELECT * FROM table_live_stream WHERE tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!='' ORDER BY  name ASC"
                        }
                        "3" -> {
                            "SELECT * FROM table_live_stream WHERE tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!='' ORDER BY  name DESC"
                        }
                        "4" -> {
                            "SELECT * FROM table_live_stream WHERE tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!='' ORDER BY  cast(num as REAL) ASC"
                        }
                        "5" -> {
                            "SELECT * FROM table_live_stream WHERE tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!='' ORDER BY  cast(num as REAL) DESC"
                        }
                        else ->{
                            "SELECT * FROM table_live_stream WHERE tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!=''"
                        }
                    }
                } else {
                    // The category form repeats the archive conditions of the "-1" form, so a
                    // change to the archive rule must be made in both when blocks.
                    when(order){
                        "1" -> {
                            "SELECT * FROM table_live_stream WHERE category_id='" + categoryId + "' AND tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!=''  ORDER BY  added DESC "
                        }
                        "2" -> {
                            "SELECT * FROM table_live_stream WHERE category_id='" + categoryId + "' AND tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!=''  ORDER BY  name ASC "
                        }
                        "3" -> {
                            "SELECT * FROM table_live_stream WHERE category_id='" + categoryId + "' AND tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!='' ORDER BY  name DESC "
                        }
                        "4" -> {
                            "SELECT * FROM table_live_stream WHERE category_id='" + categoryId + "' AND tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!='' ORDER BY  cast(num as REAL) ASC "
                        }
                        "5" -> {
                            "SELECT * FROM table_live_stream WHERE category_id='" + categoryId + "' AND tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!='' ORDER BY  cast(num as REAL) DESC "
                        }
                        else ->{
                            "SELECT * FROM table_live_stream WHERE category_id='" + categoryId + "' AND tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!=''"
                        }
                    }
                }
        } else if (type == "playlist"){
            // "all" is checked before "-1" and returns every user's playlist streams by id DESC,
            // whatever the sort code.
            query = if(categoryId == "all"){
                    "SELECT * FROM table_playlist_stream ORDER BY id DESC"
                } else {
                    // Playlists handle only codes "1" to "3". Codes "4" and "5" fall to else,
                    // which orders by descending id just like "1".
                    if(categoryId == "-1"){
                        when(order){
                            "1" -> {
                                "SELECT * FROM table_playlist_stream WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' ORDER BY id DESC"
                            }
                            "2" -> {
                                "SELECT * FROM table_playlist_stream WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' ORDER BY name ASC"
                            }
                            "3" -> {
                                "SELECT * FROM table_playlist_stream  WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' ORDER BY name DESC"
                            }
                            else ->{
                                "SELECT * FROM table_playlist_stream WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' ORDER BY id DESC"
                            }
                        }
                    } else {
                        // A specific playlist category keeps the userid filter, adds
                        // playlist_category_id and uses the same three codes.
                        when(order){
                            "1" -> {
                                "SELECT * FROM table_playlist_stream WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' AND playlist_category_id='" + categoryId + "' ORDER BY id DESC"
                            }
                            "2" -> {
                                "SELECT * FROM table_playlist_stream WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' AND playlist_category_id='" + categoryId + "' ORDER BY name ASC"
                            }
                            "3" -> {
                                "SELECT * FROM table_playlist_stream  WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' AND playlist_category_id='" + categoryId + "' ORDER BY name DESC"
                            }
                            else ->{
                                "SELECT * FROM table_playlist_stream WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' AND playlist_category_id='" + categoryId + "' ORDER BY id DESC"
                            }
                        }
                    }
                }
        } else if (type == "backdrop"){
            // Backdrops ignore both the category and the sort code and return the whole table.
            query = "SELECT * FROM table_back_drop"
        } else {
            // Remaining types such as "live", "movie", "series" or "radio" map through
            // getTableName, and an unknown type reads the movies table.
            val tableName = getTableName(type)
            // The latest-first column differs by type: series rows sort by last_modified and all
            // others by added. Code "1" for a movie list therefore becomes ORDER BY added DESC.
            val id = if (type == "series") "last_modified" else "added"
            // "-1" lists the whole table. Code "0" or any unknown code returns it with no ORDER
            // BY.
            query = if (categoryId == "-1") {
                when(order){
                    "1" -> {
                        "SELECT * FROM " + tableName + " ORDER BY " + id + " DESC"
                    }
                    "2" -> {
                        "SELECT * FROM " + tableName + " ORDER BY name ASC"
                    }
                    "3" -> {
                        "SELECT * FROM " + tableName + " ORDER BY name DESC"
                    }
                    "4" -> {
                        "SELECT * FROM " + tableName + " ORDER BY cast(num as REAL) ASC "
                    }
                    "5" -> {
                        "SELECT * FROM " + tableName + " ORDER BY cast(num as REAL) DESC "
                    }
                    else ->{
                        "SELECT * FROM " + tableName + " "
                    }
                }

            } else if (categoryId == "-3") {
                // Category "-3" lists the user's favourites of this type
                when(order){
                    "1" -> {
                        "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1") + "' AND stream_type='" + type + "' ORDER BY id  DESC"
                    }
                    "2" -> {
                        "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1") + "' AND stream_type='" + type + "' ORDER BY name  ASC"
                    }
                    "3" -> {
                        "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1") + "' AND stream_type='" + type + "' ORDER BY name  DESC"
                    }
                    "4" -> {
                        "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1") + "' AND stream_type='" + type + "' ORDER BY  cast(num as REAL) ASC "
                    }
                    "5" -> {
                        "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1") + "' AND stream_type='" + type + "' ORDER BY  cast(num as REAL) DESC "
                    }
                    else ->{
                        "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1") + "' AND stream_type='" + type + "' ORDER BY id  DESC"
                    }
                }
            } else {
                // Example: type "movie", categoryId "12" and sort code "4" yield SELECT * FROM
                // table_movies_stream WHERE category_id='12' ORDER BY cast(num as REAL) ASC.
                when(order){
                    "1" -> {
                        "SELECT * FROM " + tableName + " WHERE category_id='" + categoryId + "' ORDER BY " + id + " DESC "
                    }
                    "2" -> {
                        "SELECT * FROM " + tableName + " WHERE category_id='" + categoryId + "' ORDER BY name ASC "
                    }
                    "3" -> {
                        "SELECT * FROM " + tableName + " WHERE category_id='" + categoryId + "' ORDER BY name DESC "
                    }
                    "4" -> {
                        "SELECT * FROM " + tableName + " WHERE category_id='" + categoryId + "' ORDER BY cast(num as REAL) ASC "
                    }
                    "5" -> {
                        "SELECT * FROM " + tableName + " WHERE category_id='" + categoryId + "' ORDER BY cast(num as REAL) DESC "
                    }
                    else ->{
                        "SELECT * FROM " + tableName + " WHERE category_id='" + categoryId + "'"
                    }
                }
            }
        }
        return query
    }

    /**
     * Works like buildSortedQuery but appends LIMIT limit to most queries. It reads the sort code
     * for type instead of streamType, so favourites here sort by favoriteSort, while
     * buildSortedQuery sorts them by the stream type's preference. limit is an Int written as
     * decimal digits, and its value is not range-checked.
     */
    fun buildLimitedQuery(categoryId: String?, type: String, limit: Int, streamType: String): String {
        val categoryId = escapeLiteral(categoryId)
        // For "favourite" this reads favoriteSort and for "movie" VODSort. Types getSortOrder does
        // not list, such as "radio" or "backdrop", give "0".
        val order = getSortOrder(type)
        val query: String
        when (type) {
            "favourite" -> {
                // streamType only narrows favourites; every other type ignores it.
                when (streamType) {
                    "live", "movie", "series" -> {
                        when(order){
                            "1" -> {
                                // Example: userId "7", streamType "movie", favoriteSort "2" and
                                // limit 20 give WHERE userid='7' AND stream_type='movie' ORDER BY
                                // name ASC LIMIT 20.
                                query = "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' AND stream_type='" + streamType + "' ORDER BY id DESC LIMIT "+ limit
                            }
                            "2" -> {
                                query = "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' AND stream_type='" + streamType + "' ORDER BY name ASC LIMIT "+ limit
                            }
                            "3" -> {
                                query = "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' AND stream_type='" + streamType + "' ORDER BY name DESC LIMIT "+ limit
                            }
                            "4" -> {
                                query = "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' AND stream_type='" + streamType + "' ORDER BY cast(num as REAL) ASC LIMIT "+ limit
                            }
                            "5" -> {
                                query = "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' AND stream_type='" + streamType + "' ORDER BY cast(num as REAL) DESC LIMIT "+ limit
                            }
                            else ->{
                                query = "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' AND stream_type='" + streamType + "' ORDER BY id DESC LIMIT "+ limit
                            }
                        }
                    }
                    else -> {
                        when(order){
                            "1" -> {
                                query = "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' ORDER BY id  DESC LIMIT "+ limit
                            }
                            "2" -> {
                                query = "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' ORDER BY name  ASC LIMIT "+ limit
                            }
                            "3" -> {
                                query = "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' ORDER BY name  DESC LIMIT "+ limit
                            }
                            "4" -> {
                                query = "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' ORDER BY cast(num as REAL) ASC LIMIT "+ limit
                            }
                            "5" -> {
                                query = "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' ORDER BY cast(num as REAL) DESC LIMIT "+ limit
                            }
                            else ->{
                                query = "SELECT * FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1")+ "' ORDER BY id  DESC LIMIT "+ limit
                            }
                        }
                    }
                }
            }
            "playlist" -> {
                // Unlike buildSortedQuery there is no "all" case. "-1" still keeps the userid
                // filter and removes only the playlist category filter.
                if(categoryId == "-1"){
                    when(order){
                        "1" -> {
                            query = "SELECT * FROM table_playlist_stream WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1") + "' ORDER BY id DESC LIMIT " + limit
                        }
                        "2" -> {
                            query = "SELECT * FROM table_playlist_stream WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1") + "' ORDER BY name ASC LIMIT " + limit
                        }
                        "3" -> {
                            query = "SELECT * FROM table_playlist_stream  WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1") + "' ORDER BY name DESC LIMIT " + limit
                        }
                        else -> {
                            query = "SELECT * FROM table_playlist_stream WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1") + "' ORDER BY id DESC LIMIT " + limit
                        }
                    }
                } else {
                    // As in the sorted list, codes "4" and "5" are not handled for playlists and
                    // fall to id DESC.
                    when(order){
                        "1" -> {
                            query = "SELECT * FROM table_playlist_stream WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1") + "' AND playlist_category_id='" + categoryId + "' ORDER BY id DESC LIMIT " + limit
                        }
                        "2" -> {
                            query = "SELECT * FROM table_playlist_stream WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1") + "' AND playlist_category_id='" + categoryId + "' ORDER BY name ASC LIMIT " + limit
                        }
                        "3" -> {
                            query = "SELECT * FROM table_playlist_stream  WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1") + "' AND playlist_category_id='" + categoryId + "' ORDER BY name DESC LIMIT " + limit
                        }
                        else ->{
                            query = "SELECT * FROM table_playlist_stream WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1") + "' AND playlist_category_id='" + categoryId + "' ORDER BY id DESC LIMIT " + limit
                        }
                    }
                }
            }
            "backdrop" -> {
                // Backdrops are the only case without LIMIT: limit is ignored and the whole table
                // is returned.
                query = "SELECT * FROM table_back_drop"
            }
            else -> {
                val tableName = getTableName(type)
                // Code "1" uses last_modified for series and added otherwise, matching
                // buildSortedQuery.
                val id = if (type == "series") "last_modified" else "added"
                // With "-1", the else branch, which includes code "0", applies limit without
                // an ORDER BY.
                query = if (categoryId == "-1") {
                    when(order){
                        "1" -> {
                            "SELECT * FROM " + tableName + " ORDER BY " + id + " DESC LIMIT " + limit
                        }
                        "2" -> {
                            "SELECT * FROM " + tableName + " ORDER BY name ASC LIMIT " + limit
                        }
                        "3" -> {
                            "SELECT * FROM " + tableName + "  ORDER BY name DESC LIMIT " + limit
                        }
                        "4" -> {
                            "SELECT * FROM " + tableName + "  ORDER BY cast(num as REAL) ASC LIMIT " + limit
                        }
                        "5" -> {
                            "SELECT * FROM " + tableName + "  ORDER BY cast(num as REAL) DESC LIMIT " + limit
                        }
                        else ->{
                            "SELECT * FROM $tableName LIMIT " + limit
                        }
                    }
                } else {
                    // Any other id, including "-3" or "all", is matched literally against
                    // category_id.
                    when(order){
                        "1" -> {
                            "SELECT * FROM " + tableName + " WHERE category_id='" + categoryId + "' ORDER BY  " + id + " DESC LIMIT " + limit
                        }
                        "2" -> {
                            "SELECT * FROM " + tableName + " WHERE category_id='" + categoryId + "' ORDER BY  name ASC LIMIT " + limit
                        }
                        "3" -> {
                            "SELECT * FROM " + tableName + " WHERE category_id='" + categoryId + "' ORDER BY  name DESC LIMIT " + limit
                        }
                        "4" -> {
                            "SELECT * FROM " + tableName + " WHERE category_id='" + categoryId + "' ORDER BY  cast(num as REAL) ASC LIMIT " + limit
                        }
                        "5" -> {
                            "SELECT * FROM " + tableName + " WHERE category_id='" + categoryId + "' ORDER BY  cast(num as REAL) DESC LIMIT " + limit
                        }
                        else ->{
                            "SELECT * FROM " + tableName + " WHERE category_id='" + categoryId + "' LIMIT " + limit
                        }
                    }
                }
            }
        }
        return query
    }

    // Sort codes: "1" latest first, "2" name ascending, "3" name descending,
    // "4" number ascending, "5" number descending
    fun getSortOrder(type: String): String {
        // Each list kind reads its own preference key. Movie and series default to "1" (latest
        // first), while the rest default to "0", which no builder maps to a sort column, so those
        // lists get each builder's else order. A null prefs yields the same defaults.
        return when(type) {
            "live", "tv_archive" -> {
                // Live and archive share one key, so changing the live sort also reorders the
                // archive lists.
                AppPreferences.prefs?.getString("LiveSort", "0") ?: "0"
            }
            "movie" -> {
                AppPreferences.prefs?.getString("VODSort", "1") ?: "1"
            }
            "favourite" -> {
                AppPreferences.prefs?.getString("favoriteSort", "0") ?: "0"
            }
            "playlist" -> {
                AppPreferences.prefs?.getString("playListSubCatSort", "0") ?: "0"
            }
            "series" -> {
                AppPreferences.prefs?.getString("SeriesSort", "1") ?: "1"
            }
            "playlist_category" -> {
                AppPreferences.prefs?.getString("playListCatSort", "0") ?: "0"
            }
            "live_category" -> {
                AppPreferences.prefs?.getString("liveCatSort", "0") ?: "0"
            }
            "movie_category" -> {
                AppPreferences.prefs?.getString("movieCatSort", "0") ?: "0"
            }
            "series_category" -> {
                AppPreferences.prefs?.getString("seriesCatSort", "0") ?: "0"
            }
            else -> {
                "0"
            }
        }
    }

    /**
     * Maps a type to its table. "live" and "radio" share the live table, and "recent_added_movie"
     * maps to table_recent_watches. Any unmatched type, including "tv_archive" and "", falls back
     * to table_movies_stream, so a caller needing another table must add a case here.
     */
    fun getTableName(type: String): String {
        return when (type) {
            "live", "radio" -> "table_live_stream"
            "movie" -> "table_movies_stream"
            "series" -> "table_series_stream"
            "favourite" -> "table_favorite"
            "recent_added_movie" -> "table_recent_watches"
            "playlist" -> "table_playlist_stream"
            "backdrop" -> "table_back_drop"
            else -> "table_movies_stream"
        }
    }

    // Doubles single quotes so the value stays within its SQL string literal
    private fun escapeLiteral(value: String?): String? {
        // Example: "Kid's" becomes "Kid''s", which is read back as Kid's inside the quotes; null
        // passes through as null.
        return value?.replace("'", "''")
    }

    /**
     * Counts the rows a list would show, using the same category handling as buildPreviewQuery:
     * "-1" removes the category filter, and favourites are narrowed by stream type only for live,
     * movie or series. It reads no sort code.
     */
    fun buildCountQuery(categoryId: String?, type: String, streamType: String): String {
        val categoryId = escapeLiteral(categoryId)
        val query: String
        when (type) {
            "favourite" -> {
                when (streamType) {
                    "live", "movie", "series" -> {
                        query =
                            "SELECT COUNT(*) FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1") + "' AND stream_type='" + streamType + "'"
                    }
                    else -> {
                        query = "SELECT COUNT(*) FROM table_favorite WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1") + "'"
                    }
                }
            }
            "playlist" -> {
                // Playlist counts always filter by playlist_category_id. "-1" therefore counts
                // only rows stored with that literal id, whereas buildSortedQuery and
                // buildLimitedQuery treat "-1" as every category.
                query = "SELECT COUNT(*) FROM table_playlist_stream WHERE userid='" + (AppPreferences.prefs?.getString("userId", "-1") ?: "-1") + "' AND playlist_category_id='" + categoryId + "'"
            }
            "tv_archive" -> {
                // The archive count checks only epg_channel_id IS NOT NULL. Rows with an empty
                // channel id are counted here but left out of buildSortedQuery's archive list.
                query = if (categoryId == "-1") {
                        "SELECT COUNT(*) FROM table_live_stream WHERE tv_archive='1' AND epg_channel_id IS NOT NULL"
                    } else {
                        "SELECT COUNT(*) FROM table_live_stream WHERE category_id='" + categoryId + "' AND tv_archive='1' AND epg_channel_id IS NOT NULL"
                    }
            }
            else -> {
                // Fallback types map through getTableName; for example, "recent_added_movie" with
                // "-1" counts all of table_recent_watches, with no user filter.
                val tableName = getTableName(type)
                query = if (categoryId == "-1") {
                        "SELECT COUNT(*) FROM $tableName"
                    } else {
                        "SELECT COUNT(*) FROM $tableName WHERE category_id='" + categoryId + "'"
                    }
            }
        }
        return query
    }
}
