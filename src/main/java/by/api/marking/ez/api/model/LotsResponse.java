package by.api.marking.ez.api.model;

import java.util.List;

/**
 * Статусы запрошенных кодов, в порядке запроса
 */
public class LotsResponse {

    private List<Lot> labels;

    public List<Lot> getLabels() {
        return labels;
    }
}
