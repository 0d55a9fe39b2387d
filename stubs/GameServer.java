// A plain stand-in for the game's server, not the server itself: it accepts one client on
// localhost, sends each line of FILE as a message, then prints every message the client sends as
// "TYPE HEX" until the client closes. FILE holds lines "TYPE HEX-PAYLOAD" (spaces allowed in the
// hex); blank lines and lines starting with '#' are skipped.
// Run: java stubs/GameServer.java PORT FILE
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

public class GameServer {
    public static void main(String[] args) throws Exception {
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1,
                InetAddress.getLoopbackAddress()); Socket client = server.accept()) {
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            for (String line : Files.readAllLines(Paths.get(args[1]))) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\s+", 2);
                String hex = parts.length > 1 ? parts[1].replaceAll("\\s", "") : "";
                byte[] payload = new byte[hex.length() / 2];
                for (int i = 0; i < payload.length; i++) {
                    payload[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
                out.writeShort(Integer.parseInt(parts[0]));
                out.writeInt(payload.length);
                out.write(payload);
            }
            out.flush();
            DataInputStream in = new DataInputStream(client.getInputStream());
            try {
                while (true) {
                    int type = in.readShort();
                    byte[] payload = new byte[in.readInt()];
                    in.readFully(payload);
                    StringBuilder text = new StringBuilder();
                    for (byte b : payload) {
                        text.append(String.format("%02x", b));
                    }
                    System.out.println(type + " " + text);
                }
            } catch (EOFException e) {
                System.out.println("client closed");
            }
        }
    }
}
