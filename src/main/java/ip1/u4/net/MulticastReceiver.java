/*
 * Joins a multicast group when constructed and at once starts its own thread, which loops
 * receiving datagrams and passing each to the given DatagramReceiver on that same thread. close()
 * clears the loop flag and closes the socket, so the blocked receive throws and the loop then sees
 * the cleared flag.
 */
package ip1.u4.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class MulticastReceiver implements Runnable {
  // Interface för implementering av olika typer av meddelandehantering
  private DatagramReceiver receiver = null;

  private MulticastSocket socket = null;

  private InetAddress address = null;

  private int port;

  private boolean running;

  public MulticastReceiver(InetAddress address, int port, DatagramReceiver receiver) throws IOException {
    this.address = address;
    this.port = port;
    this.receiver = receiver;
    socket = new MulticastSocket(port);
    socket.joinGroup(address);

    running = true;

    Thread t = new Thread(this);
    t.start();
  }

  public void close() {
    running = false;
    socket.close();
  }

  public String getHost() {
    return address.getHostAddress();
  }

  public int getPort() {
    return port;
  }

  public void run() {
    while (running) {
      try {
        // A fresh buffer is needed on each pass because a handler may keep the packet after
        // processMessage returns. Longer datagrams are cut to 1024 bytes.
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);

        socket.receive(packet);

        receiver.processMessage(packet);
      } catch (IOException e) {
        // Errors are printed, including the one that close() causes, and the loop keeps going
        // while running is true.
        System.err.println(e);
      }
    }
  }
}
