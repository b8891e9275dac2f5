package by.evmetia.tsd.data.database.model;

/**
 * Флаги товара, упакованные в long
 */
public class GoodsFlags {

    public final long flags;

    public GoodsFlags(long flags) {
        this.flags = flags;
    }
}
