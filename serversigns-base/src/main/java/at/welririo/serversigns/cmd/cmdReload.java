/*
 * Handles the serversigns command by reloading both configuration files and restarting the sign
 * updater with the check-time value just read.
 */
package at.welririo.serversigns.cmd;

import at.welririo.serversigns.Main;
import at.welririo.serversigns.exc.SignUpdater;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class cmdReload implements CommandExecutor {

	private final Main pl;

	public cmdReload(Main main) {
		pl = main;
	}
	
	//reload main.class .fileInit()
	public boolean onCommand(CommandSender commandSender, Command command, String label, String[] args) {
		// Both checks run because of the non-short-circuit |; senders holding neither permission
		// get no reply at all.
		if(commandSender.hasPermission("serversigns.*") | commandSender.hasPermission("serversigns.reload")) {
			commandSender.sendMessage("Start Reloading configs!");
			pl.fileInit();
			SignUpdater su = new SignUpdater(pl);
			// Stopping happens after fileInit, so the restart below picks up a changed check-time.
			su.stop();
			//restarting the update
			su = new SignUpdater(pl);
			su.start(pl.cfg.getInt("check-time"));
			commandSender.sendMessage("Finished Reloading configs!");
		}
		// true is returned in every case, so Bukkit never prints the command's usage text.
		return true;
	}

}
