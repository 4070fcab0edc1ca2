/*
 * Tests StreamClient over loopback UDP, with a local socket acting as the camera. The test class
 * is itself a blocking queue: listener callbacks append each event as a string, and send()
 * transmits datagrams to port 8090 and then waits up to five seconds for the next queued event.
 */
package com.galrotix.mjpegsdk;

import static org.junit.Assert.*;

import java.net.*;
import java.util.concurrent.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamClientTest extends LinkedBlockingQueue<String> implements OnStreamListener {
    StreamClient client = StreamClient.getInstance();
    DatagramSocket camera;

    public void onVideo(byte[] datas, int quality, byte[] appendix) {
        add(new String(datas) + quality + new String(appendix));
    }

    public void onReceiver(byte[] datas) {
        add(new String(datas));
        if (datas.length == 0) client.removeOnStreamListener(this);
    }

    String send(String... datagrams) throws Exception {
        for (String datagram : datagrams) {
            // ISO-8859-1 encodes each char as one byte, so the string length equals the byte
            // count.
            camera.send(new DatagramPacket(datagram.getBytes("ISO-8859-1"), datagram.length(),
                    InetAddress.getLoopbackAddress(), 8090));
        }
        return poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void streamReachesListenersAndCommandsReachCamera() throws Exception {
        camera = new DatagramSocket();
        client.setOnStreamListener(this);
        client.setOnStreamListener(this);
        client.removeOnStreamListener(this); // else events come twice
        client.startServer();
        String event = null;
        // Retries up to five times until some event is queued, since early datagrams may go
        // unanswered.
        for (int i = 0; event == null && i < 5; i++) {
            event = send("\1\0\0\0\0\0\0\0\0\0\3ap", "\2hi");
        }
        assertEquals("\2hi", event); // the short picture is dropped
        // onVideo joins payload, quality and appendix, so this expects payload JPEG, quality -5
        // and appendix ap.
        assertEquals("JPEG-5ap", send("\1\0\0\0\0\0\0\1\7\u00fb\2apJPEG"));
        client.sendCommand("go".getBytes());
        byte[] command = new byte[2];
        // Bounds the wait so that a missing command fails the test with a timeout instead of
        // hanging.
        camera.setSoTimeout(5000);
        camera.receive(new DatagramPacket(command, 2));
        assertEquals("go", new String(command));
        client.functionMessage(new byte[0]);
    }
}
