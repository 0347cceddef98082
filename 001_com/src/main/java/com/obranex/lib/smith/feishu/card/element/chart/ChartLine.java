/*
 * Line-chart spec whose data points are JSON objects keyed by the current xField and yField names.
 */
package com.obranex.lib.smith.feishu.card.element.chart;

import com.alibaba.fastjson.JSONObject;
import com.obranex.lib.smith.feishu.card.element.Chart;

import java.util.LinkedList;
import java.util.List;

/**
 * 折线图; each data point is keyed by the names in xField and yField.
 */
public class ChartLine implements Chart.IChartSpec {
    public String type = "line";
    public final Title title = new Title();
    public String xField;
    public String yField;
    public final Data data = new Data();

    public static class Title {
        public String text;
    }

    public class Data {
        public final List<JSONObject> values = new LinkedList<>();

        /**
         * The keys are read from the enclosing chart when add runs, so set xField and yField
         * first; later renames do not rekey points already stored.
         */
        public void add(Object x, Object y) {
            JSONObject point = new JSONObject();
            point.put(xField, x);
            point.put(yField, y);
            this.values.add(point);
        }
    }
}
