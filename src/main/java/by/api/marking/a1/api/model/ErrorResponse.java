/*
 * Holds an error code and message; toString prints "code: message", or the message alone when the
 * code is null.
 */
package by.api.marking.a1.api.model;

/**
 * Ошибка сервиса или связи с ним
 */
public class ErrorResponse {

    public Integer code;
    public String message;

    public ErrorResponse(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code == null ? message : code + ": " + message;
    }
}
