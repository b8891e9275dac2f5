package by.lot;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Коды маркировки GS1: (01) GTIN, (21) серийный номер, далее через GS - прочие поля
 */
public class Lots {

    private static final char GS = 29;
    private static final Pattern MARK = Pattern.compile("^01(\\d{14})21([^\\x1D]+)");

    public static class LotInfo {
        public String idLot;
        public String GTIN;
        public String serial;
        public String nameSku;
        // код проверяется онлайн-сервисом
        public boolean onlineValidate;
    }

    /**
     * Разбор кода маркировки; null, если это не код маркировки
     */
    public static LotInfo parseLot(String code) {
        if (code == null) return null;
        // ведущий GS (FNC1) не входит в код
        while (!code.isEmpty() && code.charAt(0) == GS) code = code.substring(1);
        Matcher m = MARK.matcher(code);
        if (!m.find()) return null;

        LotInfo info = new LotInfo();
        int pos = code.indexOf(GS);
        info.idLot = pos > -1 ? code.substring(0, pos) : code;
        info.GTIN = m.group(1);
        info.serial = m.group(2);
        info.onlineValidate = true;
        return info;
    }
}
