/*
 * Refreshes server status signs. A repeating async task walks the stored sign entries, pings each
 * configured server and picks the online or offline layout. It then hands the results to a sync
 * task that writes the four sign lines. The task id is static, so any instance can stop the
 * running task.
 */
package at.welririo.serversigns.exc;

import at.welririo.serversigns.Main;

import java.util.List;

import me.dilley.MineStat;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;

public class SignUpdater {

	static int signupdater;
	/**
	 * Per-instance guard: a run is skipped while an earlier run on this instance is still in
	 * progress, and the finally block resets it even if an entry throws.
	 */
	boolean updateprocess = false;
	private Main pl;

	public SignUpdater(Main main) {
		pl = main;
	}

	public void start(int time) {
		if (pl.pluginState) {

			signupdater = Bukkit.getScheduler().scheduleAsyncRepeatingTask(pl,
					new Runnable() {
						public void run() {
							updateProcess();
						}
					}, 230L, time);

		}
	}

	public void updateProcess() {
		if (pl.pluginState) {
			if (!updateprocess) {
				updateprocess = true;
				try {
					List<String> list = pl.loc.getStringList("signs");
					for (String entry : list) {
						// Entries look like world:x:y:z;server;layout, e.g.
						// lobby:10:64:-5;hub;default gives world lobby, server key hub and layout
						// default.
						String[] parts = entry.split(";");
						String[] cords = parts[0].split(":");

						// Coordinates are parsed as doubles and truncated to int, so -5.7 becomes
						// -5.
						double x = Double.valueOf(cords[1]);
						double y = Double.valueOf(cords[2]);
						double z = Double.valueOf(cords[3]);

						Block sign = null;

						// A lookup that throws is logged as Error 001 and the entry is skipped; a
						// null result is logged as Error 002 further down.
						try {
							sign = MainThread.signAt(pl, cords[0], (int) x, (int) y, (int) z);
						} catch (Exception excp) {
							System.out
									.println("[ServerSigns][Error 001] SignLocationError: "
											+ entry);
							continue;
						}
						if (sign != null) {
							String layout = parts[2];

							String ip = pl.cfg.getString("servers." + parts[1]
									+ ".ip");
							int port = pl.cfg.getInt("servers." + parts[1]
									+ ".port");
							String displayname = ColorConvert.convertString(pl.cfg
									.getString("servers." + parts[1]
											+ ".displayname"));

							String statoff = ColorConvert.convertString(pl.cfg
									.getString("layouts." + layout + ".status-off"));

							String staton = ColorConvert.convertString(pl.cfg
									.getString("layouts." + layout + ".status-on"));

							int maxp = 0;
							int onp = 0;
							// The ping runs on this async thread; when the server is down, both
							// player counts stay 0.
							MineStat ms = new MineStat(ip, port);

							String status = null;

							if (ms.isServerUp()) {
								maxp = ms.getMaximumPlayers();
								onp = ms.getCurrentPlayers();
								status = staton;
							} else {
								status = statoff;
							}

							// This is true after the offline branch above picked statoff. The
							// layout may then switch to its offline-layout, e.g. default pointing
							// to default-off, and that layout's status-off and lines are used
							// instead.
							if (status == statoff) {
								if (pl.cfg.getString("layouts." + layout
										+ ".offline-layout") != null) {
									layout = pl.cfg.getString("layouts." + layout
											+ ".offline-layout");
								}

								status = ColorConvert.convertString(pl.cfg
										.getString("layouts." + layout
												+ ".status-off"));
							}

							finalUpdate(layout, displayname, onp, maxp, status,
									sign, entry);
						} else {
							System.out
									.println("[ServerSigns][Error 002] SignLocationError: "
											+ entry);
						}
					}
				} finally {
					updateprocess = false;
				}
			}
		}
	}

	public void stop() {
		Bukkit.getScheduler().cancelTask(signupdater);
	}

	public void finalUpdate(final String layoutName, final String displayname,
			final int onp, final int maxp, final String status,
			final Block sign, final String actualLine) {
		if (pl.pluginState) {
			// Block state is changed on the main thread, so the lines are built and written in a
			// sync task. A failing write, such as a block that is no longer a sign, is logged as
			// Error 003.
			Bukkit.getScheduler().scheduleSyncDelayedTask(pl, new Runnable() {
				public void run() {
					String line1 = ColorConvert
							.convertString(ColorConvert.removeVars(
									pl.cfg.getString("layouts." + layoutName
											+ ".line-1"), displayname, onp,
									maxp, status));
					final String line2 = ColorConvert
							.convertString(ColorConvert.removeVars(
									pl.cfg.getString("layouts." + layoutName
											+ ".line-2"), displayname, onp,
									maxp, status));

					String line3 = ColorConvert
							.convertString(ColorConvert.removeVars(
									pl.cfg.getString("layouts." + layoutName
											+ ".line-3"), displayname, onp,
									maxp, status));

					String line4 = ColorConvert
							.convertString(ColorConvert.removeVars(
									pl.cfg.getString("layouts." + layoutName
											+ ".line-4"), displayname, onp,
									maxp, status));

					try {
						Sign sig = (Sign) sign.getState();
						sig.setLine(0, line1);
						sig.setLine(1, line2);
						sig.setLine(2, line3);
						sig.setLine(3, line4);
						sig.update();
					} catch (Exception excp) {
						System.out
								.println("[ServerSigns][Error 003] SignLocationError: "
										+ actualLine);
					}
				}
			});
		}
	}
}
