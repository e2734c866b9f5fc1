package at.welririo.serversigns.LazyLemons;

//counts the server ticks: scheduled every tick, getTPS() gives the ticks per second over the recent ticks
public class Lag implements Runnable {

	private static final int RECENT = 20;
	private static final long[] ticks = new long[RECENT];
	private static int count = 0;

	public void run() {
		ticks[count % RECENT] = System.nanoTime();
		count++;
	}

	public static double getTPS() {
		if (count < RECENT) {
			return 20;
		}
		// The oldest kept stamp sits in the next slot, giving 19 intervals, so 1.9 seconds gives
		// 10 TPS.
		long elapsed = ticks[(count - 1) % RECENT] - ticks[count % RECENT];
		return Math.min(20, (RECENT - 1) * 1000000000.0 / elapsed);
	}

}
