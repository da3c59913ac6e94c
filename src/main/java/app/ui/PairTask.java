/*
 * Runnable posted to TvPairManager's main-looper handler; kind 0 retries the socket connection and
 * the other kinds report connection state to the manager's listener.
 */
package app.ui;

public final class PairTask implements Runnable {

    public final int kind;

    public final TvPairManager manager;

    public PairTask(TvPairManager tvPairManager, int kind) {
        this.kind = kind;
        this.manager = tvPairManager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        TvPairManager tvPairManager = this.manager;
        switch (kind) {
            case 0:
                // A retry that fires after disconnect(), or with no valid code, does nothing.
                if (tvPairManager.disconnected || tvPairManager.pairCode.length() < 4) {
                    return;
                }
                tvPairManager.openSocket();
                return;
            case 1:
                kotlin.jvm.functions.Function2 listener = tvPairManager.listener;
                if (listener != null) {
                    // Kind 1 reports FALSE with 0. Kind 2 and the default report TRUE with the
                    // attempt count, read when the task runs rather than when it was posted.
                    listener.invoke(Boolean.FALSE, 0);
                    return;
                }
                return;
            case 2:
                kotlin.jvm.functions.Function2 listener2 = tvPairManager.listener;
                if (listener2 != null) {
                    listener2.invoke(Boolean.TRUE, tvPairManager.attempt);
                    return;
                }
                return;
            default:
                kotlin.jvm.functions.Function2 listener3 = tvPairManager.listener;
                if (listener3 != null) {
                    listener3.invoke(Boolean.TRUE, tvPairManager.attempt);
                    return;
                }
                return;
        }
    }
}
