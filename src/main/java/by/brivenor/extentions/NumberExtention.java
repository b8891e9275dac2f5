package by.brivenor.extentions;

import java.util.Locale;

public abstract class NumberExtention
{
    /**
     * Округление числа с заданной точностью
     *
     * @param n      значение
     * @param scale  точность
     * @return строка
     */
    public static String format(double n, int scale)
    {
        String format = "%." + scale + "f";
        String result = String.format(Locale.ROOT, format, n);
        
        while (scale > 0 && result.endsWith("0"))
            result = result.substring(0, result.length() - 1);
        
        if (result.endsWith(".") || result.endsWith(","))
            result += "0";
        
        return result;
    }
    
    /**
     * Округление числа с заданной точностью без остатка
     *
     * @param n      значение
     * @param scale  точность
     * @return строка
     */
    public static String formatTrimmed(double n, int scale)
    {
        String format = "%." + scale + "f";
        String result = String.format(Locale.ROOT, format, n);
    
        while (scale > 0 && result.endsWith("0"))
            result = result.substring(0, result.length() - 1);
    
        if (result.endsWith(".") || result.endsWith(","))
            result = result.substring(0, result.length() - 1);
        
        return result;
    }
    
    /**
     * Преобразование текста к числу double
     *
     * @param v текст
     * @return double
     */
    public static double parseDouble(String v)
    {
        double result;
        try
        {
            result = Double.parseDouble(v.replace(',', '.'));
        }
        catch (NumberFormatException e)
        {
            result = 0;
        }
        return result;
    }
    
    /**
     * Преобразование текста к числу integer
     *
     * @param v текст
     * @return integer
     */
    public static int parseInteger(String v)
    {
        int result;
        try
        {
            result = Integer.parseInt(v);
        }
        catch (NumberFormatException e)
        {
            result = 0;
        }
        return result;
    }
    
    /**
     * Преобразование текста к числу long
     *
     * @param v текст
     * @return long
     */
    public static long parseLong(String v)
    {
        long result;
        try
        {
            result = Long.parseLong(v);
        }
        catch (NumberFormatException e)
        {
            result = 0;
        }
        return result;
    }
}
