/*
 * Read-only model of one label and its status, a nested code and message filled by the JSON
 * converter; each field stays null when the response omits it.
 */
package by.api.marking.ez.api.model;

/**
 * Код маркировки и его статус
 */
public class Lot {

    public static class Status {
        private Integer code;
        private String message;

        public Integer getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    private String label;
    private Status status;

    public String getLabel() {
        return label;
    }

    public Status getStatus() {
        return status;
    }
}
