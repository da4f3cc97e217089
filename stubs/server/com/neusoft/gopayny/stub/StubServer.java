/*
 * Stand-in for the app's server, which can't be had: a small HTTP server on this machine that
 * answers the app's calls from a data file of insured persons (stubs/data.json by default). The
 * sign-in services behind real-name verification and the electronic social-security card are not
 * rebuilt: authenticating marks the person authenticated, and the card apply does so for persons
 * that the data flags as holding a card ("ecard").
 *
 * A record's date is "yyyyMMdd", "-N" (N days before today) or "Y+N" (day N after the first of
 * this year; "Y-K+N" of K years before), today at the latest, so that the app's default ranges
 * always hold records.
 */
package com.neusoft.gopayny.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	private static final int PAGE_SIZE = 10;
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

	private final HttpServer server;
	private ArrayNode persons;

	public StubServer(int port, String dataFile) throws IOException {
		load(dataFile);
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Replaces the data with the file's: {"persons": [...]}. */
	public synchronized void load(String dataFile) throws IOException {
		persons = (ArrayNode) MAPPER.readTree(new File(dataFile)).get("persons");
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		JsonNode body = "POST".equals(exchange.getRequestMethod()) ? MAPPER.readTree(exchange.getRequestBody()) : null;
		Object reply;
		switch (path) {
			case "/insurance/default":
				reply = persons.size() == 0 ? "" : view(persons.get(0));
				break;
			case "/insurance/list":
				ArrayNode list = MAPPER.createArrayNode();
				persons.forEach(person -> list.add(view(person)));
				reply = list;
				break;
			case "/insurance/add":
				ObjectNode added = persons.addObject().put("id", String.valueOf(nextId()))
						.put("name", body.path("name").asText()).put("siCardNo", body.path("siCardNo").asText())
						.put("auth", false).put("ecard", false).put("balance", "0.00");
				reply = view(added);
				break;
			case "/insurance/auth":
			case "/ecard/apply":
				ObjectNode person = find(body.path("id").asText());
				if (null == person) {
					reply = null;
				} else if (path.equals("/ecard/apply") && !person.path("ecard").asBoolean()) {
					reply = "";
				} else {
					reply = view(person.put("auth", true));
				}
				break;
			case "/siquery/balance":
				ObjectNode holder = find(null == query ? "" : query.replaceFirst("^personId=", ""));
				reply = null == holder ? null
						: MAPPER.createObjectNode().set("balance", MAPPER.createObjectNode().put("balance", holder.path("balance").asText()));
				break;
			case "/hrss/personalPay":
			case "/hrss/accountChange":
				reply = records(path.equals("/hrss/personalPay"), body);
				break;
			default:
				send(exchange, 404, "没有这个接口");
				return;
		}
		if (null == reply) {
			send(exchange, 400, "未找到参保人");
		} else {
			send(exchange, 200, reply instanceof String ? (String) reply : MAPPER.writeValueAsString(reply));
		}
	}

	/**
	 * A page of the person's payments (filtered by busType) or account changes (by type: "1" the
	 * positive amounts, "-1" the negative ones, else all) dated within the request's range, newest
	 * first. Account changes come with the range's totals, ext1 money in and ext2 money out.
	 */
	private Object records(boolean payments, JsonNode request) {
		ObjectNode person = find(request.path("personId").asText());
		if (null == person) {
			return null;
		}
		LocalDate begin = LocalDate.parse(request.path("beginDate").asText(), DAY);
		LocalDate end = LocalDate.parse(request.path("endDate").asText(), DAY);
		String type = request.path("type").asText();
		List<ObjectNode> matches = new ArrayList<>();
		BigDecimal in = BigDecimal.ZERO;
		BigDecimal out = BigDecimal.ZERO;
		for (JsonNode record : person.path(payments ? "payments" : "accountChanges")) {
			LocalDate date = date(record.path("date").asText());
			if (date.isBefore(begin) || date.isAfter(end)) {
				continue;
			}
			ObjectNode entity = MAPPER.createObjectNode();
			for (Iterator<Map.Entry<String, JsonNode>> it = record.fields(); it.hasNext();) {
				Map.Entry<String, JsonNode> field = it.next();
				if (field.getKey().startsWith("ext")) {
					entity.set(field.getKey(), field.getValue());
				}
			}
			entity.put("date", date.toString());
			if (payments) {
				if (!record.path("busType").asText().equals(request.path("busType").asText())) {
					continue;
				}
				entity.put("ext1", date.format(DateTimeFormatter.ofPattern("yyyyMM")));
				entity.put("ext6", date.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
			} else {
				BigDecimal amount = new BigDecimal(record.path("ext1").asText());
				if (("1".equals(type) && amount.signum() <= 0) || ("-1".equals(type) && amount.signum() >= 0)) {
					continue;
				}
				in = amount.signum() > 0 ? in.add(amount) : in;
				out = amount.signum() < 0 ? out.add(amount) : out;
				entity.put("ext4", date.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
			}
			matches.add(entity);
		}
		matches.sort((a, b) -> b.path("date").asText().compareTo(a.path("date").asText()));
		int page = Math.max(1, request.path("page").asInt(1));
		ObjectNode pagination = MAPPER.createObjectNode().put("pageNo", page);
		ArrayNode list = pagination.putArray("list");
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(matches.size(), page * PAGE_SIZE); i++) {
			matches.get(i).remove("date");
			list.add(matches.get(i));
		}
		if (payments) {
			return pagination;
		}
		ObjectNode response = MAPPER.createObjectNode().put("ext1", in.setScale(2).toPlainString())
				.put("ext2", out.setScale(2).toPlainString());
		response.set("paginationEntity", pagination);
		return response;
	}

	static LocalDate date(String spec) {
		LocalDate today = LocalDate.now();
		if (spec.startsWith("-")) {
			return today.plusDays(Long.parseLong(spec));
		}
		Matcher yearDay = Pattern.compile("Y(-\\d+)?\\+(\\d+)").matcher(spec);
		if (yearDay.matches()) {
			LocalDate day = today.withDayOfYear(1).plusYears(null == yearDay.group(1) ? 0 : Long.parseLong(yearDay.group(1)))
					.plusDays(Long.parseLong(yearDay.group(2)));
			return day.isAfter(today) ? today : day;
		}
		return LocalDate.parse(spec, DAY);
	}

	private ObjectNode find(String id) {
		for (JsonNode person : persons) {
			if (person.path("id").asText().equals(id)) {
				return (ObjectNode) person;
			}
		}
		return null;
	}

	private int nextId() {
		int max = 0;
		for (JsonNode person : persons) {
			max = Math.max(max, person.path("id").asInt());
		}
		return max + 1;
	}

	/** What the app sees of a person. */
	private static ObjectNode view(JsonNode person) {
		return MAPPER.createObjectNode().put("id", person.path("id").asText()).put("name", person.path("name").asText())
				.put("siCardNo", person.path("siCardNo").asText()).put("auth", person.path("auth").asBoolean());
	}

	private static void send(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
