package at.welririo.serversigns.exc;

import at.welririo.serversigns.Main;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;

import query.MCQuery;
import query.QueryResponse;

/**
 * Queries each registered sign's server, then writes the sign's four layout lines in a sync task.
 */
public class SignUpdater {
	int signupdater;
	
	/**
	 * The busy flag belongs to this instance only and skips a run while this instance's previous
	 * run is still going.
	 */
	boolean updateprocess = false;


	private Main pl;


	public SignUpdater(Main main){
		pl = main;
	}
	 
	public void start(int time){
		signupdater =  Bukkit.getScheduler().scheduleAsyncRepeatingTask(pl, new Runnable() {

			public void run() {
				updateProcess();
			}
		}, 10, time);
		
		
	}

	public void updateProcess(){

		if (!updateprocess){

			updateprocess = true;

			try {
				List<String> list = pl.loc.getStringList("signs");

				for (String signLine : list) {

					// For example, "world:1:64:1;lobby;layout1" splits into location, server key
					// and layout.
					String[] parts = signLine.split(";");

					String[] cords = parts[0].split(":");

					// A non-number such as "x" throws here and ends the whole run, leaving later
					// entries for the next run.
					double x = Double.valueOf(cords[1]);
					double y = Double.valueOf(cords[2]);
					double z = Double.valueOf(cords[3]);

					Block sign;

					try{

						// An unknown world reports Error 001, and a block that is not a sign comes
						// back null and reports Error 002.
						sign = MainThread.signAt(pl, cords[0], (int) x, (int) y, (int) z);

					}catch(Exception excp){


						System.out.println("[ServerSigns][Error 001] SignLocationError: "+signLine);
						// skip signs whose world or block can't be resolved
						continue;

					
					}

					if(sign != null){

						String ip = pl.cfg.getString("servers." + parts[1] + ".ip");
						int port = pl.cfg.getInt("servers." + parts[1] + ".port");

						String displayname = ColorConvert.convertString(pl.cfg.getString("servers." + parts[1] + ".displayname"));

						String statoff = ColorConvert.convertString(pl.cfg.getString("layouts." + parts[2] + ".status-off"));
						String staton = ColorConvert.convertString(pl.cfg.getString("layouts." + parts[2] + ".status-on"));

						String status;
					
						int maxp = 0;
						int onp = 0;

						MCQuery qu = null;
					
						try{
							// Each sign queries its own server, so two signs for one server cost
							// two queries.
							qu = new MCQuery(ip, port);

							QueryResponse q = qu.basicStat();

							maxp = q.getMaxPlayers();
							onp = q.getOnlinePlayers();
						
							status = staton;
						
						}catch(Exception e){
						
							status = statoff;
						
						}
						qu.finalize();
					
						// This only schedules the write, so the sign changes on a later tick.
						finalUpdate(parts[2], displayname, onp, maxp, status, sign, signLine);
					
					}else{
					
						System.out.println("[ServerSigns][Error 002] SignLocationError: "+signLine);
					
					}

				}

			} finally {
				// Cleared even after an exception, or every later run would be skipped.
				updateprocess = false;
			}
		}

	}

	public void stop(){
		Bukkit.getScheduler().cancelTask(signupdater);
	}

	
	public void finalUpdate(final String layout, final String displayname, final int onp, final int maxp, final String status, final Block sign, final String actualLine){

		
		// The sign is written on the main thread, and the layout lines are read from the config
		// when the task runs.
		Bukkit.getScheduler().scheduleSyncDelayedTask(pl, new Runnable(){

			public void run() {
				
				
				String line1 = ColorConvert.convertString(ColorConvert.removeVars(pl.cfg.getString("layouts." + layout + ".line-1"), displayname, onp, maxp, status));
				String line2 = ColorConvert.convertString(ColorConvert.removeVars(pl.cfg.getString("layouts." + layout + ".line-2"), displayname, onp, maxp, status));
				String line3 = ColorConvert.convertString(ColorConvert.removeVars(pl.cfg.getString("layouts." + layout + ".line-3"), displayname, onp, maxp, status));
				String line4 = ColorConvert.convertString(ColorConvert.removeVars(pl.cfg.getString("layouts." + layout + ".line-4"), displayname, onp, maxp, status));

				try{
				
				// The block may have stopped being a sign since the read, and then the cast fails
				// and reports Error 003.
				Sign sig = (Sign) sign.getState();

				sig.setLine(0, line1);
				sig.setLine(1, line2);
				sig.setLine(2, line3);
				sig.setLine(3, line4);
				sig.update();

				}catch(Exception excp){

					System.out.println("[ServerSigns][Error 003] SignLocationError: "+actualLine);
					
				}



			}



		});
		
	}

}
