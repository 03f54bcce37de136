package app.dialog;

public final class DeferredCall implements Runnable {
    public final UpdateDialog dialog;
    public final double first;
    public final double second;
    public final double third;

    public DeferredCall(UpdateDialog updateDialog, double d, double d2, double d3) {
        this.dialog = updateDialog;
        this.first = d;
        this.second = d2;
        this.third = d3;
    }

    @Override
    public final void run() {
        this.dialog.updateProgressUi(this.first, this.second, this.third);
    }
}
