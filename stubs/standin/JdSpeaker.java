// Stand-in for a JD play (music-cast) speaker on the local network: answers the SSDP search
// (M-SEARCH for a MediaRenderer, UDP) that JdDeviceListActivity sends, on 127.0.0.1 (free port),
// with its name in the SERVER header. A search for any other device type gets no answer.
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public final class JdSpeaker {
    private final DatagramSocket socket;
    private final String name;
    private final Thread thread;

    private JdSpeaker(String name) throws IOException {
        this.name = name;
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        thread = new Thread(this::serve, "jd-speaker");
        thread.setDaemon(true);
    }

    public static JdSpeaker start(String name) throws IOException {
        JdSpeaker speaker = new JdSpeaker(name);
        speaker.thread.start();
        return speaker;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket query = new DatagramPacket(buf, buf.length);
                socket.receive(query);
                String text = new String(query.getData(), 0, query.getLength(), StandardCharsets.UTF_8);
                if (!text.startsWith("M-SEARCH") || !text.contains("ST: urn:schemas-upnp-org:device:MediaRenderer:1")) {
                    continue;
                }
                byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\n"
                        + "ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\nSERVER: " + name + "\r\n"
                        + "USN: uuid:" + Integer.toHexString(name.hashCode()) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(answer, answer.length, query.getSocketAddress()));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }
}
