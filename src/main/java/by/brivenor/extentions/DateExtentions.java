package by.brivenor.extentions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class DateExtentions
{
    public static final String FORMAT_YYYY_MM_DD = "yyyy-MM-dd";

    /**
     * Разбор даты по формату
     *
     * @param s      текст
     * @param format формат
     * @return дата или null, если текст не в формате
     */
    public static Date parseDate(String s, String format)
    {
        if (s == null) return null;
        try
        {
            return new SimpleDateFormat(format, Locale.ROOT).parse(s);
        }
        catch (ParseException e)
        {
            return null;
        }
    }
}
