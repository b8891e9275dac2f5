/*
 * Request body whose label list starts empty and is filled through the returned live list before
 * sending.
 */
package by.api.marking.ez.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Запрос статусов кодов маркировки
 */
public class LotsRequest {

    private final List<String> labels = new ArrayList<>();

    public List<String> getLabels() {
        return labels;
    }
}
