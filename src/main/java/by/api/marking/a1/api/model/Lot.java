/*
 * Read-only model of one checked marking code as the JSON converter fills it: the code, a validity
 * flag, a nested status with code and note, and an expiry date kept as text.
 */
package by.api.marking.a1.api.model;

/**
 * Код маркировки: подтверждён ли он, его статус и срок годности (yyyy-MM-dd)
 */
public class Lot {

    public static class Status {
        private Integer code;
        private String note;

        public Integer getCode() {
            return code;
        }

        public String getNote() {
            return note;
        }
    }

    private String code;
    /**
     * Boxed, so it stays null when the response omits it.
     */
    private Boolean valid;
    private Status status;
    private String expirationDate;

    public String getCode() {
        return code;
    }

    public Boolean getValid() {
        return valid;
    }

    public Status getStatus() {
        return status;
    }

    public String getExpirationDate() {
        return expirationDate;
    }
}
