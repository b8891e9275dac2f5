package by.evmetia.tsd.data.database.entity;

import by.lot.Lots;

/**
 * Лот из справочника лотов
 */
public class LotEntity extends LotBaseEntity<LotEntity> {

    public double capacity;

    // информация о лоте для приёмки
    public Lots.LotInfo lotInfo() {
        Lots.LotInfo info = new Lots.LotInfo();
        info.idLot = idLot;
        info.GTIN = GTIN;
        info.serial = serial;
        return info;
    }
}
