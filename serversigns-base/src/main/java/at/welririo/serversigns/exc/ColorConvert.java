package at.welririo.serversigns.exc;

public class ColorConvert {

	//&-colour codes of the config => §-colour codes of the game
	public static String convertString(String text) {
		// Only '&' followed by a colour or format code changes, so "&2Hi &z" becomes "§2Hi &z".
		return text.replaceAll("&([0-9a-fk-orA-FK-OR])", "\u00a7$1");
	}

	//fills the variables of a layout line or message
	public static String removeVars(String text, String displayname, int online, int max, String status) {
		return text.replace("%displayname%", displayname).replace("%online%", "" + online)
				.replace("%max%", "" + max).replace("%status%", status);
	}

}
