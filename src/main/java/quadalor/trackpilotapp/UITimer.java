package quadalor.trackpilotapp;

import android.os.Handler;

/**
 * Runs a runnable on the given handler every interval milliseconds, the first time one interval
 * after start.
 */
public class UITimer {

	private final Handler handler;
	private final Runnable runnable;
	private final int interval;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			runnable.run();
			handler.postDelayed(this, interval);
		}
	};

	public UITimer(Handler handler, Runnable runnable, int interval) {
		this.handler = handler;
		this.runnable = runnable;
		this.interval = interval;
	}

	public void start() {
		handler.postDelayed(tick, interval);
	}

	public void stop() {
		handler.removeCallbacks(tick);
	}
}
