package controls

import android.content.Context
import android.widget.MediaController

/**
 * The media controller the IJK player view shows; useFastForward adds the rewind and
 * fast-forward buttons.
 */
class PlayerMediaController(context: Context, useFastForward: Boolean) : MediaController(context, useFastForward)
