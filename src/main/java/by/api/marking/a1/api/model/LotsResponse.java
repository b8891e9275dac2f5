package by.api.marking.a1.api.model;

import java.util.List;

/**
 * Результаты проверки запрошенных кодов, в порядке запроса
 */
public class LotsResponse {

    private List<Lot> codes;

    public List<Lot> getCodes() {
        return codes;
    }
}
