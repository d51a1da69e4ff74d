/*
 * These tests drive the real program end to end. Each test starts OnLine, finds its visible
 * OnLineGUI frame, and then checks either the datagrams it multicasts to a joined socket or the
 * lines its text area shows after datagrams are sent in. The group, port, deadline and
 * thread-polling helpers come from MulticastTest. The gui field is shared by start, close and the
 * After hook, so any window a test leaves open is shut before the next test runs.
 */
package ip1.u4.onLine;

import static com.github.stefanbirkner.systemlambda.SystemLambda.catchSystemExit;
import static ip1.u4.net.MulticastTest.DEADLINE;
import static ip1.u4.net.MulticastTest.PORT;
import static ip1.u4.net.MulticastTest.awaitStopped;
import static ip1.u4.net.MulticastTest.group;
import static ip1.u4.net.MulticastTest.receive;
import static ip1.u4.net.MulticastTest.running;
import static ip1.u4.net.MulticastTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Test;

/** Runs the real program under a display, with the group routed over lo by stubs/lan-loopback.sh. */
public class OnLineTest {
  /**
   * Set by start and cleared by close; while it is non-null, closeWindow still has a window to
   * shut.
   */
  private OnLineGUI gui;

  private static String host() throws Exception {
    return InetAddress.getLocalHost().getHostAddress();
  }

  /**
   * The frames are scanned only after the constructor returns, so this relies on the window being
   * visible by then; if several visible OnLineGUI frames exist, the last one found is kept.
   */
  private OnLineGUI start(String name, String comment) {
    new OnLine(name, comment);
    for (Frame f : Frame.getFrames()) {
      if (f instanceof OnLineGUI && f.isVisible()) gui = (OnLineGUI) f;
    }
    assertNotNull("no OnLineGUI window", gui);
    return gui;
  }

  /**
   * gui is cleared first so the After hook never closes the same window twice; catchSystemExit
   * traps the exit made by the closing handler and returns its status.
   */
  private int close() throws Exception {
    OnLineGUI g = gui;
    gui = null;
    int status = catchSystemExit(() -> g.dispatchEvent(new WindowEvent(g, WindowEvent.WINDOW_CLOSING)));
    g.dispose();
    return status;
  }

  @After
  public void closeWindow() throws Exception {
    if (gui != null) close();
  }

  /**
   * Depth-first search returning the first JTextArea found; the cast holds for Swing components,
   * which are all Containers.
   */
  private static JTextArea textArea(Component c) {
    if (c instanceof JTextArea) return (JTextArea) c;
    for (Component child : ((Container) c).getComponents()) {
      JTextArea found = textArea(child);
      if (found != null) return found;
    }
    return null;
  }

  /** Polls the window's list until the condition holds, or fails at the deadline; returns its lines. */
  private List<String> waitForList(Predicate<List<String>> condition) throws Exception {
    JTextArea area = textArea(gui.getContentPane());
    long end = System.currentTimeMillis() + DEADLINE;
    while (System.currentTimeMillis() < end) {
      // Splitting an empty text gives a one-element list holding "", not an empty list.
      List<String> shown = Arrays.asList(area.getText().split("\n"));
      if (condition.test(shown)) return shown;
      Thread.sleep(100);
    }
    // fail throws, so the return below only satisfies the method's signature.
    fail("window list was: " + area.getText());
    return null;
  }

  @Test
  public void startOpensWindowWithGroupInTitle() {
    assertEquals("address: 234.235.236.237, port: 2000", start("ann", "hi").getTitle());
  }

  @Test
  public void announcesAtOnceAndEverySecond() throws Exception {
    try (MulticastSocket socket = new MulticastSocket(PORT)) {
      socket.joinGroup(group());
      start("ann", "hi there");
      String expected = "From: ann Host: " + host() + " Comment: hi there";
      // The first one comes before a period has passed.
      assertEquals(expected, receive(socket, 800));
      long sent = System.currentTimeMillis();
      assertEquals(expected, receive(socket, 2500));
      long gap = System.currentTimeMillis() - sent;
      // A gap over 500 ms shows the second datagram is the periodic one, not a quick repeat of the
      // first.
      assertTrue("announces " + gap + " ms apart", gap > 500);
    }
  }

  @Test
  public void listsEachCopyHeardOnceThenForgetsIt() throws Exception {
    start("carol smith", "busy right now");
    String own = "carol smith  --- " + host() + "  --- busy right now ";
    String dave = "dave jones  --- 10.0.0.9  --- on the phone ";
    String eve = "eve  --- 10.0.0.8  --- ";
    send("hello there From: dave jones Host: 10.0.0.9 Comment: on the phone");
    send("From: eve Host: 10.0.0.8 Comment:");
    List<String> shown = waitForList(s -> s.containsAll(Arrays.asList(own, dave, eve)));
    // A count of exactly 3 shows the refreshes have added no duplicate lines.
    assertEquals("each copy once: " + shown, 3, shown.size());
    // The next refresh shows only the copy that keeps announcing.
    assertEquals(Arrays.asList(own), waitForList(s -> !s.contains(dave) && s.contains(own)));
  }

  @Test
  public void closingWindowStopsNetworkingAndExitsWithZero() throws Exception {
    start("ann", "bye");
    // Matches any thread whose run method is in a class under ip1.u4.net.
    assertTrue(running("ip1.u4.net."));
    assertEquals(0, close());
    awaitStopped("ip1.u4.net.");
  }
}
