/*
 * Fields shared by lot entities: lot id, codes, parent lot link and the owning document id, which
 * defaults to 0.
 */
package by.evmetia.tsd.data.database.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Базовая сущность лота
 */
public abstract class LotBaseEntity<T> {

    public long id;

    /**
     * Jackson fails the read when "idLot" is absent.
     */
    @JsonProperty(value = "idLot", required = true)
    public String idLot;

    public String barcode;

    @JsonProperty(value = "gtin")
    public String GTIN;

    public String serial;

    public String documentNumber;

    public String type;

    public String idParent;

    /**
     * True for a container lot whose children point to it through idParent.
     */
    public boolean aggregated;

    // родительский документ
    public long idDocument = 0L;
}
