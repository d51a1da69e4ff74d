package ip1.u4.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Needs the group routed over lo by stubs/lan-loopback.sh. */
public class MulticastTest {
  public static final int PORT = 2000;

  /** How long a test waits for a refresh or for threads to stop; the machines are slow at times. */
  public static final long DEADLINE = 12000;

  public static InetAddress group() throws Exception {
    return InetAddress.getByName("234.235.236.237");
  }

  /** Sends one datagram to the group, as another copy on the LAN would. */
  public static void send(String text) throws Exception {
    try (DatagramSocket socket = new DatagramSocket()) {
      byte[] data = text.getBytes();
      socket.send(new DatagramPacket(data, data.length, group(), PORT));
    }
  }

  public static String receive(MulticastSocket socket, int timeout) throws Exception {
    socket.setSoTimeout(timeout);
    // Datagrams longer than 1024 bytes are cut to 1024, and the rest is lost.
    DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
    socket.receive(p);
    // Only getLength bytes are decoded, so leftover buffer bytes never reach the text; decoding
    // uses the default charset, as send's getBytes does.
    return new String(p.getData(), 0, p.getLength());
  }

  /** Whether a thread is in the run method of a class whose name starts with prefix. */
  public static boolean running(String prefix) {
    for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
      for (StackTraceElement e : stack) {
        // Every frame of every thread is checked, not just the top one.
        if (e.getClassName().startsWith(prefix) && e.getMethodName().equals("run")) return true;
      }
    }
    return false;
  }

  /** Polls until no such thread runs, or fails at the deadline. */
  public static void awaitStopped(String prefix) throws Exception {
    long end = System.currentTimeMillis() + DEADLINE;
    while (running(prefix)) {
      assertTrue(prefix + " thread still running", System.currentTimeMillis() < end);
      Thread.sleep(100);
    }
  }

  @Test
  public void senderSendsOnStartThenNewMessageUntilStop() throws Exception {
    // The socket is bound and joined before the sender starts, or its first datagram would be
    // missed.
    try (MulticastSocket socket = new MulticastSocket(PORT)) {
      socket.joinGroup(group());
      PeriodicMulticastSender sender = new PeriodicMulticastSender(group(), PORT, 1000, "one");
      sender.start();
      // 800 ms is under the 1000 ms period, so this passes only if start sends at once.
      assertEquals("one", receive(socket, 800));
      sender.setMessage("two");
      // 2500 ms covers up to two periods with slack.
      assertEquals("two", receive(socket, 2500));
      sender.stop();
      try {
        // Passing means receive times out; a datagram that arrives reaches fail, whose error is
        // not caught below.
        fail("sent after stop: " + receive(socket, 2000));
      } catch (SocketTimeoutException expected) {
      }
    }
  }

  @Test
  public void receiverHandsOnEachDatagramUntilClose() throws Exception {
    BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    MulticastReceiver receiver = new MulticastReceiver(group(), PORT,
      p -> heard.add(new String(p.getData(), 0, p.getLength())));
    send("first");
    assertEquals("first", heard.poll(2, TimeUnit.SECONDS));
    send("second");
    assertEquals("second", heard.poll(2, TimeUnit.SECONDS));
    receiver.close();
    // A datagram that comes while close is still waking the blocked receive may yet be handed on,
    // so the test waits for the receive thread itself to end.
    awaitStopped("ip1.u4.net.MulticastReceiver");
  }
}
