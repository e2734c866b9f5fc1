// Stand-in for the other Minecraft servers of the network: answers the 1.4/1.5 server-list ping
// with its motd and its online/max player counts.
// Start: java -cp stubs.jar standin.GameServer <port> <online> <max> [motd]
package standin;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class GameServer implements Runnable {

	private final ServerSocket socket;
	private final int online;
	private final int max;
	private final String motd;

	public GameServer(int port, int online, int max, String motd) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.online = online;
		this.max = max;
		this.motd = motd;
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void close() throws IOException {
		socket.close();
	}

	public void run() {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				client.setSoTimeout(1000);
				DataInputStream in = new DataInputStream(client.getInputStream());
				if (in.readUnsignedByte() != 0xFE || in.readUnsignedByte() != 0x01) {
					continue;
				}
				String answer = "\u00a71\u0000127\u00001.5.2\u0000" + motd + "\u0000" + online + "\u0000" + max;
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(client.getOutputStream()));
				out.writeByte(0xFF);
				out.writeShort(answer.length());
				out.writeChars(answer);
				out.flush();
			} catch (IOException e) {
				// a client that went away, or the server closed
			}
		}
	}

	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
				Integer.parseInt(args[2]), args.length > 3 ? args[3] : "A Minecraft Server");
		System.out.println("[GameServer] Answering server-list pings on port " + server.getPort());
		server.run();
	}
}
