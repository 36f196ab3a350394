/*
 * Builds an AChartEngine line chart from a list of numeric rates and inserts it into a layout.
 * Kind selects the download, upload or ping data. Each branch copies the list and turns every
 * value into a point whose x is its position. It then wraps the series in a one-series dataset and
 * asks ChartFactory for a view drawn with the supplied renderer. The branches differ only in which
 * captured names the null checks report and in how x is counted. It adds a view to a layout, so it
 * has to run on the UI thread.
 */
package app.listeners;

import android.app.Activity;
import android.widget.LinearLayout;

import com.velbevel.devplayer.activities.SpeedTestActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import kotlin.jvm.internal.Intrinsics;

// Draws a line chart of the collected rates: kind 0 download, kind 1 upload, otherwise ping
public final class ChartRunnable implements Runnable {
    /**
     * Selects the branch in run: 0 download, 1 upload, any other value ping.
     */
    public final int kind;
    /**
     * Raw list of rate values; each element is cast to Number while plotting, so any other element
     * type fails with ClassCastException.
     */
    public final List rates;
    /**
     * Supplies the base context that ChartFactory needs to create the chart view.
     */
    public final SpeedTestActivity activity;
    /**
     * Styling passed unchanged to the line chart; this class never changes it.
     */
    public final XYMultipleSeriesRenderer renderer;
    /**
     * Layout that receives the new chart view.
     */
    public final LinearLayout container;

    @Override
    public final void run() {
        int kind = this.kind;
        // Running x position used only by the ping branch; the other branches count with an int
        // index.
        double count = 0.0;
        switch (kind) {
            case 0: {
                List rates = this.rates;
                Activity baseContext = this.activity;
                XYMultipleSeriesRenderer renderer = this.renderer;
                LinearLayout chartDownload = this.container;
                // Throws NullPointerException, naming the captured list or renderer, if either is
                // null, before any chart work starts.
                Intrinsics.checkNotNullParameter(rates, "$downloadRateList");
                Intrinsics.checkNotNullParameter(renderer, "$multiDownloadRenderer");

                XYSeries xySeries = new XYSeries("");
                xySeries.setTitle("");

                int index = 0;
                // Iterates a copy, so the chart is built from the values present at this moment
                // and the original list is not read again during the loop.
                for (Iterator it = new ArrayList<>(rates).iterator(); it.hasNext();) {
                    Number num = (Number) it.next();
                    double doubleValue = num.doubleValue();
                    int next = index + 1;
                    Integer boxed = index;
                    double x;
                    if (boxed != null) {
                        try {
                            x = boxed.intValue();
                        } catch (Exception e) {
                            e.printStackTrace();
                            x = 0.0;
                        }
                    } else {
                        x = 0.0;
                    }
                    // Point x is the value's position: rates [12.5, 30.1, 8.0] give points (0,
                    // 12.5), (1, 30.1) and (2, 8.0), and an empty list gives an empty series.
                    xySeries.add(x, doubleValue);
                    index = next;
                }

                XYMultipleSeriesDataset xYMultipleSeriesDataset = new XYMultipleSeriesDataset();
                xYMultipleSeriesDataset.addSeries(xySeries);

                // AChartEngine expects the renderer to hold as many series renderers as the
                // dataset has series, which here is one.
                GraphicalView lineChartView =
                        ChartFactory.getLineChartView(baseContext.getBaseContext(), xYMultipleSeriesDataset, renderer);
                Intrinsics.checkNotNullExpressionValue(lineChartView, "getLineChartView(baseCon\u2026t, multiDownloadRenderer)");

                // Index 0 puts the new chart first. Nothing is removed here, so earlier charts
                // stay after it until UiActionRunnable kind 0 empties the layout.
                chartDownload.addView(lineChartView, 0);
                return;
            }
            case 1: {
                List rates = this.rates;
                Activity baseContext = this.activity;
                XYMultipleSeriesRenderer renderer = this.renderer;
                LinearLayout chartUpload = this.container;
                Intrinsics.checkNotNullParameter(rates, "$uploadRateList");
                Intrinsics.checkNotNullParameter(renderer, "$multiUploadRenderer");
                // This branch also checks the container, so a null upload layout fails here rather
                // than at addView.
                Intrinsics.checkNotNullParameter(chartUpload, "$chartUpload");

                XYSeries xySeries = new XYSeries("");
                xySeries.setTitle("");

                int index = 0;
                for (Iterator it = new ArrayList<>(rates).iterator(); it.hasNext();) {
                    Number num = (Number) it.next();
                    double doubleValue = num.doubleValue();
                    int next = index + 1;
                    Integer boxed = index;
                    double x;
                    if (boxed != null) {
                        try {
                            x = boxed.intValue();
                        } catch (Exception e) {
                            e.printStackTrace();
                            x = 0.0;
                        }
                    } else {
                        x = 0.0;
                    }
                    // Same positional x as in the download branch.
                    xySeries.add(x, doubleValue);
                    index = next;
                }

                XYMultipleSeriesDataset xYMultipleSeriesDataset = new XYMultipleSeriesDataset();
                xYMultipleSeriesDataset.addSeries(xySeries);

                GraphicalView lineChartView =
                        ChartFactory.getLineChartView(baseContext.getBaseContext(), xYMultipleSeriesDataset, renderer);
                Intrinsics.checkNotNullExpressionValue(lineChartView, "getLineChartView(baseCon\u2026set, multiUploadRenderer)");

                chartUpload.addView(lineChartView, 0);
                return;
            }
            default: {
                List rates = this.rates;
                Activity baseContext = this.activity;
                XYMultipleSeriesRenderer renderer = this.renderer;
                LinearLayout chartPing = this.container;
                Intrinsics.checkNotNullParameter(rates, "$pingRateList");
                Intrinsics.checkNotNullParameter(renderer, "$multiPingRenderer");

                XYSeries xySeries = new XYSeries("");
                xySeries.setTitle("");

                for (Iterator it = new ArrayList<>(rates).iterator(); it.hasNext();) {
                    Number num = (Number) it.next();
                    // x is the ping's position, counted as a double from 0.0, so ping n lands at x
                    // = n as in the other branches.
                    xySeries.add(count, num.doubleValue());
                    count = 1.0 + count;
                }

                XYMultipleSeriesDataset xYMultipleSeriesDataset = new XYMultipleSeriesDataset();
                xYMultipleSeriesDataset.addSeries(xySeries);

                GraphicalView lineChartView = ChartFactory.getLineChartView(baseContext.getBaseContext(), xYMultipleSeriesDataset, renderer);
                Intrinsics.checkNotNullExpressionValue(lineChartView, "getLineChartView(\n      \u2026                        )");

                chartPing.addView(lineChartView, 0);
                return;
            }
        }
    }

    /**
     * Only stores the captured values; nothing is drawn until run is called.
     */
    public ChartRunnable(List rates, SpeedTestActivity activity, XYMultipleSeriesRenderer renderer, LinearLayout container, int kind) {
        this.kind = kind;
        this.rates = rates;
        this.activity = activity;
        this.renderer = renderer;
        this.container = container;
    }
}
