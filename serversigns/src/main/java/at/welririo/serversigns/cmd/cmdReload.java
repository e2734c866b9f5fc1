/*
 * Handles the serversigns command by reloading both YAML files, restarting the sign refresh task
 * with the new check-time and clearing the error report.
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

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label,
			String[] args) {
		// Senders without either permission get no reply, but true is still returned so no usage
		// text is shown.
		if (sender.hasPermission("serversigns.*") | sender.hasPermission("serversigns.reload")) {
			sender.sendMessage("Start Reloading configs!");
			pl.fileInit();
			// stop cancels through the static task id, so a fresh instance can cancel the running
			// task.
			new SignUpdater(pl).stop();
			new SignUpdater(pl).start(pl.cfg.getInt("check-time"));
			pl.errorReport.clear();
			sender.sendMessage("Finished Reloading configs!");
		}
		return true;
	}

}
