package example;

import com.obranex.lib.smith.feishu.card.Card;
import com.obranex.lib.smith.feishu.card.Header;
import com.obranex.lib.smith.feishu.card.element.chart.ChartLine;
import com.obranex.lib.smith.utils.JsonStd;

/**
 * The smith library's example: a Feishu build-status card with a line chart, printed as its card
 * JSON (what FeiShuApp.send posts as content, there with the chart keys x_field/y_field renamed to
 * xField/yField). Arguments: title, then build durations in seconds.
 */
public class SmithExample {
    public static void main(String[] args) {
        Card card = new Card();
        // The title defaults when no arguments are given.
        card.header.set(args.length > 0 ? args[0] : "Nightly build", Header.Color.SUC);
        card.div().markdown$button("**passed** on main", "Open").button.primary().href("https://ci.example/builds");
        ChartLine line = card.chart().line();
        line.title.text = "duration (s)";
        line.xField = "run";
        line.yField = "seconds";
        // Starts at 1 because args[0] is the title. Each x value is the argument's index, and a
        // non-numeric value throws NumberFormatException.
        for (int i = 1; i < args.length; i++) {
            line.data.add(i, Double.parseDouble(args[i]));
        }
        System.out.println(JsonStd.toString(card));
    }
}
