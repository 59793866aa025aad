/*
 * Delivers one notification's bytes to its listener on callbackExecutor. A null listener, which
 * comes from an unregistered characteristic, makes it do nothing.
 */
package unnamed;

class NotifyTask implements Runnable
{
    final NotifyListener listener;

    final byte[] data;

    NotifyTask(final NotifyListener listener, final byte[] data) {
        this.listener = listener;
        this.data = data;
    }

    @Override
    public void run() {
        if (this.listener != null) {
            this.listener.onNotify(this.data);
        }
    }
}
