package app.model

/**
 * One programme of the external XMLTV EPG as stored in the epg table (times as XMLTV text);
 * externalStart/externalStop are those times in millis once EpgLoader has parsed them.
 */
class EpgProgram {
    var channelId: String? = null
    var title: String? = null
    var start: String? = null
    var stop: String? = null
    var description: String? = null
    /**
     * Both stay 0 until EpgLoader has parsed start and stop.
     */
    var externalStart: Long = 0
    var externalStop: Long = 0
}
