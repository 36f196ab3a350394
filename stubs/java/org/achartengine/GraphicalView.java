// Stand-in for achartengine's GraphicalView (org.achartengine): the view that shows a chart.
// achartengine is not served by any registry; this small replacement draws a line chart of the
// dataset's series with android.graphics: margins, axes, optional axis labels, the line with its
// filled area, optional point values and legend, and panning by drag where the renderer allows it.
package org.achartengine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Locale;

@SuppressLint("ViewConstructor")
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float margin;
    // the pan offset in data units, and the last touch point of a drag
    private double panX;
    private double panY;
    private float lastTouchX;
    private float lastTouchY;

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.margin = 12 * context.getResources().getDisplayMetrics().density;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = margin, top = margin, right = getWidth() - margin, bottom = getHeight() - margin;
        if (right <= left || bottom <= top) {
            return;
        }
        // the data range over all series; y always includes 0 so rates grow from the baseline
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = 0, maxY = 0;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
                minY = Math.min(minY, series.getY(i));
                maxY = Math.max(maxY, series.getY(i));
            }
        }
        if (minX > maxX) {
            minX = 0;
            maxX = 1;
        }
        if (maxX == minX) {
            maxX = minX + 1;
        }
        if (maxY == minY) {
            maxY = minY + 1;
        }
        minX += panX;
        maxX += panX;
        minY += panY;
        maxY += panY;
        float scaleX = (float) ((right - left) / (maxX - minX));
        float scaleY = (float) ((bottom - top) / (maxY - minY));

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getMarginsColor());
        canvas.drawRect(0, 0, getWidth(), top, paint);
        canvas.drawRect(0, bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, getWidth(), bottom, paint);

        paint.setStrokeWidth(1);
        paint.setColor(renderer.getXAxisColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        paint.setColor(renderer.getYAxisColor());
        canvas.drawLine(left, top, left, bottom, paint);
        drawAxisLabels(canvas, renderer.getXLabels(), minX, maxX, left, right, bottom, true);
        drawAxisLabels(canvas, renderer.getYLabels(), minY, maxY, bottom, top, left, false);

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
            int count = series.getItemCount();
            if (count == 0) {
                continue;
            }
            Path line = new Path();
            for (int i = 0; i < count; i++) {
                float x = left + (float) (series.getX(i) - minX) * scaleX;
                float y = bottom - (float) (series.getY(i) - minY) * scaleY;
                if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            // Every fill is drawn as the area from the line down to the bottom of the chart,
            // whatever its type. achartengine instead fills above, below or between bounds
            // according to the FillOutsideLine type.
            for (XYSeriesRenderer.FillOutsideLine fill : seriesRenderer.getFillOutsideLine()) {
                // BOUNDS_ALL: the area between the line and the bottom of the chart
                Path area = new Path(line);
                area.lineTo(left + (float) (series.getX(count - 1) - minX) * scaleX, bottom);
                area.lineTo(left + (float) (series.getX(0) - minX) * scaleX, bottom);
                area.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fill.getColor());
                canvas.drawPath(area, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(seriesRenderer.getLineWidth());
            paint.setColor(seriesRenderer.getColor());
            canvas.drawPath(line, paint);
            if (seriesRenderer.isDisplayChartValues()) {
                paint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < count; i++) {
                    canvas.drawText(format(series.getY(i)), left + (float) (series.getX(i) - minX) * scaleX,
                            bottom - (float) (series.getY(i) - minY) * scaleY - 4, paint);
                }
            }
        }
        canvas.restore();

        // the legend: one title per series that shows a legend entry, along the top margin
        paint.setStyle(Paint.Style.FILL);
        float legendX = left;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            String title = dataset.getSeriesAt(s).getTitle();
            if (renderer.getSeriesRendererAt(s).isShowLegendItem() && title != null && !title.isEmpty()) {
                paint.setColor(renderer.getSeriesRendererAt(s).getColor());
                canvas.drawText(title, legendX, top - 2, paint);
                legendX += paint.measureText(title) + margin;
            }
        }
    }

    // count evenly spaced labels from min to max, along x (under the axis) or y (left of it)
    private void drawAxisLabels(Canvas canvas, int count, double min, double max, float from, float to,
                                float at, boolean alongX) {
        if (count <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(alongX ? renderer.getXAxisColor() : renderer.getYAxisColor());
        for (int i = 0; i <= count; i++) {
            float pos = from + (to - from) * i / count;
            String label = format(min + (max - min) * i / count);
            if (alongX) {
                canvas.drawText(label, pos, at + paint.getTextSize(), paint);
            } else {
                canvas.drawText(label, 0, pos, paint);
            }
        }
    }

    private static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch here only pans. achartengine's GraphicalView also zooms, by pinch and by its zoom
        // buttons, when the renderer enables it.
        if (!renderer.isPanXEnabled() && !renderer.isPanYEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // one view width of drag moves the chart by its whole visible range
                double spanX = Math.max(1, dataSpan(true));
                double spanY = Math.max(1, dataSpan(false));
                if (renderer.isPanXEnabled() && getWidth() > 0) {
                    panX -= (event.getX() - lastTouchX) / getWidth() * spanX;
                }
                if (renderer.isPanYEnabled() && getHeight() > 0) {
                    panY += (event.getY() - lastTouchY) / getHeight() * spanY;
                }
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private double dataSpan(boolean alongX) {
        double min = 0, max = 0;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                double v = alongX ? series.getX(i) : series.getY(i);
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        }
        return max - min;
    }
}
