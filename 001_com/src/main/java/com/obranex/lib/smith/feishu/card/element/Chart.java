/*
 * Chart element whose chartSpec holds one chart specification. line() installs a new line chart,
 * replacing any earlier spec, and returns it for configuring.
 */
package com.obranex.lib.smith.feishu.card.element;

import com.obranex.lib.smith.feishu.card.Card;
import com.obranex.lib.smith.feishu.card.element.chart.ChartLine;

/**
 * 图表组件
 */
public class Chart implements Card.IElement {
    public String             tag = "chart";
    public IChartSpec chartSpec;

    public ChartLine line() {
        ChartLine chartLine = new ChartLine();
        this.chartSpec = chartLine;
        return chartLine;
    }

    public interface IChartSpec {
    }
}
