/*
 * Gson maps the reply's nested user_info and server_info objects onto the two inner classes. Every
 * field is nullable, so keys missing from the reply stay null.
 */
package com.velbevel.devplayer.models

import com.google.gson.annotations.SerializedName

/** The login reply of player_api.php (no action): the account and the server it lives on. */
class UserAuthModelClass {
    @SerializedName("user_info") var userInfo: UserInfo? = null
    @SerializedName("server_info") var serverInfo: ServerInfo? = null

    class UserInfo {
        @SerializedName("username") var username: String? = null
        @SerializedName("password") var password: String? = null
        /** 1 when the credentials were accepted. */
        @SerializedName("auth") var auth: Int? = null
        @SerializedName("status") var status: String? = null
        /**
         * These values are Strings, so Gson accepts them whether the server sends text or numbers.
         * Callers must parse them.
         */
        @SerializedName("exp_date") var expDate: String? = null
        @SerializedName("is_trial") var isTrial: String? = null
        @SerializedName("active_cons") var activeCons: String? = null
        @SerializedName("created_at") var createdAt: String? = null
        @SerializedName("max_connections") var maxConnections: String? = null
    }

    class ServerInfo {
        @SerializedName("url") var url: String? = null
        @SerializedName("port") var port: String? = null
        @SerializedName("server_protocol") var serverProtocol: String? = null
        @SerializedName("timezone") var timezone: String? = null
    }
}
