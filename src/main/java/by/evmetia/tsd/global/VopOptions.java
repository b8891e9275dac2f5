/*
 * Holds 47 boolean switches and converts them to and from one 64-bit mask. The long constructor
 * unpacks a mask through fromFlags, and flags() packs the current fields back using the same bit
 * positions. A mask passed in and read back therefore keeps every mapped bit and loses the rest.
 * The fields are public and can also be set directly after the no-argument constructor.
 */
package by.evmetia.tsd.global;

import java.util.BitSet;

public class VopOptions {
    public boolean groupItems;
    public boolean nppRequest;
    public boolean orderRequest;
    public boolean orderControl;
    public boolean assortmentControl;
    /**
     * Field order does not follow bit order: quantityControl is bit 10 while confirmNewGoods is
     * bit 9, so look at fromFlags and flags() rather than at declaration order to find a switch's
     * bit.
     */
    public boolean quantityControl;
    public boolean zeroQuantityDefault;
    public boolean allowNewGoods;
    public boolean confirmNewGoods;
    public boolean orderHistory;
    public boolean onlineGoodsRequest;
    public boolean priceRequest;
    public boolean date1Request;
    public boolean date2Request;
    public boolean allowZeroQuantity;
    public boolean field1Request;
    public boolean field2Request;
    public boolean field3Request;
    public boolean disableQuantityRequest;
    public boolean orderQuantity;
    public boolean orderSingleChoice;
    public boolean date1Required;
    public boolean date2Required;
    public boolean field1Required;
    public boolean field2Required;
    public boolean field3Required;
    public boolean disallowDate1Expired;
    public boolean disallowDate2Expired;
    public boolean extraQuantityRequest;
    public boolean disallowQuantityEdit;
    public boolean disallowDocumentNumberEdit;
    public boolean enableBatch;
    public boolean enableMarking;
    public boolean enableDocumentExport;
    public boolean priceLabelControl;
    public boolean date1RequestForWeight;
    public boolean assortmentControlConfirm;
    public boolean disallowFractionQuantityForPiece;
    public boolean showOnlyMyOrders;
    public boolean voicePromoItem;
    /**
     * ignoreMainBarcode is bit 45, above the lot and hide bits 40 to 44, and allowTeamWork is bit
     * 50; bits 46 to 49 belong to no field.
     */
    public boolean ignoreMainBarcode;
    public boolean checkAlcoLots;
    public boolean allowDeleteLot;
    public boolean allowNewLot;
    public boolean allowTeamWork;
    public boolean hidePrice;
    public boolean hideBalance;

    @Deprecated
    public VopOptions(long options) {
        // For example, options 5 has bits 0 and 2 set, so groupItems and orderRequest become true
        // and every other switch stays false.
        fromFlags(options);
    }

    /**
     * Every field keeps the Java default of false, so flags() on an instance built here returns 0
     * until fields are assigned.
     */
    public VopOptions() { }

