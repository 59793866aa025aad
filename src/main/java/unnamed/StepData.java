/*
 * Plain holder for one steps reading. All fields start at zero or false, only steps can be read
 * back through a getter, and toString prints just the step count.
 */
package unnamed;

public class StepData {
    private int steps = 0;
    private int calories = 0;
    private int heartRate = 0;
    private int distance = 0;
    private int timestamp = 0;
    private boolean active = false;

    public StepData(){}
    public StepData(int steps){
        this.steps = steps;
        this.timestamp = steps;
    }

    public void onIdle() {}

    public int getSteps() {
        return steps;
    }
    public void setDistance(int distance) {
        this.distance = distance;
    }
    public void setActive(boolean active) {
        this.active = active;
    }
    public void setTimestamp(int unixTimestamp){
        this.timestamp = unixTimestamp;
    }
    public void setCalories(int calories) {
        this.calories = calories;
    }
    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    @Override
    public String toString(){
        return "steps:" + steps;
    }
}
