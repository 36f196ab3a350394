/*
 * Hides the terms screen's progress indicator once the page reports full progress. Earlier values
 * leave it showing, and a missing view throws.
 */
package app.listeners

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.velbevel.devplayer.activities.TermsConditionActivity
import com.velbevel.vultureplay.R

class TermsWebChromeClient(private val activity: TermsConditionActivity) : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        if (newProgress == 100) {
            activity.findViewById<View>(R.id.include_progress_bar)!!.visibility = View.GONE
        }
    }
}
