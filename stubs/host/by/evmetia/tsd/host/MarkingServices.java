/*
 * Stand-in for the EZ and A1 marking services that MarkingActivityBy.validateLotOnline asks (through
 * marking.ez.LotsApi and marking.a1.LotsApi): two HTTP servers on 127.0.0.1 that answer per code
 * from the data file stubs/marking-codes.json.
 *   EZ: POST labels/info, Basic auth, {"labels":[code]} -> {"labels":[{"label","status":{"code","message"}}]}
 *   A1: POST codes/check, Basic auth, header X-Device-UID, {"codes":[code]}
 *       -> {"codes":[{"code","valid","status":{"code","note"},"expirationDate"}]}
 * A wrong login or password (401), a code the service doesn't hold (404) or a bad request (400)
 * gets a non-2xx answer {"message": "..."}.
 *
 * bash stubs/run.sh MarkingServices [ezPort [a1Port [login [password [dataFile]]]]]
 * (defaults 8091 8092 tsd secret stubs/marking-codes.json; port 0 picks a free one)
 */
package by.evmetia.tsd.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Runs two JDK HttpServer instances on the loopback address, and both handlers share answer.
 * answer checks for POST (405 otherwise), checks the Basic credentials built once from the login
 * and password, checks the device UID header for A1 only, and checks the list field. It then looks
 * up each code under that service's section of the data file and builds an EZ- or A1-shaped result
 * for it. The first unknown code ends the whole request with 404 rather than a partial list. Ports
 * may be 0, so ezUrl and a1Url read the ports actually bound.
 */
public class MarkingServices {

    private static final ObjectMapper mapper = new ObjectMapper();

    public final HttpServer ez;
    public final HttpServer a1;
    private final JsonNode codes;
    private final String authorization;

    private MarkingServices(File data, int ezPort, int a1Port, String login, String password) throws IOException {
        codes = mapper.readTree(data).path("codes");
        authorization = "Basic " + Base64.getEncoder().encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8));
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ez = HttpServer.create(new InetSocketAddress(loopback, ezPort), 0);
        ez.createContext("/labels/info", exchange -> answer(exchange, "labels", "ez"));
        a1 = HttpServer.create(new InetSocketAddress(loopback, a1Port), 0);
        a1.createContext("/codes/check", exchange -> answer(exchange, "codes", "a1"));
        ez.start();
        a1.start();
    }

    public static MarkingServices start(File data, int ezPort, int a1Port, String login, String password) throws IOException {
        return new MarkingServices(data, ezPort, a1Port, login, password);
    }

    public String ezUrl() {
        return "http://127.0.0.1:" + ez.getAddress().getPort() + "/";
    }

    public String a1Url() {
        return "http://127.0.0.1:" + a1.getAddress().getPort() + "/";
    }

    public void stop() {
        ez.stop(0);
        a1.stop(0);
    }

    // list: the request's and answer's list field; service: the data file's section of each code
    private void answer(HttpExchange exchange, String list, String service) throws IOException {
        try (exchange) {
            if (!exchange.getRequestMethod().equals("POST")) {
                send(exchange, 405, error("Разрешён только POST"));
                return;
            }
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, error("Неверный логин или пароль"));
                return;
            }
            if (service.equals("a1") && isEmpty(exchange.getRequestHeaders().getFirst("X-Device-UID"))) {
                send(exchange, 400, error("Не указан UID устройства"));
                return;
            }
            JsonNode request;
            try {
                request = mapper.readTree(exchange.getRequestBody());
            } catch (IOException e) {
                send(exchange, 400, error("Неверный запрос: " + e.getMessage()));
                return;
            }
            if (request == null || !request.path(list).isArray()) {
                send(exchange, 400, error("Нет списка " + list));
                return;
            }
            ObjectNode body = mapper.createObjectNode();
            ArrayNode results = body.putArray(list);
            for (JsonNode item : request.path(list)) {
                String code = item.asText();
                JsonNode known = codes.path(code).path(service);
                if (known.isMissingNode()) {
                    send(exchange, 404, error("Код не найден: " + code));
                    return;
                }
                results.add(service.equals("ez") ? ez(code, known) : a1(code, known));
            }
            send(exchange, 200, body);
        }
    }

    private static ObjectNode ez(String code, JsonNode known) {
        ObjectNode lot = mapper.createObjectNode().put("label", code);
        lot.putObject("status").put("code", known.path("code").asInt()).put("message", known.path("message").asText());
        return lot;
    }

    private static ObjectNode a1(String code, JsonNode known) {
        ObjectNode lot = mapper.createObjectNode().put("code", code).put("valid", known.path("valid").asBoolean());
        lot.putObject("status").put("code", known.path("code").asInt()).put("note", known.path("note").asText());
        if (known.hasNonNull("expirationDate")) lot.put("expirationDate", known.path("expirationDate").asText());
        return lot;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static ObjectNode error(String message) {
        return mapper.createObjectNode().put("message", message);
    }

    private static void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int ezPort = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        int a1Port = args.length > 1 ? Integer.parseInt(args[1]) : 8092;
        String login = args.length > 2 ? args[2] : "tsd";
        String password = args.length > 3 ? args[3] : "secret";
        File data = new File(args.length > 4 ? args[4] : "stubs/marking-codes.json");
        MarkingServices services = start(data, ezPort, a1Port, login, password);
        System.out.println("EZ at " + services.ezUrl() + ", A1 at " + services.a1Url() + " (login " + login + ")");
    }
}
