/*
 * Receives the bytes of each notification on a characteristic.
 */
package unnamed;

public interface NotifyListener
{
    void onNotify(byte[] data);

    default void noOp() {}
}
