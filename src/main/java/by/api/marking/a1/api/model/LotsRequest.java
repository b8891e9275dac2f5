/*
 * Request body whose code list starts empty and is filled through the returned live list before
 * sending.
 */
package by.api.marking.a1.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Запрос проверки кодов маркировки
 */
public class LotsRequest {

    private final List<String> codes = new ArrayList<>();

    public List<String> getCodes() {
        return codes;
    }
}
