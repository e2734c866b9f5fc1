// Stand-in for the query library's MCQuery: the server's status is asked with MineStat's server-list ping.
package query;

import java.io.IOException;

import me.dilley.MineStat;

public class MCQuery {

	private final String ip;
	private final int port;

	public MCQuery(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public QueryResponse basicStat() throws IOException {
		MineStat stat = new MineStat(ip, port);
		if (!stat.isServerUp()) {
			throw new IOException(ip + ":" + port + " does not answer");
		}
		return new QueryResponse(stat.getCurrentPlayers(), stat.getMaximumPlayers());
	}

	// each ping closes its own connection: nothing is left to close
	public void finalize() {
	}
}
