package by.evmetia.tsd.model;

/**
 * Статус приёмки лота или короба
 */
public enum LotAcceptStatus {
    NOT_ACCEPTED,
    ACCEPTED,
    PARTIALLY_ACCEPTED
}
