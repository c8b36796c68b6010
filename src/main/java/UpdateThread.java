final class UpdateThread extends Thread {
    private final GameScreen canvas;

    UpdateThread(GameScreen canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        // destroyApp clears the screen's updateThread, which ends this loop.
        while (this.canvas.updateThread == this) {
            // PaintThread sets updateDue after each tick, and this loop clears it after one pass.
            // That allows at most one update per paint tick.
            if (this.canvas.updateDue) {
                long startTime = System.currentTimeMillis();
                if (this.canvas.updatesEnabled) {
                    try {
                        this.canvas.update();
                    } catch (Exception e) {
                        // on failure, collect garbage at most every two seconds
                        if (startTime - GameScreen.getLastGcTime(this.canvas) > 2000L) {
                            System.gc();
                            GameScreen.setLastGcTime(this.canvas, startTime);
                        }
                    }
                }
                this.canvas.updateDue = false;
                long elapsed = System.currentTimeMillis() - startTime;

                try {
                    // Pads each pass to getUpdatePeriod milliseconds. With a 50 ms budget and 12 ms
                    // used, it sleeps 38 ms.
                    if (elapsed < GameScreen.getUpdatePeriod(this.canvas)) {
                        Thread.sleep(GameScreen.getUpdatePeriod(this.canvas) - elapsed);
                    }
                } catch (InterruptedException e) {
                }
            } else {
                Thread.yield();
            }
        }
    }
}
