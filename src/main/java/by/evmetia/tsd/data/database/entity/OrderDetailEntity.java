/*
 * One order line keyed by goods barcode, with price and quantity, their allowed ranges, date
 * bounds and free-text fields. goods() fetches the matching GoodsEntity through GoodsDao on first
 * use and keeps it for later calls.
 */
package by.evmetia.tsd.data.database.entity;

import android.os.Build;
import android.text.TextUtils;

import by.evmetia.tsd.data.database.dao.GoodsDao;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class OrderDetailEntity {

    public long id;

    // Barcode товара
    @JsonProperty(value = "barcode", required = true)
    public String barcode;

    @JsonProperty("quantity")
    public double quantity;

    @JsonProperty("price")
    public double price;

    // кол-во может варьировать в определенных границах
    public Double quantityMin;

    /**
     * Boxed, so a missing quantity bound stays null; the price bounds are primitives and default
     * to 0.
     */
    public Double quantityMax;

    // цена может варьировать в определенных границах
    public double priceMin;

    public double priceMax;

    public String background_color;
    public String foreground_color;

    /**
     * Three min/max date slots, all null until set.
     */
    public Date[] dateMin = new Date[3];
    public Date[] dateMax = new Date[3];

    // id привязки груза
    public String idLoadUnit;

    public double trustAcceptPercent;

    /**
     * Four slots, compacted by getNotNullFields.
     */
    public String[] field = new String[4];

    // получить непустые поля
    public List<String> getNotNullFields() {
        // Returns non-empty slots in slot order on every API level.
        if  (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Arrays.stream(field)
                    .filter(field -> !TextUtils.isEmpty(field))
                    .collect(Collectors.toList());
        } else {
            List<String> out = new ArrayList<>();
            for (String it : field) {
                if (!TextUtils.isEmpty(it))
                    out.add(it);
            }
            return out;
        }
    }

    // получить товар
    private GoodsEntity result_goods = null;
    /**
     * The lookup uses the barcode at first call; a later barcode change does not refresh the
     * cached goods.
     */
    public GoodsEntity goods() {
        // A null result is not cached, so a missing barcode is looked up again on every call.
        if (result_goods == null) {
            result_goods = new GoodsDao().getEntityByBarcode(this.barcode);
        }

        return result_goods;
    }
}
