/*
 * Stand-in for an ELM327 Wi-Fi OBD-II adapter, a device that these machines lack. It is a plain TCP
 * server on 127.0.0.1 that answers each command ending in '\r' as the adapter does with echo on:
 * the command, its reply, then "\r\r>". The car behind it is a small table of simulated readings.
 * Run it with the JDK alone: java stubs/Elm327Adapter.java [port]   (35000 by default)
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Elm327Adapter implements Runnable {
    private static final String ID = "ELM327 v1.5";
    // Data bytes of the simulated car's readings, by request (mode and PID)
    private static final Map<String, String> READINGS = Map.of(
            "0100", "BE 1F B8 10",  // PIDs supported [01..20]
            "0104", "66",           // engine load 40 %
            "0105", "7B",           // coolant 83 ºC
            "010C", "1A F8",        // 1726 rpm
            "010D", "3C",           // 60 km/h
            "010F", "44",           // intake air 28 ºC
            "0110", "01 2C",        // MAF 3.00 g/s
            "0111", "33",           // throttle 20 %
            "0142", "31 D4");       // 12.756 V
    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    public Elm327Adapter(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** How many clients are connected now. */
    public int getClientCount() {
        return clients.size();
    }

    /** Serves in the background until close(). */
    public Elm327Adapter start() {
        Thread thread = new Thread(this, "ELM327 stand-in");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    /** Stops serving and drops every client. */
    public void close() throws IOException {
        server.close();
        for (Socket client : clients) {
            client.close();
        }
    }

    @Override
    public void run() {
        try {
            while (true) {
                final Socket client = server.accept();
                clients.add(client);
                Thread thread = new Thread(() -> serve(client), "ELM327 stand-in client");
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void serve(Socket client) {
        try (InputStream in = client.getInputStream(); OutputStream out = client.getOutputStream()) {
            StringBuilder command = new StringBuilder();
            int b;
            while ((b = in.read()) != -1) {
                if (b == '\n') {
                    continue;
                }
                if (b != '\r') {
                    command.append((char) b);
                    continue;
                }
                String answer = command + "\r" + reply(command.toString()) + "\r\r>";
                out.write(answer.getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                command.setLength(0);
            }
        } catch (IOException e) {
            // client gone
        } finally {
            clients.remove(client);
        }
    }

    /** The adapter's reply to one command, without echo or prompt. */
    static String reply(String command) {
        String cmd = command.replace(" ", "").toUpperCase();
        if (cmd.equals("ATZ") || cmd.equals("ATI") || cmd.equals("AT@1")) {
            return ID;
        }
        // AT commands that set something: a setting name and its value, or a reset to defaults
        if (cmd.matches("AT([A-Z]+[0-9][0-9A-F]*|D|WS)")) {
            return "OK";
        }
        String data = READINGS.get(cmd);
        if (data != null) {
            // positive response: mode + 0x40, then the PID, then the data bytes
            int mode = Integer.parseInt(cmd.substring(0, 2), 16) + 0x40;
            return String.format("%02X %s %s", mode, cmd.substring(2), data);
        }
        return "?";
    }

    public static void main(String[] args) throws IOException {
        Elm327Adapter adapter = new Elm327Adapter(args.length > 0 ? Integer.parseInt(args[0]) : 35000);
        System.out.println("ELM327 stand-in on 127.0.0.1:" + adapter.getPort());
        adapter.run();
    }
}
