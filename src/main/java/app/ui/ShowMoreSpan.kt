/*
 * Toggles an EPG dialog description between its truncated and full forms. ShowMoreSpan sits on the
 * "view more" text and replaces the description with the full text plus an accent-coloured "show
 * less" link. That link's ShowLessSpan puts back the truncated spannable, which still carries this
 * ShowMoreSpan, so the two forms can alternate any number of times.
 */
package app.ui

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.velbevel.vultureplay.R

class ShowMoreSpan(
    val text: String,
    val adapter: EpgDialogAdapter,
    val holder: EpgDialogAdapter.EpgDialogViewHolder,
    val spannable: SpannableString
) : ClickableSpan() {
    override fun onClick(textView: View) {
        val ss = SpannableString(text + "show less")

        // The span starts right after the full text, so it covers only the 9-character "show less"
        // suffix.
        val startIndex = text.length
        val endIndex = ss.length

        ss.setSpan(ShowLessSpan(holder = holder, spannable = spannable), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(ForegroundColorSpan(ContextCompat.getColor(adapter.context, R.color.colorAccent)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        holder.descriptionView.text = ss
        holder.descriptionView.movementMethod = LinkMovementMethod.getInstance()
    }

    class ShowLessSpan(
        private val holder: EpgDialogAdapter.EpgDialogViewHolder,
        private val spannable: SpannableString
    ) : ClickableSpan() {
        override fun onClick(textView: View) {
            holder.descriptionView.text = spannable
            holder.descriptionView.movementMethod = LinkMovementMethod.getInstance()
        }
    }
}
