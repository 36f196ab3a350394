/*
 * Expands and collapses a truncated movie description. Clicking the outer span replaces the
 * description view's text with the full text plus a "show less" link. Clicking that link puts back
 * the truncated spannable that was passed in. Both states share one view, and each reapplies
 * LinkMovementMethod so its link stays tappable.
 */
package app.listeners

import android.annotation.SuppressLint
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velbevel.devplayer.activities.MovieDetailActivity
import com.velbevel.vultureplay.R

class ViewMoreSpan(
    private val text: String,
    private val activity: MovieDetailActivity,
    private val spannable: SpannableString
) : ClickableSpan() {
    class ShowLessSpan(val activity: MovieDetailActivity, val spannable: SpannableString) :
        ClickableSpan() {
        override fun onClick(textView: View) {
            (activity.findCachedViewById(R.id.tv_description) as TextView?)?.text = spannable
            (activity.findCachedViewById(R.id.tv_description) as TextView?)?.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    @SuppressLint("ResourceAsColor")
    override fun onClick(textView: View) {

        // For a 200-character description the new string is 209 characters long, and the link
        // spans run from 200 to 209, covering only "show less".
        val spannableString = SpannableString(text + "show less")


        val clickableSpan: ClickableSpan = ShowLessSpan(activity, spannable)
        spannableString.setSpan(clickableSpan, text.length, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(activity,R.color.colorAccent)), text.length, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        (activity.findCachedViewById(R.id.tv_description) as TextView?)?.text = spannableString
        (activity.findCachedViewById(R.id.tv_description) as TextView?)?.movementMethod = LinkMovementMethod.getInstance()
    }
}
