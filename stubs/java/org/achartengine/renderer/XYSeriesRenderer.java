// Stand-in for achartengine's XYSeriesRenderer (org.achartengine.renderer): how one series is
// drawn (line colour and width, the fill under it, value labels, legend entry). achartengine is
// not served by any registry; GraphicalView draws with these settings.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesRenderer {
    private int color = Color.BLUE;
    private float lineWidth = 1f;
    private boolean displayChartValues;
    private boolean showLegendItem = true;
    private final List<FillOutsideLine> fillOutsideLines = new ArrayList<>();

    /** A filled area between the line and an edge of the chart. */
    public static class FillOutsideLine {
        /**
         * Only BOUNDS_ALL; achartengine also has types that fill above or below the line or a set
         * level.
         */
        public enum Type {
            /** Fills everything between the line and the bottom of the chart. */
            BOUNDS_ALL
        }

        private final Type type;
        private int color = Color.argb(125, 0, 0, 200);

        public FillOutsideLine(Type type) {
            this.type = type;
        }

        public Type getType() {
            return type;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

    public void addFillOutsideLine(FillOutsideLine fill) {
        fillOutsideLines.add(fill);
    }

    public FillOutsideLine[] getFillOutsideLine() {
        return fillOutsideLines.toArray(new FillOutsideLine[0]);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public boolean isDisplayChartValues() {
        return displayChartValues;
    }

    public void setDisplayChartValues(boolean display) {
        this.displayChartValues = display;
    }

    public boolean isShowLegendItem() {
        return showLegendItem;
    }

    public void setShowLegendItem(boolean showLegendItem) {
        this.showLegendItem = showLegendItem;
    }
}
