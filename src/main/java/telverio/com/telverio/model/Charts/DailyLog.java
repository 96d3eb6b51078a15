package telverio.com.telverio.model.Charts;

import android.util.Log;

import telverio.com.telverio.model.BNSBodyData;
import telverio.com.telverio.model.BleEpgDailyLogData;
import telverio.com.telverio.model.Database.DailyLogRecords;
import telverio.com.telverio.model.Database.EPGData;
import telverio.com.telverio.model.Database.SystemSettings;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.utill.AppUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Daily logs: stores the logs received from the units in the database, and builds the week, month
 * and year chart pages from it.
 */
public class DailyLog {

    private static final String TAG = "DailyLog";

    /**
     * Map keys of the staged logs, indexed by Enums.EpgPositionType ordinal.
     */
    private static final String[] POSITION_KEYS = {"LOWER_RIGHT", "UPPER_RIGHT", "LOWER_LEFT", "UPPER_LEFT"};

    private static DailyLog instance;

    /**
     * Pages ordered oldest to newest; the last page is the current period. Each list is replaced on
     * every read and never empty after it.
     */
    public static List<ChartPageDataType> weeklyDataLog = new ArrayList<ChartPageDataType>();
    public static List<ChartPageDataType> monthlyDataLog = new ArrayList<ChartPageDataType>();
    public static List<ChartPageDataType> yearlyDataLog = new ArrayList<ChartPageDataType>();

    public static DailyLog sharedInstance() {
        if (instance == null) {
            instance = new DailyLog();
        }
        return instance;
    }

