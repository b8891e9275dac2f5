/*
 * Holds one goods record, bound to JSON by Jackson through the annotated fields, with other fields
 * such as lotType, country and the colours filled outside the JSON mapping. The only logic is
 * getNotNullFields, which compacts the six-slot field array into a list of its non-empty values.
 */
package by.evmetia.tsd.data.database.entity;

import android.os.Build;
import android.text.TextUtils;

import by.evmetia.tsd.data.database.model.GoodsFlags;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class GoodsEntity {

    public long id;

    @JsonProperty(value = "barcode", required = true)
    public String barcode;

    @JsonProperty(value = "main_barcode")
    public String mainBarcode;

    @JsonProperty(value = "gtin")
    public String GTIN;

    @JsonProperty("name")
    public String name;

    @JsonProperty(value = "unit")
    public String unit;

    public String lotType;

    public String nameUkzType;

    public String country;

    @JsonProperty("quantity")
    public double quant;

    @JsonProperty(value = "price")
    public double price;

    /**
     * Boxed Long, so it stays null when the JSON has no "flags" key, unlike the primitive numbers,
     * which default to 0.
     */
    @JsonProperty(value = "flags")
    public Long flags;

    /**
     * Starts as a GoodsFlags built from 0L; nothing in this class copies flags into it.
     */
    public GoodsFlags flag = new GoodsFlags(0L);

    @JsonProperty(value = "capacity")
    public double capacity;

    @JsonProperty(value = "id_category")
    public String idCategory;

    /**
     * Six fixed slots; unused slots stay null.
     */
    public String[] field = new String[6];

    @JsonProperty(value = "quantity_defect")
    public Double quantDefect;

    @JsonProperty(value = "image")
    public String image;

    public boolean ukz;

    public boolean weight;

    public boolean split;

    public double trustAcceptPercent;

    public String ticket_data;

    public String backgroundColor;
    public String foregroundColor;

    // получить непустые поля
    public List<String> getNotNullFields() {
        // API 24+ uses a stream, older devices a loop; both drop null and "" alike and keep slot
        // order, so slots {"a", null, "", "b", null, null} give ["a", "b"].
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

    @Override
    public String toString() {
        // Prints only name, under the label "naim".
        return "GoodsEntity{" +
                "naim='" + name + '\'' +
                '}';
    }
}
