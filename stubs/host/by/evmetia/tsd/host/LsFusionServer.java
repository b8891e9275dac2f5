/*
 * Stand-in for the lsFusion terminal server (README): answers the app's lot-info requests over TCP
 * in the packet format of ui/obmen/lsfusion/Client and Packet (a byte idc, an int count, then each
 * string as writeUTF). Request idc 2 with the lot code; answer idc 2 with the goods name, GTIN and
 * serial of the code in the data file, or idc Packet.ERROR with the error text.
 * Start: bash stubs/run.sh LsFusionServer [port, 2004] [data file, stubs/lsfusion-lots.txt]
 */
package by.evmetia.tsd.host;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LsFusionServer implements Closeable {

    static final int LOT_INFO = 2;
    static final int ERROR = 0xff;

    // code -> goods name, GTIN, serial
    private final Map<String, String[]> lots = new HashMap<>();
    private final ServerSocket server;

    /** Listens on port of 127.0.0.1 (0: a free one) and answers from the data file */
    public LsFusionServer(int port, File data) throws IOException {
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (!line.startsWith("#") && fields.length == 4) lots.put(fields[0], new String[]{fields[1], fields[2], fields[3]});
        }
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                }
            } catch (IOException closed) {
            }
        }, "lsfusion-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    // one packet in, one packet out, until the client closes the connection
    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                int idc = in.readUnsignedByte();
                List<String> data = new ArrayList<>();
                for (int i = in.readInt(); i > 0; i--) data.add(in.readUTF());
                List<String> answer = new ArrayList<>();
                String[] lot = idc == LOT_INFO && !data.isEmpty() ? lots.get(data.get(0)) : null;
                if (lot != null) {
                    answer.addAll(List.of(lot));
                } else {
                    answer.add(idc != LOT_INFO ? "Неизвестная команда " + idc
                            : "Код не найден: " + (data.isEmpty() ? "" : data.get(0)));
                    idc = ERROR;
                }
                out.writeByte(idc);
                out.writeInt(answer.size());
                for (String string : answer) out.writeUTF(string);
                out.flush();
            }
        } catch (EOFException done) {
        } catch (IOException e) {
            System.err.println("lsFusion stand-in: " + e.getMessage());
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2004;
        File data = new File(args.length > 1 ? args[1] : "stubs/lsfusion-lots.txt");
        LsFusionServer server = new LsFusionServer(port, data);
        System.out.println("lsFusion stand-in on 127.0.0.1:" + server.port() + ", lots of " + data);
        while (true) {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
