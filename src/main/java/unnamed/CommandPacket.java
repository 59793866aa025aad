/*
 * A mutable holder of a session id, four single-byte parameters, a flag byte and a payload array.
 * The constructor sets every field except flags, which stays 0 until it is assigned.
 */
package unnamed;

/**
 * The Mi Band 1 user-info packet that MiBand1Util.setUserInfo writes (auth and user settings).
 */
public class CommandPacket
{
    public int sessionId;
    public byte param1;
    public byte param2;
    public byte param3;
    public byte param4;
    public byte flags;
    public byte[] payload;

    public CommandPacket(int sessionId, byte param1, byte param2, byte param3, byte param4, byte[] payload)
    {
        this.sessionId = sessionId;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.param4 = param4;
        this.payload = payload;
    }
}
