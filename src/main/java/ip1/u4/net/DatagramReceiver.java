/*
 * Callback that a receive loop hands each incoming datagram to.
 */
package ip1.u4.net;

import java.net.DatagramPacket;

public interface DatagramReceiver {
  public void processMessage(DatagramPacket p);
}
