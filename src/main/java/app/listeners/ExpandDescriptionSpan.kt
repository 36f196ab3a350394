/*
 * On a tap, rewrites the description view as prefixText followed by an accent-coloured "show less"
 * link, and tapping that link restores expandedText. Both spans cover the range from the end of
 * prefixText to the end of the text, so only the added words are coloured and react to taps.
 */
package app.listeners

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.velbevel.devplayer.activities.SeriesDetailActivity
import com.velbevel.vultureplay.R

/** Shows [prefixText] followed by a "show less" link that puts [expandedText] back into the description. */
class ExpandDescriptionSpan(
    val prefixText: String,
    val activity: SeriesDetailActivity,
    val expandedText: SpannableString
) : ClickableSpan() {

    override fun onClick(widget: View) {
        val finalSpannable = SpannableString(prefixText + "show less")
        val color = TypedValue()
        // The accent colour is resolved from the activity's theme with references followed, and
        // its data is used as the colour value.
        activity.theme.resolveAttribute(R.attr.colorAccent, color, true)
        val accentColor = color.data

        val customClickableSpan = object : ClickableSpan() {
            // Setting LinkMovementMethod again is what lets any ClickableSpan inside expandedText
            // receive taps after the text is swapped back.
            override fun onClick(widget: View) {
                (activity.getCachedView(R.id.tv_description) as TextView?)?.text = expandedText
                (activity.getCachedView(R.id.tv_description) as TextView?)?.movementMethod = LinkMovementMethod.getInstance()
            }
        }

        // With a prefixText of "Lorem " (6 characters), both spans cover indices 6 to 15, exactly
        // the words "show less".
        finalSpannable.setSpan(customClickableSpan, prefixText.length, finalSpannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        finalSpannable.setSpan(ForegroundColorSpan(accentColor), prefixText.length, finalSpannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        (activity.getCachedView(R.id.tv_description) as TextView?)?.text = finalSpannable
        (activity.getCachedView(R.id.tv_description) as TextView?)?.movementMethod = LinkMovementMethod.getInstance()
    }
}
