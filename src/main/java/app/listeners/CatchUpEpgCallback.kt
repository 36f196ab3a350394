/*
 * Keeps only the catch-up EPG listings whose hasArchive equals 1, collects the distinct local
 * dates of their start times into activity.dateList, and loads the last date collected. An empty
 * result or an error ends in showContent(false). epgListings is cleared on each load but dateList
 * is not, so dates from earlier loads stay in it.
 */
package app.listeners

import com.velbevel.devplayer.activities.CatchUpActivity
import com.velbevel.devplayer.models.SingleEPGModel
import app.callbacks.EpgCallback
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class CatchUpEpgCallback(private val activity: CatchUpActivity) : EpgCallback {
    override fun onEpgLoaded(singleEPGModel: SingleEPGModel?) {
        activity.epgListings.clear()
        val listings = singleEPGModel?.epgListings
        if (singleEPGModel != null && !listings.isNullOrEmpty()) {
            for (epgListing in listings) {
                // Listings whose hasArchive is null or any value other than 1 are dropped.
                if (epgListing.hasArchive != null && epgListing.hasArchive == 1) {
                    activity.epgListings.add(epgListing)
                }
            }
            if (activity.epgListings.isNotEmpty()) {
                for (epgListing in activity.epgListings) {
                    // Listings without a start time add no date.
                    val startTime = epgListing.start ?: continue
                    // If parsing fails, this initial value is still added to dateList below.
                    var date = ""
                    try {
                        val inputFormatUtc = SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss",
                            Locale.getDefault()
                        )
                        inputFormatUtc.timeZone =
                            TimeZone.getTimeZone("UTC")
                        // Start times are read as UTC. For example, a start at 23:30 UTC is
                        // formatted as the following day in a zone one hour or more ahead of UTC.
                        val date1 = inputFormatUtc.parse(startTime)

                        // Convert UTC to local time
                        val outputFormatLocal =
                            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                        outputFormatLocal.timeZone = TimeZone.getTimeZone(Calendar.getInstance().timeZone.id)

                        date = outputFormatLocal.format(date1)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Keeps the first-seen order and skips duplicates.
                    if (!activity.dateList.contains(date)) {
                        activity.dateList.add(date)
                    }
                }

                if (activity.dateList.isEmpty()) {
                    activity.showContent(false)
                } else {
                    // Picks the date added most recently, in listing order, including any left
                    // over from earlier loads.
                    val lastCategory = activity.dateList[activity.dateList.size - 1]
                    activity.loadCategory(lastCategory)
                }

            } else {
                activity.showContent(false)
            }
        } else {
            activity.showContent(false)
        }
    }

    /**
     * An error is shown the same way as empty data.
     */
    override fun onError() {
        activity.showContent(false)
    }
}
