package app.core

import android.content.Context
import android.view.View

/**
 * Focus effect of the player settings dialog rows: the same scaling as [RadioFocusListener]
 * (the row grows by [scale] while focused).
 */
class SearchTask(
    view: View?,
    @Suppress("UNUSED_PARAMETER") context: Context,
    scale: Float
) : View.OnFocusChangeListener by RadioFocusListener(view, scale)
