/*
 * Plain document line whose helpers create a new DAO on each call to load its goods by barcode and
 * its document by id; each returns null when no row matches.
 */
package by.evmetia.tsd.data.database.entity;

import by.evmetia.tsd.data.database.dao.DocumentDao;
import by.evmetia.tsd.data.database.dao.GoodsDao;

/**
 * Строка документа
 */
public class DocumentDetailEntity {

    public long id;

    public long idDocument;

    public String barcode;

    public double quantity;

    public double quantityOrder;

    public double trustAcceptPercent;

    // получить товар
    public GoodsEntity goodsEntity() {
        return new GoodsDao().getEntityByBarcode(barcode);
    }

    // получить документ
    public DocumentEntity documentEntity() {
        return new DocumentDao().getEntityById(idDocument);
    }
}
