/*
 * Turns each received packet into a User and adds it to OnLine, parsing on a new thread per packet
 * so the receive loop is not held up. The text is split on spaces. Tokens between "From:" and
 * "Host:" form the name, tokens up to "Comment:" form the host, and the rest form the comment,
 * each piece keeping a trailing space.
 */
package ip1.u4.onLine;

import ip1.u4.net.DatagramReceiver;

import java.net.DatagramPacket;
import java.util.StringTokenizer;

public class OnLineDatagramReceiver implements DatagramReceiver {
  private OnLine onLine = null;

  public OnLineDatagramReceiver(OnLine onLine) {
    this.onLine = onLine;
  }

  public void processMessage(DatagramPacket message) {
    // Start a new thread to proccess the message
    new OnLineRunnableDatagramReceiver(message);
  }


  private class OnLineRunnableDatagramReceiver implements Runnable {
    private DatagramPacket message;

    OnLineRunnableDatagramReceiver(DatagramPacket message) {
      this.message = message;
      new Thread(this).start();
    }

    public void run() {
      // Parse the message
      String name = "", host = "", comment = "";
      String text = new String(message.getData(), 0, message.getLength());
      StringTokenizer st = new StringTokenizer(text, " ");
      String token;

      // skip From:
      while (!st.nextToken().equals("From:")) {}

      // get name
      while (!(token = st.nextToken()).equals("Host:")) {
        // For "From: x y Host: h Comment: hi", name becomes "x y " and keeps its trailing space,
        // so equality with other Users depends on that spacing.
        name = new StringBuffer().append(name).append(token).append(" ").toString();
      }

      // If a marker is missing, nextToken throws NoSuchElementException, which ends this thread
      // and adds no user.
      while (!(token = st.nextToken()).equals("Comment:")) {
        host = new StringBuffer().append(host).append(token).append(" ").toString();
      }

      while (st.hasMoreTokens()) {
        comment = new StringBuffer().append(comment).append(st.nextToken()).append(" ").toString();
      }

      // Add user
      onLine.addUser(new User(name, host, comment));
    }
  }
}
