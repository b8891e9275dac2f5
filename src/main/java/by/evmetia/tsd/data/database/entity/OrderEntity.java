/*
 * One order with its header and lines. The lines come from JSON "details", from setDetails, or on
 * first need from OrderDetailDao by order number, and stay cached in detailsList. getDetailCount,
 * getOrderAmount and getOrderDetailByBarcode all read the lines through details(), so any of them
 * can trigger the database load, and each treats a null list as empty.
 */
package by.evmetia.tsd.data.database.entity;

import android.os.Build;
import android.text.TextUtils;

import by.evmetia.tsd.data.database.dao.OrderDetailDao;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class OrderEntity {

    public long id;

    @JsonProperty(value = "number", required = true)
    public String number;

    @JsonProperty("idSupplier")
    public String idSupplier;

    /**
     * Null unless filled outside this class; idSupplier is the value read from JSON.
     */
    public AnaEntity supplier = null;

    public String[] field = new String[4];

    @JsonProperty(value = "date", required = true)
    public Date date;

    public Integer promo;

    public Integer labelCount;

    public Integer processed;

    public String vops;

    // категории товаров
    public List<CategoryEntity> categories;

    /**
     * Also filled by Jackson, so an order read from JSON never hits the database for its lines.
     */
    @JsonProperty("details")
    private List<OrderDetailEntity> detailsList = null;

    private String properties;

    // получить непустые поля
    public List<String> getNotNullFields() {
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

    // получить позиции заказа
    public List<OrderDetailEntity> details() {
        if (detailsList == null) {
            // A null result leaves the cache empty, so the query repeats on the next call.
            detailsList = new OrderDetailDao().getDetailsByNumberOrder(this.number, null, null);
        }

        return detailsList;
    }

    /**
     * Replaces the cached lines; passing null makes the next details() reload from the database.
     */
    public void setDetails(List<OrderDetailEntity> list) {
        detailsList = list;
    }

    // получить кол-во позиций
    public int getDetailCount() {
        List<OrderDetailEntity> details = details();
        // 0 when no lines could be loaded.
        return details != null ? details.size() : 0;
    }

    // сумма заказа
    public double getOrderAmount() {
        // Total is the sum of price × quantity per line, e.g. lines (1.5 × 2) and (4 × 1) give
        // 7.0.
        double out = 0;
        {
            List<OrderDetailEntity> details = details();
            // No lines gives 0 rather than failing.
            if (details == null)
                return out;
            if  (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                out = details.stream().mapToDouble(it -> it.price * it.quantity).sum();
            } else {
                for (OrderDetailEntity entity : details) {
                    out += entity.price * entity.quantity;
                }
            }
        }

        return out;
    }

    // получить позицию заказа по штрихкоду
    public OrderDetailEntity getOrderDetailByBarcode(String barcode) {
        // barcode must be non-null once lines exist, since barcode.equals is called on it.
        List<OrderDetailEntity> details = details();
        if (details == null || details.isEmpty()) {
            return null;
        }
        if  (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // findAny on a sequential stream; with duplicate barcodes it is not tied to the first
            // match, while the loop below returns the first.
            return details.stream().filter(entity -> barcode.equals(entity.barcode)).findAny().orElse(null);
        } else {
            for (OrderDetailEntity entity : details) {
                if (barcode.equals(entity.barcode)) {
                    return entity;
                }
            }

            return null;
        }
    }

    /**
     * Stored only; nothing shown reads properties.
     */
    public void setProperties(String properties) {
        this.properties = properties;
    }

}
