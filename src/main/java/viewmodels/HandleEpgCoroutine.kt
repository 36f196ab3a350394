/*
 * Downloads the EPG XML from PlayerLauncher.epgUrl, parses it with SAX so that EpgXmlHandler
 * collects programs, then inserts every non-null program into the epg table within one
 * transaction. A failed download or parse is only logged, and the insert step still runs with
 * whatever programs the handler holds. Afterwards it stores epg_api_status as true and posts
 * completed, whether or not any rows were written. HandleEpgCoroutine wraps it as a suspend step.
 */
package viewmodels

import android.content.ContentValues
import android.util.Log
import app.core.PlayerLauncher
import app.db.AppPreferences
import app.db.EpgDatabaseManager
import app.epg.EpgXmlHandler
import java.net.URL
import javax.xml.parsers.SAXParserFactory
import org.xml.sax.InputSource
import org.xml.sax.XMLReader

fun ImportViewModel.handleEPG() {
    val epgXMLHandler = EpgXmlHandler()
    try {
        epgXMLHandler.url = PlayerLauncher.epgUrl()
        // A null or empty URL skips the download entirely, leaving programs as the fresh handler
        // holds them.
        if (!epgXMLHandler.url.isNullOrEmpty()) {
            val saxParser = SAXParserFactory.newInstance().newSAXParser()
            val xmlReader: XMLReader = saxParser.getXMLReader()
            // The EPG document comes from a remote server; keep it from pulling in external entities
            try {
                // setFeature can throw when the parser does not support a feature, so these calls
                // are caught on their own and parsing still goes ahead.
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false)
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            xmlReader.setContentHandler(epgXMLHandler)
            val openStream = URL(epgXMLHandler.url).openStream()
            xmlReader.parse(InputSource(openStream))
        }
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
        Log.e(epgXMLHandler.tag, "Exception: " + e.message)
    }
    val programs = epgXMLHandler.programs
    // postValue rather than setting value, since this can run on a background thread.
    loading.postValue(true)

    val instance = EpgDatabaseManager.getInstance()
    try {
        if (instance.database == null) {
            instance.database = instance.writableDatabase
        }
        if (instance.database != null) {
            instance.database!!.beginTransaction()
        }
        // One ContentValues is reused for every row; all five keys are put again each time, so
        // nothing carries over from the previous program.
        val contentValues =ContentValues()
        if (!programs.isNullOrEmpty()) {
            for (epgModel in programs) {
                if (epgModel != null) {
                    contentValues.put("title", epgModel.title)
                    contentValues.put("start", epgModel.start)
                    contentValues.put("stop", epgModel.stop)
                    contentValues.put("description", epgModel.description)
                    contentValues.put(
                        "channel_id",
                        if (!epgModel.channelId.isNullOrEmpty()) epgModel.channelId else epgModel.title
                    )
                    if (instance.database != null) {
                        instance.database!!.insert("epg", null, contentValues)
                    }
                }
            }
        }
        if (instance.database != null) {
            // If an exception stops the loop first, this is skipped and endTransaction rolls back
            // every insert of the batch, not just the failing one.
            instance.database!!.setTransactionSuccessful()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        if (instance.database != null) {
            instance.database!!.endTransaction()
        }
        instance.closeDb()
    }

    AppPreferences.editor?.putBoolean("epg_api_status", true)
    AppPreferences.editor?.apply()

    completed.postValue(true)
}

/** [handleEPG] as a step for app.core.EpgImportCoroutine (ImportEPGActivity). */
class HandleEpgCoroutine(
    private val viewModel: ImportViewModel,
    @Suppress("UNUSED_PARAMETER") completion: kotlin.coroutines.Continuation<Unit>?
) : suspend () -> Unit {
    override suspend fun invoke() = viewModel.handleEPG()
}
