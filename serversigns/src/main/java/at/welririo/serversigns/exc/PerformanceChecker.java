/*
 * Watches server TPS and slows the sign refresh when the server lags. A per-tick Lag task samples
 * TPS, and a slower async task compares each sample with the first one. After a large enough drop
 * it doubles check-time, caps it at 6000 and saves it to config.yml.
 */
package at.welririo.serversigns.exc;

import at.welririo.serversigns.LazyLemons.Lag;
import at.welririo.serversigns.Main;

import java.io.IOException;

import org.bukkit.Bukkit;

public class PerformanceChecker {

	int proc;
	/**
	 * -1000 marks that no baseline has been taken yet; the first check replaces it with the
	 * measured TPS.
	 */
	double initTicks = -1000;
	boolean monitorB = true;

	public void start(final Main main) {
		monitorB = main.cfg.getBoolean("monitor-tps");

		if (monitorB) {
			Bukkit.getServer().getScheduler()
					.scheduleSyncRepeatingTask(main, new Lag(), 100L, 1L);

			proc = Bukkit
					.getServer()
					.getScheduler()
					.scheduleAsyncRepeatingTask(main, new Runnable() {
						public void run() {
							checkPerfUpdateConf(main);
						}
					}, 200L, main.cfg.getInt("check-time") + 6000L);
		}
	}

	public void stop() {
		Bukkit.getScheduler().cancelTask(proc);
	}

	private void checkPerfUpdateConf(Main main) {
		if (main.pluginState) {
			double actTicks = Lag.getTPS();
			if (initTicks == -1000) {
				initTicks = actTicks;
				if (initTicks <= 15) {
					System.out
							.println("[ServerSigns][Error 101] Base Lag detected (TPS below 15)");
				}
				return;
			}
			// Triggers only on a drop of more than 2, e.g. a baseline of 20 and a current TPS of
			// 17.5. The new check-time reaches the sign task only when that task is next started,
			// as on reload.
			if (actTicks < initTicks - 2) {
				int checkTime = main.cfg.getInt("check-time");
				if ((checkTime * 2) < 6000) {
					main.cfg.set("check-time", (checkTime * 2));
					try {
						main.cfg.save(main.fcfg);
					} catch (IOException e) {
						e.printStackTrace();
					}
					System.out
							.println("[ServerSigns][Error 102] Changed check-time to: "
									+ (checkTime * 2));
				} else {
					main.cfg.set("check-time", 6000);
					try {
						main.cfg.save(main.fcfg);
					} catch (IOException e) {
						e.printStackTrace();
					}
					System.out
							.println("[ServerSigns][Error 103] Changed check-time to: 6000 (5min) (max check-time performance change)");
				}
			}
		}
	}
}
