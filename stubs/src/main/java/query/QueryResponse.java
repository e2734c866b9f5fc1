// Stand-in for the query library's QueryResponse: a server's player counts.
package query;

public class QueryResponse {

	private final int online;
	private final int max;

	public QueryResponse(int online, int max) {
		this.online = online;
		this.max = max;
	}

	public int getOnlinePlayers() {
		return online;
	}

	public int getMaxPlayers() {
		return max;
	}
}
