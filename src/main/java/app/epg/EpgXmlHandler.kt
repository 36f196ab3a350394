package app.epg

import app.model.EpgProgram
import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

/**
 * SAX handler for an XMLTV guide: every `<programme start stop channel>` becomes an [EpgProgram]
 * with its `<title>` and `<desc>` text. Times are kept as the XMLTV text (e.g.
 * "20240101120000 +0000"); EpgLoader parses them when it reads the epg table.
 */
class EpgXmlHandler : DefaultHandler() {
    val tag = "EpgXmlHandler"
    /** The guide's address, set by the caller before parsing. */
    var url: String? = null
    val programs = ArrayList<EpgProgram>()

    private var current: EpgProgram? = null
    private val text = StringBuilder()

    override fun startElement(uri: String?, localName: String?, qName: String?, attributes: Attributes) {
        // Clearing at every start tag means a title's or desc's text holds only its own
        // characters.
        text.setLength(0)
        if (name(localName, qName) == "programme") {
            current = EpgProgram().apply {
                // A missing attribute leaves its field null.
                start = attributes.getValue("start")
                stop = attributes.getValue("stop")
                channelId = attributes.getValue("channel")
            }
        }
    }

    /**
     * SAX may split one text node across several calls, so the pieces are appended, not assigned.
     */
    override fun characters(ch: CharArray, start: Int, length: Int) {
        text.append(ch, start, length)
    }

    override fun endElement(uri: String?, localName: String?, qName: String?) {
        // Elements outside a programme, such as channel entries, are ignored.
        val program = current ?: return
        // A second title or desc in the same programme replaces the first.
        when (name(localName, qName)) {
            "title" -> program.title = text.toString().trim()
            "desc" -> program.description = text.toString().trim()
            "programme" -> {
                // A programme without a title or desc is still kept, with that field null.
                programs.add(program)
                current = null
            }
        }
    }

    // Without namespace awareness the parser reports the name in qName only.
    private fun name(localName: String?, qName: String?): String =
        if (localName.isNullOrEmpty()) qName ?: "" else localName
}
