final class PaintThread extends Thread {
    private final GameScreen canvas;

    PaintThread(GameScreen canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        // destroyApp clears the screen's paintThread, which ends this loop.
        while (this.canvas.paintThread == this) {
            long startTime = System.currentTimeMillis();

            try {
                this.canvas.tick();
                // Music advances only while no update is waiting.
                if (this.canvas.musicEnabled && !this.canvas.updateDue) {
                    this.canvas.musicTick();
                }
            } catch (Exception e) {
            }

            this.canvas.updateDue = true;
            long elapsed = System.currentTimeMillis() - startTime;

            try {
                // Pads each tick to getPaintPeriod milliseconds. A tick that overruns the budget
                // starts the next one at once.
                if (elapsed < GameScreen.getPaintPeriod(this.canvas)) {
                    Thread.sleep(GameScreen.getPaintPeriod(this.canvas) - elapsed);
                }
            } catch (InterruptedException e) {
            }
        }
    }
}
