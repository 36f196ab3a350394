/*
 * Paints the whole guide on a Canvas instead of using child views. calculateBoundaries fixes the
 * time window and a milliseconds-per-pixel scale, and xFromTime/timeFromX convert between
 * EPG-clock times and grid x for drawing, tapping and the scroll to now. Scroll offsets are grid
 * pixels, held in range by the scrollTo override whether they come from a drag, a fling or
 * redraw's animated jump run by the OverScroller. setEPGData only stores the data; redraw or a
 * size change must follow for the time window to cover it.
 */
package com.velbevel.devplayer.utils.epg

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.text.TextPaint
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.OverScroller
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.core.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.velbevel.vultureplay.R
import f4.EpgClickListener
import g4.EpgEntry
import g4.EpgKey
import h4.EpgAdapterData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Programme guide grid: a fixed channel column on the left, a time bar on top and one row of
 * programme cells per channel, scrolled by dragging or flinging. Times run on the app's EPG clock
 * (the system time plus [timeShiftMilliSeconds]); a line marks "now". Taps report the channel or
 * programme to the [EpgClickListener].
 */
class EPG @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Sizes are dp turned into whole pixels; at density 2.0 the channel column is 280 px and a row
     * plus its margin is 116 px, the step used for every row position.
     */
    private val density = resources.displayMetrics.density
    val channelWidth = (140 * density).toInt()
    private val rowHeight = (56 * density).toInt()
    private val rowMargin = (2 * density).toInt()
    private val timeBarHeight = (32 * density).toInt()

    /** Scrolling to "now" keeps this much of the grid (from its left edge) before the now line. */
    val startOffset = channelWidth * 2

    /** The EPG clock's offset from the system clock (the "epg_time_shift" setting). */
    val timeShiftMilliSeconds: Long = AppUtils.getTimeOffsetMillis()

    /** Channel logos by URL, loaded once. */
    val cache: MutableMap<String, Bitmap> = HashMap()

    private var data: EpgAdapterData? = null
    private var clickListener: EpgClickListener? = null
    /**
     * Compared by identity, so only this very entry object is drawn highlighted.
     */
    private var selectedEntry: EpgEntry? = null
    private var nowButton: TextView? = null

    /**
     * The EPG-clock time at grid x = channelWidth, and the latest end time covered; millisPerPixel
     * stays at least 1.
     */
    private var timeLowerBoundary = 0L
    private var timeUpperBoundary = 0L
    private var millisPerPixel = 1L

    private val scroller = OverScroller(context)
    private val gestureDetector = GestureDetector(context, GestureListener())
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 14 * density
        color = ContextCompat.getColor(context, R.color.white)
    }
    private val rect = Rect()
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    /**
     * Runs before layout, so the scale first comes from the display width and is redone in
     * onSizeChanged.
     */
    init {
        isFocusable = true
        calculateBoundaries()
    }

    fun setEPGClickListener(listener: EpgClickListener?) {
        clickListener = listener
    }

    fun setEPGData(epgData: EpgAdapterData?) {
        data = epgData
    }

    /**
     * Recalculates the time window from the data and draws again, marking [selected]. Scrolls to
     * "now" (smoothly with [withAnimation]) and puts a "now" button into [parent] once, bottom
     * right, which calls [EpgClickListener.scrollToNow].
     */
    fun redraw(selected: EpgEntry?, withAnimation: Boolean, parent: RelativeLayout) {
        selectedEntry = selected
        calculateBoundaries()
        // Created and added on the first call only; later calls with another parent leave it where
        // it is.
        if (nowButton == null) {
            val button = TextView(context)
            button.text = context.getString(R.string.now)
            button.setTextColor(ContextCompat.getColor(context, R.color.white))
            button.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent))
            val pad = (8 * density).toInt()
            button.setPadding(pad * 2, pad, pad * 2, pad)
            button.isFocusable = true
            button.setOnClickListener { clickListener?.scrollToNow() }
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
            params.setMargins(pad, pad, pad, pad)
            parent.addView(button, params)
            nowButton = button
        }
        // Puts the now line startOffset px from the view's left edge: with the now line at grid x
        // 5000 and startOffset 560, the target scroll is 4440.
        val target = xFromTime(System.currentTimeMillis() + timeShiftMilliSeconds) - startOffset
        if (withAnimation) {
            // The distance is measured to the clamped target, so the 600 ms animation ends at a
            // reachable position.
            scroller.startScroll(scrollX, scrollY, clampX(target) - scrollX, 0, 600)
            postInvalidateOnAnimation()
        } else {
            scrollTo(target, scrollY)
        }
        invalidate()
    }

    /** Grid x (before scrolling) of a time on the EPG clock. */
    fun xFromTime(time: Long): Int = channelWidth + ((time - timeLowerBoundary) / millisPerPixel).toInt()

    /**
     * Inverse of xFromTime; at 6585 ms per pixel, x = channelWidth + 546 maps back to 3,595,410 ms
     * after the lower boundary, a little short of the hour that produced it, because xFromTime
     * truncates.
     */
    private fun timeFromX(x: Int): Long = timeLowerBoundary + (x - channelWidth) * millisPerPixel

    /** The window spans the data's programmes, and at least a day around now. */
    private fun calculateBoundaries() {
        val now = System.currentTimeMillis() + timeShiftMilliSeconds
        var lower = now - HALF_DAY
        var upper = now + HALF_DAY
        val d = data
        if (d != null) {
            for (i in 0 until d.channelCount) {
                for (entry in d.getEntries(i)) {
                    // Only positive starts earlier than the window widen it, so zero or negative
                    // starts are ignored; any later end widens the upper bound.
                    if (entry.start in 1 until lower) lower = entry.start
                    if (entry.end > upper) upper = entry.end
                }
            }
        }
        timeLowerBoundary = lower
        timeUpperBoundary = upper
        val programWidth = (if (width > 0) width else resources.displayMetrics.widthPixels) - channelWidth
        // Three hours fill the programme area: 1920 px wide with a 280 px column gives 10,800,000
        // / 1640 = 6585 ms per pixel; both coercions keep this division and the later divisions by
        // millisPerPixel away from zero.
        millisPerPixel = (HOURS_IN_VIEWPORT / programWidth.coerceAtLeast(1)).coerceAtLeast(1L)
    }

    private fun maxScrollX(): Int = (xFromTime(timeUpperBoundary) - width).coerceAtLeast(0)

    private fun maxScrollY(): Int {
        val rows = data?.channelCount ?: 0
        // At density 2.0, 20 channels make 64 + 20 * 116 = 2384 px, so a 1000 px tall view can
        // scroll 1384 px.
        return (timeBarHeight + rows * (rowHeight + rowMargin) - height).coerceAtLeast(0)
    }

    private fun clampX(x: Int) = x.coerceIn(0, maxScrollX())

    /**
     * Drags, flings, the animated scroll and redraw all end up here, so both offsets stay between
     * 0 and their maximum.
     */
    override fun scrollTo(x: Int, y: Int) {
        super.scrollTo(clampX(x), y.coerceIn(0, maxScrollY()))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        calculateBoundaries()
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, scroller.currY)
            postInvalidateOnAnimation()
        }
    }

    /**
     * onDown returns true, so the detector claims the gesture and receives the rest of its events.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event)

    private fun rowTop(index: Int): Int = timeBarHeight + index * (rowHeight + rowMargin)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val left = scrollX
        val top = scrollY
        val d = data
        if (d != null) {
            // The canvas is already shifted by the scroll, so everything is drawn in grid
            // coordinates; with scrollY 500, (500 - 64) / 116 gives row 3, whose 412 to 524 px
            // band is the first one visible.
            val firstRow = ((top - timeBarHeight) / (rowHeight + rowMargin)).coerceAtLeast(0)
            for (i in firstRow until d.channelCount) {
                val y = rowTop(i)
                if (y > top + height) break
                drawEntries(canvas, d, i, y, left)
                // The channel cell is drawn at the scroll offset, so the column stays in place
                // while the grid scrolls sideways.
                drawChannel(canvas, d.getChannel(i), y, left)
            }
        }
        drawTimeBar(canvas, left, top)
        val nowX = xFromTime(System.currentTimeMillis() + timeShiftMilliSeconds)
        // The line is skipped while now lies left of the programme area, behind the channel
        // column.
        if (nowX >= left + channelWidth) {
            paint.color = ContextCompat.getColor(context, R.color.colorAccent)
            canvas.drawRect(nowX.toFloat(), top.toFloat(), nowX + 2 * density, (top + height).toFloat(), paint)
        }
    }

    private fun drawEntries(canvas: Canvas, d: EpgAdapterData, index: Int, y: Int, left: Int) {
        for (entry in d.getEntries(index)) {
            // Each cell is clipped to the visible programme area; cells wholly outside it give end
            // <= start and are skipped.
            val start = maxOf(xFromTime(entry.start), left + channelWidth)
            val end = minOf(xFromTime(entry.end), left + width)
            if (end <= start) continue
            paint.color = ContextCompat.getColor(
                context, if (entry === selectedEntry) R.color.colorAccent else R.color.colorPrimary
            )
            rect.set(start + rowMargin, y, end, y + rowHeight)
            canvas.drawRect(rect, paint)
            drawText(canvas, entry.title, rect)
        }
    }

    private fun drawChannel(canvas: Canvas, key: EpgKey, y: Int, left: Int) {
        paint.color = ContextCompat.getColor(context, R.color.black)
        rect.set(left, y, left + channelWidth, y + rowHeight)
        canvas.drawRect(rect, paint)
        val url = key.iconUrl
        // An empty or missing URL means no logo and no load; the name then spans the whole cell.
        val logo = if (url.isNullOrEmpty()) null else cache[url]
        if (logo != null) {
            val size = rowHeight - 2 * rowMargin
            rect.set(left + rowMargin, y + rowMargin, left + rowMargin + size, y + rowMargin + size)
            canvas.drawBitmap(logo, null, rect, paint)
            rect.set(left + size + 2 * rowMargin, y, left + channelWidth, y + rowHeight)
        } else if (!url.isNullOrEmpty()) {
            loadLogo(url)
        }
        drawText(canvas, key.name, rect)
    }

    private fun drawTimeBar(canvas: Canvas, left: Int, top: Int) {
        paint.color = ContextCompat.getColor(context, R.color.black)
        canvas.drawRect(left.toFloat(), top.toFloat(), (left + width).toFloat(), (top + timeBarHeight).toFloat(), paint)
        // Labels every half hour, or every whole number of half hours that leaves room for a label.
        val step = HALF_HOUR * (1 + (textPaint.measureText("00:00 ") * millisPerPixel / HALF_HOUR).toLong())
        // Rounds the time at the column's edge down to a multiple of step counted from the epoch,
        // so the first label can fall left of the column and is skipped below.
        var time = timeFromX(left + channelWidth) / step * step
        while (xFromTime(time) < left + width) {
            val x = xFromTime(time)
            if (x >= left + channelWidth) {
                canvas.drawText(timeFormat.format(Date(time)), x.toFloat(), top + timeBarHeight * 0.7f, textPaint)
            }
            time += step
        }
    }

    private fun drawText(canvas: Canvas, text: String, bounds: Rect) {
        val pad = 6 * density
        val shown = TextUtils.ellipsize(text, textPaint, bounds.width() - 2 * pad, TextUtils.TruncateAt.END)
        canvas.drawText(shown, 0, shown.length, bounds.left + pad, bounds.exactCenterY() + textPaint.textSize / 3, textPaint)
    }

    private fun loadLogo(url: String) {
        Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                cache[url] = resource
                invalidate()
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            scroller.forceFinished(true)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // Distances are old minus new position, so adding them moves the content with the
            // finger.
            scrollTo(scrollX + distanceX.toInt(), scrollY + distanceY.toInt())
            invalidate()
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Velocities are negated because the scroll offset moves against the finger; the
            // bounds match the ones scrollTo enforces.
            scroller.fling(scrollX, scrollY, -velocityX.toInt(), -velocityY.toInt(), 0, maxScrollX(), 0, maxScrollY())
            postInvalidateOnAnimation()
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val d = data ?: return true
            val x = e.x.toInt() + scrollX
            val y = e.y.toInt() + scrollY
            if (y < scrollY + timeBarHeight) return true
            // With scrollY 500, a tap at view y 300 is grid y 800, and (800 - 64) / 116 gives row
            // 6.
            val index = (y - timeBarHeight) / (rowHeight + rowMargin)
            if (index >= d.channelCount) return true
            // Uses the view x, because the channel column doesn't scroll sideways.
            if (e.x < channelWidth) {
                clickListener?.onChannelSelected(index, d.getChannel(index))
            } else {
                val time = timeFromX(x)
                val entries = d.getEntries(index)
                // Picks the first entry whose start <= time < end; a tap in a gap selects nothing.
                val subIndex = entries.indexOfFirst { time >= it.start && time < it.end }
                if (subIndex >= 0) {
                    selectedEntry = entries[subIndex]
                    clickListener?.onEntrySelected(index, subIndex, entries[subIndex])
                    invalidate()
                }
            }
            return true
        }
    }

    companion object {
        /**
         * All in milliseconds; HOURS_IN_VIEWPORT is three hours.
         */
        private const val HALF_HOUR = 30 * 60 * 1000L
        private const val HALF_DAY = 12 * 60 * 60 * 1000L
        private const val HOURS_IN_VIEWPORT = 3 * 60 * 60 * 1000L
    }
}
