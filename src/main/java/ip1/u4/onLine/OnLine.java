/*
 * Announces this user on a multicast group and shows the other users it hears. The constructor
 * builds the window, the message "From: <name> Host: <local IP> Comment: <info>", and the user
 * set. It then starts a thread that pushes the set to the window every 5 seconds and empties it, a
 * receiver whose handler adds parsed users, and a sender that repeats the message every second.
 * The list therefore shows the distinct users heard in the last 5-second window. addUser and
 * updateUsers lock this object to share the set across threads.
 */
package ip1.u4.onLine;

import ip1.u4.net.MulticastReceiver;
import ip1.u4.net.PeriodicMulticastSender;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

public class OnLine {
  private static String address = "234.235.236.237";

  private static int port = 2000;

  private static int period = 1000;

  private String message;

  private OnLineGUI gui = null;

  private PeriodicMulticastSender sender;

  private MulticastReceiver multicastReceiver = null;

  private Set users = null;

  private boolean running;

  public OnLine(String u, String info) {
    try {
      gui = new OnLineGUI(this);
      message = new StringBuffer().append("From: ").append(u).append(" Host: ").
        append(InetAddress.getLocalHost().getHostAddress()).
        append(" Comment: ").append(info).toString();

      users = new HashSet();

      running = true;

      // Create an update users thread
      new UpdateUsers();

      // Create a receiver
      OnLineDatagramReceiver dr = new OnLineDatagramReceiver(this);

      // Create MulticastReceiver
      multicastReceiver = new MulticastReceiver(InetAddress.getByName(address), port, dr);

      // Create sender
      sender = new PeriodicMulticastSender(InetAddress.getByName(address), port, period, message);

      sender.start();

      gui.uppdateTitle(address, port);

    } catch (UnknownHostException e) {
      System.err.println(e);
      System.exit(1);
    } catch (IOException e) {
      System.err.println(e);
      System.exit(1);
    }
  }

  public static void main(String args[]) {
    // Expects two arguments, the user name and a comment. With fewer, this throws
    // ArrayIndexOutOfBoundsException.
    new OnLine(args[0], args[1]);
  }

  protected synchronized void addUser(User user) {
    users.add(user);
  }

  private synchronized void updateUsers() {
    final Object[] la = users.toArray();
    // The text area is Swing's, so it is changed on the event thread.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        gui.uppdateUsers(la);
      }
    });
    // Because the set is cleared after each snapshot, a peer that stops announcing leaves the list
    // within about two update periods.
    users.clear();
  }

  protected void close() {
    sender.stop();
    multicastReceiver.close();
    // Stop the update users thread
    running = false;
    System.exit(0);
  }


  private class UpdateUsers implements Runnable {
    private int period = 5000;
    private Thread thread;

    UpdateUsers() {
      thread = new Thread(this);
      thread.start();
    }

    public void run() {
      while (running) {
        try {
          updateUsers();
          Thread.sleep(period);
        } catch(InterruptedException e) {
          System.err.println(e);
        }
      }
    }
  }
}
