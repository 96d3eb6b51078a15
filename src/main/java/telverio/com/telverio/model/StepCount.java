package telverio.com.telverio.model;

/**
 * One row of the every_day table: a day ("yyyy-MM-dd"), the time it was written and its step count.
 */
public class StepCount {

    private String date;
    private long time;
    private float stepCount;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getStepCount() {
        return stepCount;
    }

    public void setStepCount(float stepCount) {
        this.stepCount = stepCount;
    }
}
