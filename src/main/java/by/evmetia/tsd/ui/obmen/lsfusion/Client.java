/*
 * Holds one TCP connection to the terminal server at the address and port in Prefs online
 * settings. openConnection connects and uses the same timeout for later reads. writePacket sends a
 * packet and reads the server's reply into the same object, and closeConnection ends the
 * connection. Failures return false and leave their text in errorString.
 */
package by.evmetia.tsd.ui.obmen.lsfusion;

import by.evmetia.tsd.global.Prefs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Соединение с сервером терминалов (Prefs online.server : online.port)
 */
public class Client {

    /**
     * In milliseconds; it limits both the connect and every blocking read.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Keeps the text of the last failure until another failure overwrites it.
     */
    public String errorString = "";

    private Socket socket;

    public boolean openConnection() {
        Prefs.Online online = Prefs.getInstance().online;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(online.server, online.port), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            // For example, server host and port 2004 give "host:2004 - " followed by the exception
            // text.
            errorString = String.format("%s:%d - %s", online.server, online.port, e.getMessage());
            closeConnection();
            return false;
        }
    }

    /**
     * Отправить пакет и прочитать в него ответ. false - ошибка связи или ответ сервера об ошибке
     * (текст в errorString).
     */
    public boolean writePacket(Packet packet) {
        // read overwrites packet.idc with the reply's code, so the sent code is kept for
        // comparison; a reply with the same code means success.
        char idc = packet.idc;
        try {
            // openConnection must have succeeded first; with no socket this line throws instead of
            // returning false.
            packet.write(new DataOutputStream(socket.getOutputStream()));
            packet.read(new DataInputStream(socket.getInputStream()));
        } catch (IOException e) {
            errorString = e.getMessage();
            return false;
        }
        if (packet.idc == idc) return true;
        // Any other reply code fails. Only an ERROR reply with data supplies text; otherwise
        // errorString becomes empty.
        errorString = packet.idc == Packet.ERROR && !packet.data.isEmpty() ? packet.data.get(0) : "";
        return false;
    }

    public void closeConnection() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        // Nulling the socket lets a later openConnection start fresh, and a repeated close does
        // nothing.
        socket = null;
    }
}
