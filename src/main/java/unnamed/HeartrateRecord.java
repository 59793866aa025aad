/*
 * One heart-rate reading: its integer timestamp and pulse value, as stored in the heartrate table.
 */
package unnamed;

public class HeartrateRecord {
    public int time; // метка времени
    public int heartrate; // значение пульса

    public HeartrateRecord (int time, int heartrate) {
        this.time = time;
        this.heartrate = heartrate;
    }
}
