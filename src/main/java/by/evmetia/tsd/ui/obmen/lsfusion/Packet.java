package by.evmetia.tsd.ui.obmen.lsfusion;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Пакет обмена с сервером терминалов: код команды idc и строки данных.
 * На линии: байт idc, число строк (int), каждая строка в UTF-8 (writeUTF).
 */
public class Packet {

    // ответ сервера об ошибке: data[0] - её текст
    public static final char ERROR = '\u00ff';

    public char idc;
    public List<String> data = new ArrayList<>();

    public void write(DataOutputStream out) throws IOException {
        out.writeByte(idc);
        out.writeInt(data.size());
        for (String s : data) out.writeUTF(s == null ? "" : s);
        out.flush();
    }

    public void read(DataInputStream in) throws IOException {
        idc = (char) in.readUnsignedByte();
        int count = in.readInt();
        data.clear();
        for (int i = 0; i < count; i++) data.add(in.readUTF());
    }
}
