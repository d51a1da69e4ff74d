/*
 * Sends one prebuilt datagram to a multicast address and port again and again, sleeping period
 * milliseconds between sends, on a thread that start() creates. The constructor only builds the
 * packet. start() must run before stop(), because stop() closes the socket that start() opens.
 * setMessage can swap the packet while the loop runs, since the loop reads the field on each pass.
 */
package ip1.u4.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class PeriodicMulticastSender implements Runnable {

  private boolean run;

  private DatagramPacket message = null;

  private MulticastSocket sender = null;

  private int period = 0;

  private Thread thread = null;

  private InetAddress address;

  private int port;

  public PeriodicMulticastSender(InetAddress multicastAddress, int port, int period, String message) {
    this.address = multicastAddress;
    this.port = port;
    this.period = period;

    setMessage(message);
  }

  public void start() throws IOException {
     sender = new MulticastSocket(port);
     run = true;
     thread = new Thread(this);
     thread.start();
  }

  public void stop() {
    run = false;
    sender.close();
  }

  public synchronized void setMessage(String text) {
     // getBytes uses the platform default charset, and getMessage decodes with that same default.
     byte[] data = text.getBytes();
     message = new DatagramPacket(data, data.length, address, port);
  }

  public String getMessage() {
    return new String(message.getData(), 0, message.getLength());
  }

  public void setPeriod(int period) {
    this.period = period;
  }

  public int getPeriod() {
    return period;
  }

  public String getAddress() {
    return address.getHostAddress();
  }

  public int getPort() {
    return port;
  }

  public void run() {
    while (run) {
      try {
        sender.send(message);
        // With the period of 1000 that OnLine passes, this sends about once a second.
        Thread.sleep(period);
      } catch (IOException e) {
        System.err.println(e);
      } catch (InterruptedException e) {
        System.err.println(e);
      }
    }
  }

}
