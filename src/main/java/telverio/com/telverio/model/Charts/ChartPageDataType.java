package telverio.com.telverio.model.Charts;

import java.util.ArrayList;
import java.util.List;

/**
 * One chart page (a week, month or year): a bar per x label with its steps and distance, the
 * page's date range for the legend, and the totals over the page's days up to today.
 */
public class ChartPageDataType {

    public String title = "";
    public String legend = "";
    public List<String> xAxisLabels = new ArrayList<String>();
    public List<Double> yStepValues = new ArrayList<Double>();
    public List<Double> yDistValues = new ArrayList<Double>();
    public double totalStepValues = 0;
    public double totalDistValues = 0;
    /** Days of the page up to today; at least 1, as the averages divide by it. */
    public int totalDays = 0;
}