    /**
     * Writes the staged logs (BNSBodyData.uuidEpgDailyLogData) to the database: per day the merge
     * of all positions into daily_logs, and each position's log into epg_data. A stored day keeps
     * its larger counters, so a transfer from one leg does not lower what both legs gave.
     */
    public void updateDailyLogsFromBle() {
        try {
            HashMap<Integer, DailyLogRecords> stored = new HashMap<Integer, DailyLogRecords>();
            for (DailyLogRecords record : DailyLogRecords.fetchAllRecords()) {
                stored.put(record.daysSince2000, record);
            }

            for (HashMap dayLogs : BNSBodyData.uuidEpgDailyLogData.values()) {
                BleEpgDailyLogData[] logs = new BleEpgDailyLogData[POSITION_KEYS.length];
                for (int i = 0; i < POSITION_KEYS.length; i++) {
                    logs[i] = (BleEpgDailyLogData) dayLogs.get(POSITION_KEYS[i]);
                    if (logs[i] != null) {
                        EPGData.insertOrUpdateRecord(EPGData.getEPGDataRecord(logs[i], Enums.EpgPositionType.values()[i]));
                    }
                }

                // A log whose position was never set is stored under "" and only counts for the day.
                DailyLogRecords record = DailyLogRecords.combineLogRecord(
                        DailyLogRecords.getDailyLogRecords(logs[0], logs[1], logs[2], logs[3]),
                        (BleEpgDailyLogData) dayLogs.get(""));
                if (record == null) {
                    continue;
                }

                DailyLogRecords old = stored.get(record.daysSince2000);
                if (old != null) {
                    record.stepCount = Math.max(record.stepCount, old.stepCount);
                    record.gaitModeTime = Math.max(record.gaitModeTime, old.gaitModeTime);
                    record.walkingTime = Math.max(record.walkingTime, old.walkingTime);
                    record.pace = Math.max(record.pace, old.pace);
                    record.swingToStanceRatio = Math.max(record.swingToStanceRatio, old.swingToStanceRatio);
                }
                DailyLogRecords.insertOrUpdateRecord(record);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception : " + ex.getMessage());
        }
    }

    /**
     * Rebuilds the three page lists from daily_logs, from the period of the oldest day to the
     * period of today. With no readable records there is still the current period, all zeros.
     */
    public void readDailyLogsFromDatabase() {
        int today = AppUtil.getDaysSince2000(new Date());
        int firstDay = today;
        HashMap<Integer, Integer> steps = new HashMap<Integer, Integer>();
        try {
            ArrayList<DailyLogRecords> records = DailyLogRecords.fetchAllRecords();
            for (DailyLogRecords record : records) {
                steps.put(record.daysSince2000, record.stepCount);
            }
            if (records.size() > 0) {
                firstDay = Math.min(firstDay, records.get(0).daysSince2000);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception : " + ex.getMessage());
        }

        weeklyDataLog = buildPages(Calendar.WEEK_OF_YEAR, Calendar.DAY_OF_MONTH, "EEE", firstDay, today, steps);
        monthlyDataLog = buildPages(Calendar.MONTH, Calendar.DAY_OF_MONTH, "d", firstDay, today, steps);
        yearlyDataLog = buildPages(Calendar.YEAR, Calendar.MONTH, "MMM", firstDay, today, steps);
    }

    /**
     * One page per period (a week, month or year) and one bar per barField step (a day or a
     * month) in it. A bar's value is its steps per day over its days up to today, so a day bar is
     * that day's steps and a month bar is the month's daily average.
     */
    private static List<ChartPageDataType> buildPages(int pageField, int barField, String labelPattern,
                                                      int firstDay, int today, HashMap<Integer, Integer> steps) {
        Locale locale = AppUtil.getCurrentLocale();
        SimpleDateFormat labelFormat = new SimpleDateFormat(labelPattern, locale);
        List<ChartPageDataType> pages = new ArrayList<ChartPageDataType>();

        Calendar pageStart = periodStart(AppUtil.getDateFromDaysSince2000(firstDay), pageField);
        while (AppUtil.getDaysSince2000(pageStart.getTime()) <= today) {
            Calendar pageEnd = (Calendar) pageStart.clone();
            pageEnd.add(pageField, 1);

            ChartPageDataType page = new ChartPageDataType();
            page.legend = legend(pageStart, pageEnd, pageField, locale);

            Calendar bar = (Calendar) pageStart.clone();
            while (bar.before(pageEnd)) {
                Calendar barEnd = (Calendar) bar.clone();
                barEnd.add(barField, 1);

                int barSteps = 0;
                int barDays = 0;
                int endDay = AppUtil.getDaysSince2000(barEnd.getTime());
                for (int day = AppUtil.getDaysSince2000(bar.getTime()); day < endDay && day <= today; day++) {
                    Integer daySteps = steps.get(day);
                    barSteps += (daySteps != null) ? daySteps : 0;
                    barDays++;
                }
                double value = (barDays > 0) ? (double) barSteps / barDays : 0.0;

                page.xAxisLabels.add(labelFormat.format(bar.getTime()));
                page.yStepValues.add(value);
                page.yDistValues.add(ChartDailyLogType.getDistance(value));
                page.totalStepValues += barSteps;
                page.totalDays += barDays;
                bar = barEnd;
            }
            page.totalDistValues = ChartDailyLogType.getDistance(page.totalStepValues);

            pages.add(page);
            pageStart = pageEnd;
        }
        return pages;
    }

    /**
     * Midnight of the first day of the week (by SystemSettings.firstDayOfWeek, 0 = Monday and
     * 1 = Sunday), month or year that holds the date.
     */
    private static Calendar periodStart(Date date, int pageField) {
        Calendar start = Calendar.getInstance();
        start.setTime(AppUtil.startOfDay(date));
        if (pageField == Calendar.WEEK_OF_YEAR) {
            int firstWeekDay = (SystemSettings.firstDayOfWeek == 1) ? Calendar.SUNDAY : Calendar.MONDAY;
            start.add(Calendar.DAY_OF_MONTH, -((start.get(Calendar.DAY_OF_WEEK) - firstWeekDay + 7) % 7));
        } else if (pageField == Calendar.MONTH) {
            start.set(Calendar.DAY_OF_MONTH, 1);
        } else {
            start.set(Calendar.DAY_OF_YEAR, 1);
        }
        return start;
    }

    /**
     * The page's dates: "first day - last day" for a week, "June 2019" for a month, "2019" for a year.
     */
    private static String legend(Calendar start, Calendar end, int pageField, Locale locale) {
        if (pageField == Calendar.WEEK_OF_YEAR) {
            Calendar lastDay = (Calendar) end.clone();
            lastDay.add(Calendar.DAY_OF_MONTH, -1);
            DateFormat dayFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
            return dayFormat.format(start.getTime()) + " - " + dayFormat.format(lastDay.getTime());
        }
        String pattern = (pageField == Calendar.MONTH) ? "LLLL yyyy" : "yyyy";
        return new SimpleDateFormat(pattern, locale).format(start.getTime());
    }
}
