/*
 * Working state for one document line: the detail row, its goods and the order lines it matches,
 * plus running quantity sums and the price, quantity and date limits shown in a dialog.
 * getOrderDetailByBarcode picks the order line for a scanned barcode from orderDetails.
 */
package by.evmetia.tsd.data.database.model;

import android.os.Build;

import by.evmetia.tsd.data.database.entity.AssortmentEntity;
import by.evmetia.tsd.data.database.entity.DocumentDetailEntity;
import by.evmetia.tsd.data.database.entity.GoodsEntity;
import by.evmetia.tsd.data.database.entity.LotEntity;
import by.evmetia.tsd.data.database.entity.OrderDetailEntity;
import by.evmetia.tsd.global.Classes;

import java.util.Date;
import java.util.List;

/**
 * Сущность строки документа
 */
public class DocumentItemEntity {

    public DocumentDetailEntity detail;
    public GoodsEntity goods;
    public OrderDetailEntity orderDetail;
    public List<OrderDetailEntity> orderDetails;
    public String lot;
    public Classes.BAR bar = new Classes.BAR();

    public LotEntity lotEntity;

    public String batch;

    public AssortmentEntity assortment = null;

    // учет скомплектованного кол-ва
    public double quantSum = 0;
    /**
     * Tracks quantity beyond the ordered amount, next to quantSum.
     */
    public double extraQuantSum = 0;

    // диапазон цен (для отображения в диалоге)
    public double minPrice = 0;
    public double maxPrice = 0;

    // кол-во может варьировать в определенных границах (для отображения в диалоге)
    public Double minQuant = null;
    /**
     * Null until a limit is set, unlike the price pair, which starts at 0.
     */
    public Double maxQuant = null;

    // сроки
    public Date[] minDate = new Date[3];
    /**
     * Three slots each, matching the order line's date arrays.
     */
    public Date[] maxDate = new Date[3];

    public OrderDetailEntity getOrderDetailByBarcode(String barcode) {
        // barcode must be non-null once orderDetails has entries.
        if (orderDetails == null || orderDetails.isEmpty()) {
            return null;
        }
        if  (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24+ the match, or null, is also stored in orderDetail; the loop below returns
            // the match without touching orderDetail.
            return orderDetail = orderDetails.stream().filter(entity -> barcode.equals(entity.barcode)).findAny().orElse(null);
        } else {
            for (OrderDetailEntity entity : orderDetails) {
                if (barcode.equals(entity.barcode)) {
                    return entity;
                }
            }

            return null;
        }
    }

}
