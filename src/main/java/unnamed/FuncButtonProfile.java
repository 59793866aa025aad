/*
 * A mutable record of one button profile. HeadsetController reads timeInterval as the tap-grouping
 * delay in milliseconds, playerPackage as the target for media keys, and showTrackName with
 * trackNameTranslit for track titles.
 */
package unnamed;

/**
 * One row of the function-button profile table (ProfileDatabase), fields in column order.
 */
public class FuncButtonProfile {

    public int id;
    public String name;
    public String playerPackage;
    public int timeInterval;
    public int headsetConnect;
    public int headsetDisconnect;
    public int callConnect;
    public int lowLatencyAlways;
    public int showTrackName;
    public int trackNameTranslit;
    public int longTapEndCall;

    public FuncButtonProfile(int id, String name, String playerPackage, int timeInterval, int headsetConnect, int headsetDisconnect, int callConnect, int lowLatencyAlways, int showTrackName, int trackNameTranslit, int longTapEndCall) {
        this.id = id;
        this.name = name;
        this.playerPackage = playerPackage;
        this.timeInterval = timeInterval;
        this.headsetConnect = headsetConnect;
        this.headsetDisconnect = headsetDisconnect;
        this.callConnect = callConnect;
        this.lowLatencyAlways = lowLatencyAlways;
        this.showTrackName = showTrackName;
        this.trackNameTranslit = trackNameTranslit;
        this.longTapEndCall = longTapEndCall;
    }

    /**
     * A profile known only by id and name (the spinner's "new profile" entry).
     */
    public FuncButtonProfile(int id, String name) {
        // Every other field keeps its default. A null playerPackage sends media keys to the active
        // session, and a timeInterval of 0 gives no wait for further taps.
        this.id = id;
        this.name = name;
    }

}
