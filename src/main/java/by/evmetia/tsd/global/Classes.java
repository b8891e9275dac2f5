package by.evmetia.tsd.global;

public class Classes {

    /**
     * Шаблон весового штрихкода: позиции кода товара (t1..t2) и количества (q1..q2), делитель d,
     * wp - флаг "+" в строке шаблона
     */
    public static class VesTemplate {
        public int t1;
        public int t2;
        public int q1;
        public int q2;
        public int d;
        public boolean wp;
    }
}
