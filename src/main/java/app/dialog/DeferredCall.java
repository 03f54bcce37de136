/*
 * A Runnable that holds one download-progress snapshot (current MB, total MB, speed) and, when
 * run, hands it to UpdateDialog.updateProgressUi.
 */
package app.dialog;

public final class DeferredCall implements Runnable {
    public final UpdateDialog dialog;
    public final double currentMB;
    public final double sizeMB;
    public final double speed;

    public DeferredCall(UpdateDialog updateDialog, double currentMB, double sizeMB, double speed) {
        this.dialog = updateDialog;
        this.currentMB = currentMB;
        this.sizeMB = sizeMB;
        this.speed = speed;
    }

    @Override
    public final void run() {
        this.dialog.updateProgressUi(this.currentMB, this.sizeMB, this.speed);
    }
}