    @Deprecated
    private void fromFlags(long flags) {
        // Wrapping the long in a one-word array makes bit i of the value readable as set.get(i),
        // including bit 63 of a negative mask; no line reads bits 46 to 49 or 51 to 63, so they
        // are dropped.
        BitSet set = BitSet.valueOf(new long[] { flags });


        this.groupItems = set.get(0);
        this.nppRequest = set.get(1);
        this.orderRequest = set.get(2);
        this.orderControl = set.get(3);
        this.assortmentControl = set.get(4);
        this.zeroQuantityDefault = set.get(5);
        this.allowNewGoods = set.get(6);
        this.orderHistory = set.get(7);
        this.onlineGoodsRequest = set.get(8);
        this.confirmNewGoods = set.get(9);
        this.quantityControl = set.get(10);
        this.priceRequest = set.get(11);
        this.date1Request = set.get(12);
        this.date2Request = set.get(13);
        this.allowZeroQuantity = set.get(14);
        this.field1Request = set.get(15);
        this.field2Request = set.get(16);
        this.field3Request = set.get(17);
        this.disableQuantityRequest = set.get(18);
        this.orderQuantity = set.get(19);
        this.orderSingleChoice = set.get(20);
        this.date1Required = set.get(21);
        this.date2Required = set.get(22);
        this.field1Required = set.get(23);
        this.field2Required = set.get(24);
        this.field3Required = set.get(25);
        this.disallowDate1Expired = set.get(26);
        this.disallowDate2Expired = set.get(27);
        this.extraQuantityRequest = set.get(28);
        this.disallowQuantityEdit = set.get(29);
        this.disallowDocumentNumberEdit = set.get(30);
        this.enableBatch = set.get(31);
        this.enableMarking = set.get(32);
        this.enableDocumentExport = set.get(33);
        this.priceLabelControl = set.get(34);
        this.date1RequestForWeight = set.get(35);
        this.assortmentControlConfirm = set.get(36);
        this.disallowFractionQuantityForPiece = set.get(37);
        this.showOnlyMyOrders = set.get(38);
        this.voicePromoItem = set.get(39);
        // Each line reads one independent bit, so the order of these assignments has no effect,
        // but every position must match the one used in flags() or a round trip would move a
        // switch to another field.
        this.ignoreMainBarcode = set.get(45);
        this.checkAlcoLots = set.get(40);
        this.allowNewLot = set.get(42);
        this.allowDeleteLot = set.get(41);
        this.allowTeamWork = set.get(50);
        this.hidePrice = set.get(43);
        this.hideBalance = set.get(44);
    }

    @Deprecated
    public long flags() {
        // Each set(i, value) either sets or clears bit i, so the result depends only on the
        // current field values.
        BitSet set = new BitSet();

        set.set(0, this.groupItems);
        set.set(1, this.nppRequest);
        set.set(2, this.orderRequest);
        set.set(3, this.orderControl);
        set.set(4, this.assortmentControl);
        set.set(5, this.zeroQuantityDefault);
        set.set(6, this.allowNewGoods);
        set.set(7, this.orderHistory);
        set.set(8, this.onlineGoodsRequest);
        set.set(9, this.confirmNewGoods);
        set.set(10, this.quantityControl);
        set.set(11, this.priceRequest);
        set.set(12, this.date1Request);
        set.set(13, this.date2Request);
        set.set(14, this.allowZeroQuantity);
        set.set(15, this.field1Request);
        set.set(16, this.field2Request);
        set.set(17, this.field3Request);
        set.set(18, this.disableQuantityRequest);
        set.set(19, this.orderQuantity);
        set.set(20, this.orderSingleChoice);
        set.set(21, this.date1Required);
        set.set(22, this.date2Required);
        set.set(23, this.field1Required);
        set.set(24, this.field2Required);
        set.set(25, this.field3Required);
        set.set(26, this.disallowDate1Expired);
        set.set(27, this.disallowDate2Expired);
        set.set(28, this.extraQuantityRequest);
        set.set(29, this.disallowQuantityEdit);
        set.set(30, this.disallowDocumentNumberEdit);
        set.set(31, this.enableBatch);
        set.set(32, this.enableMarking);
        set.set(33, this.enableDocumentExport);
        set.set(34, this.priceLabelControl);
        set.set(35, this.date1RequestForWeight);
        set.set(36, this.assortmentControlConfirm);
        set.set(37, this.disallowFractionQuantityForPiece);
        set.set(38, this.showOnlyMyOrders);
        set.set(39, this.voicePromoItem);
        set.set(45, this.ignoreMainBarcode);
        set.set(40, this.checkAlcoLots);
        set.set(42, this.allowNewLot);
        set.set(41, this.allowDeleteLot);
        set.set(50, this.allowTeamWork);
        set.set(43, this.hidePrice);
        set.set(44, this.hideBalance);

        // an empty set yields an empty array
        long[] words = set.toLongArray();
        // The highest mapped bit is 50, so the set never needs more than its first word; for
        // example, with only hidePrice true the result is 1L << 43.
        return words.length == 0 ? 0L : words[0];
    }
}
