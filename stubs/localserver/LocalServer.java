/*
 * Answers as the outside services would, but keeps subscribers, DynamoDB items and OAuth tokens in
 * memory only, so they are lost with this object, and checks no request signatures.
 */
package localserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Local replacement for the outside servers the app talks to, which can't be had here. It listens on
 * loopback only and does the work on what it is sent and what it holds under its data folder:
 * - {@code /v1/gifs/search}, {@code /v1/gifs/trending}: the GIF search API over the GIF files in {@code gifs/},
 *   matched by file name, served from {@code /gifs/<name>};
 * - {@code /api/v3.1/subscribers/<list>.json}: the mailing-list API, keeping the subscribers it is sent;
 * - {@code /~playground/flstore/WebStore/<file>}: the web store pages from {@code webstore/};
 * - S3 (path style: bucket, object GET/HEAD/PUT, list with prefix and marker) over the folder {@code s3/};
 * - DynamoDB (JSON 1.0: GetItem, UpdateItem) on items kept in memory;
 * - STS AssumeRoleWithWebIdentity, answering session credentials and the token's subject;
 * - Twitter's OAuth 1.0a token exchange and {@code 1.1/statuses/user_timeline.json}, Gmail's
 *   {@code gmail/v1/users/<user>/messages} and Facebook's {@code me/posts}, over the texts it holds;
 * - SNTP on UDP, answering this machine's time.
 * Each service has its own port: http = port, S3 = port + 1, DynamoDB = port + 2, STS = port + 3 (free ports
 * when port is 0); SNTP on ntpPort.
 */
public final class LocalServer {

	public final int port;
	public final File dataDir;
	private final List<HttpServer> servers = new ArrayList<>();
	private DatagramSocket ntpSocket;
	public final Map<String, JSONObject> subscribers = new ConcurrentHashMap<>();
	public final Map<String, JSONObject> dynamoItems = new ConcurrentHashMap<>();
	/** What the social sources read: the user's tweets, sent mails and posts, newest first. */
	public final List<String> tweets = Collections.synchronizedList(new ArrayList<>());
	public final List<String> sentMails = Collections.synchronizedList(new ArrayList<>());
	public final List<String> posts = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, String> oauthTokens = new ConcurrentHashMap<>();

	public LocalServer(int port, File dataDir) {
		this.port = port;
		this.dataDir = dataDir;
	}

	public String baseUrl() {
		return endpoint(0);
	}

	public String s3Endpoint() {
		return endpoint(1);
	}

	public String dynamoEndpoint() {
		return endpoint(2);
	}

	public String stsEndpoint() {
		return endpoint(3);
	}

	private String endpoint(int service) {
		return "http://127.0.0.1:" + servers.get(service).getAddress().getPort();
	}

	/** Starts the four HTTP services; with port 0 each takes a free port. */
	public LocalServer start() throws IOException {
		servers.add(serve(port, this::handleHttp));
		servers.add(serve(port == 0 ? 0 : port + 1, this::handleS3));
		servers.add(serve(port == 0 ? 0 : port + 2, this::handleDynamo));
		servers.add(serve(port == 0 ? 0 : port + 3, this::handleSts));
		return this;
	}

	/** Answers SNTP requests on the given UDP port of loopback with this machine's time. */
	public LocalServer startNtp(int ntpPort) throws IOException {
		ntpSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), ntpPort));
		Thread thread = new Thread(() -> {
			byte[] buffer = new byte[48];
			while (!ntpSocket.isClosed()) {
				try {
					DatagramPacket request = new DatagramPacket(buffer, buffer.length);
					ntpSocket.receive(request);
					byte[] reply = new byte[48];
					reply[0] = 0x24; // leap 0, version 4, mode 4 (server)
					reply[1] = 1;    // stratum 1
					System.arraycopy(request.getData(), 40, reply, 24, 8); // originate = client's transmit
					long now = System.currentTimeMillis();
					writeNtpTime(reply, 16, now);
					writeNtpTime(reply, 32, now);
					writeNtpTime(reply, 40, now);
					ntpSocket.send(new DatagramPacket(reply, 48, request.getSocketAddress()));
				} catch (IOException e) {
					return;
				}
			}
		}, "local-sntp");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public void stop() {
		for (HttpServer server : servers) server.stop(0);
		servers.clear();
		if (ntpSocket != null) ntpSocket.close();
	}

	private interface Handler {
		void handle(HttpExchange exchange) throws Exception;
	}

	private static HttpServer serve(int port, Handler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				handler.handle(exchange);
			} catch (Exception e) {
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	// ---- plain HTTP: GIF search, mailing list, web store pages

	private void handleHttp(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getRawPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		if (path.startsWith("/v1/gifs/")) {
			gifSearch(exchange, path.substring("/v1/gifs/".length()), query);
		} else if (path.startsWith("/gifs/")) {
			sendFile(exchange, new File(dataDir, "gifs/" + name(path.substring(6))), "image/gif");
		} else if (path.startsWith("/api/v3.1/subscribers/")) {
			subscribe(exchange, query);
		} else if (path.startsWith("/oauth/")) {
			oauth(exchange, path.substring(7));
		} else if (path.equals("/1.1/statuses/user_timeline.json")) {
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			String token = auth == null ? null : oauthParam(auth, "oauth_token");
			// Only the token itself is checked; unlike Twitter, the OAuth signature and consumer
			// key are never verified.
			if (token == null || !"access".equals(oauthTokens.get(token))) {
				send(exchange, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}".getBytes(StandardCharsets.UTF_8));
				return;
			}
			int count = Integer.parseInt(query.getOrDefault("count", "20"));
			int page = Integer.parseInt(query.getOrDefault("page", "1"));
			JSONArray statuses = new JSONArray();
			SimpleDateFormat twitterDate = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
			synchronized (tweets) {
				for (int i = (page - 1) * count; i < tweets.size() && i < page * count; i++) {
					// Unlike Twitter, ids are list positions counted from 1, and every created_at
					// is the time of this request, not of the tweet.
					statuses.put(new JSONObject().put("id", i + 1).put("id_str", String.valueOf(i + 1)).put("text", tweets.get(i))
							.put("created_at", twitterDate.format(new Date()))
							.put("user", new JSONObject().put("id", 1).put("screen_name", "user")));
				}
			}
			send(exchange, 200, "application/json", statuses.toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/gmail/v1/users/")) {
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			// Any non-empty bearer token passes here, where Google would validate it.
			if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
				send(exchange, 401, "application/json", "{\"error\":{\"code\":401}}".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String[] parts = path.split("/");
			JSONObject body;
			if (parts[parts.length - 1].equals("messages")) {
				JSONArray messages = new JSONArray();
				// Lists every sent mail in one page and ignores the q, labelIds and maxResults
				// filters that Gmail applies.
				for (int i = 0; i < sentMails.size(); i++) messages.put(new JSONObject().put("id", "m" + i).put("threadId", "t" + i));
				body = new JSONObject().put("messages", messages).put("resultSizeEstimate", messages.length());
			} else {
				int index = Integer.parseInt(parts[parts.length - 1].substring(1));
				String data = Base64.getUrlEncoder().encodeToString(sentMails.get(index).getBytes(StandardCharsets.UTF_8));
				body = new JSONObject().put("id", "m" + index).put("labelIds", new JSONArray().put("SENT"))
						.put("payload", new JSONObject().put("mimeType", "multipart/alternative").put("parts", new JSONArray()
								.put(new JSONObject().put("mimeType", "text/plain").put("body", new JSONObject().put("data", data)))));
			}
			send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/me/posts")) {
			if (query.getOrDefault("access_token", "").isEmpty()) {
				send(exchange, 400, "application/json", "{\"error\":{\"type\":\"OAuthException\",\"code\":104}}".getBytes(StandardCharsets.UTF_8));
				return;
			}
			int limit = Integer.parseInt(query.getOrDefault("limit", "25"));
			// The after value here is a plain list index, where the Graph API uses opaque cursor
			// strings.
			int after = Integer.parseInt(query.getOrDefault("after", "0"));
			JSONArray data = new JSONArray();
			for (int i = after; i < posts.size() && i < after + limit; i++) data.put(new JSONObject().put("id", "p" + i).put("message", posts.get(i)));
			JSONObject body = new JSONObject().put("data", data);
			if (after + limit < posts.size()) {
				body.put("paging", new JSONObject().put("next", baseUrl() + "/me/posts?limit=" + limit + "&after=" + (after + limit)
						+ "&access_token=" + java.net.URLEncoder.encode(query.get("access_token"), "UTF-8")));
			}
			send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/~playground/flstore/WebStore/")) {
			sendFile(exchange, new File(dataDir, "webstore/" + name(path.substring(30))), "text/html");
		} else {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private void gifSearch(HttpExchange exchange, String kind, Map<String, String> query) throws Exception {
		File[] files = new File(dataDir, "gifs").listFiles((dir, n) -> n.endsWith(".gif"));
		List<String> names = new ArrayList<>();
		if (files != null) for (File file : files) names.add(file.getName());
		Collections.sort(names);
		List<String> hits = new ArrayList<>();
		if (kind.startsWith("search")) {
			String q = query.getOrDefault("q", "").toLowerCase(Locale.US);
			for (String n : names) {
				for (String term : q.split("[+ ]")) {
					if (!term.isEmpty() && n.toLowerCase(Locale.US).contains(term)) {
						hits.add(n);
						break;
					}
				}
			}
		} else {
			hits.addAll(names);
		}
		int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
		int limit = Integer.parseInt(query.getOrDefault("limit", "25"));
		JSONArray data = new JSONArray();
		for (int i = offset; i < hits.size() && i < offset + limit; i++) {
			String url = baseUrl() + "/gifs/" + hits.get(i);
			JSONObject images = new JSONObject();
			for (String size : new String[]{"fixed_height_downsampled", "downsized_still", "original"}) {
				images.put(size, new JSONObject().put("url", url));
			}
			data.put(new JSONObject().put("id", hits.get(i)).put("images", images));
		}
		JSONObject body = new JSONObject().put("data", data)
				.put("pagination", new JSONObject().put("total_count", hits.size()).put("count", data.length()).put("offset", offset));
		send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void subscribe(HttpExchange exchange, Map<String, String> query) throws Exception {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		// Only the Basic scheme is checked; the credentials in the header are never compared with
		// any key.
		if (auth == null || !auth.startsWith("Basic ")) {
			send(exchange, 401, "application/json", "{\"Code\":50,\"Message\":\"Must supply a valid HTTP Basic Authorization header\"}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String method = exchange.getRequestMethod();
		String email = query.get("email");
		if (method.equals("GET")) {
			JSONObject subscriber = email == null ? null : subscribers.get(email.toLowerCase(Locale.US));
			if (subscriber == null) {
				send(exchange, 400, "application/json", "{\"Code\":203,\"Message\":\"Subscriber not in list or has already been removed.\"}".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "application/json", subscriber.toString().getBytes(StandardCharsets.UTF_8));
			}
			return;
		}
		JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
		String address = body.optString("EmailAddress", email);
		if (address == null || address.isEmpty() || (method.equals("PUT") && email == null)) {
			send(exchange, 400, "application/json", "{\"Code\":1,\"Message\":\"Invalid Email Address\"}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (method.equals("PUT")) subscribers.remove(email.toLowerCase(Locale.US));
		body.put("EmailAddress", address).put("State", "Active");
		subscribers.put(address.toLowerCase(Locale.US), body);
		send(exchange, method.equals("POST") ? 201 : 200, "application/json", JSONObject.quote(address).getBytes(StandardCharsets.UTF_8));
	}

	/** OAuth 1.0a: request_token issues a request token, authenticate approves it, access_token trades it. */
	private void oauth(HttpExchange exchange, String step) throws Exception {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (step.equals("request_token")) {
			String token = "rt" + UUID.randomUUID().toString().replace("-", "");
			oauthTokens.put(token, "request");
			send(exchange, 200, "text/plain", ("oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID()
					+ "&oauth_callback_confirmed=true").getBytes(StandardCharsets.UTF_8));
		} else if (step.equals("authenticate") || step.equals("authorize")) {
			String token = query(exchange.getRequestURI().getRawQuery()).get("oauth_token");
			if (token == null || !"request".equals(oauthTokens.get(token))) {
				send(exchange, 401, "text/plain", "unknown request token".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String verifier = UUID.randomUUID().toString().replace("-", "");
			oauthTokens.put(token, "verifier:" + verifier);
			// The redirect always goes to this fixed callback, whatever oauth_callback the client
			// sent with request_token.
			exchange.getResponseHeaders().set("Location", "oauth://fleksy_personalization?oauth_token=" + token + "&oauth_verifier=" + verifier);
			send(exchange, 302, "text/plain", new byte[0]);
		} else if (step.equals("access_token")) {
			String token = auth == null ? null : oauthParam(auth, "oauth_token");
			String state = token == null ? null : oauthTokens.get(token);
			String verifier = auth == null ? null : oauthParam(auth, "oauth_verifier");
			if (verifier == null) verifier = query(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).get("oauth_verifier");
			// A token still in the request state passes with no verifier at all, which Twitter
			// would refuse.
			if (state == null || !state.startsWith("verifier:") && !state.equals("request")
					|| state.startsWith("verifier:") && !state.equals("verifier:" + verifier)) {
				send(exchange, 401, "text/plain", "Invalid request token".getBytes(StandardCharsets.UTF_8));
				return;
			}
			oauthTokens.remove(token);
			String access = "1-" + UUID.randomUUID().toString().replace("-", "");
			oauthTokens.put(access, "access");
			send(exchange, 200, "text/plain", ("oauth_token=" + access + "&oauth_token_secret=" + UUID.randomUUID()
					+ "&user_id=1&screen_name=user").getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String oauthParam(String header, String name) throws IOException {
		for (String part : header.replaceFirst("^OAuth ", "").split(",")) {
			String[] pair = part.trim().split("=", 2);
			if (pair.length == 2 && pair[0].equals(name)) return URLDecoder.decode(pair[1].replace("\"", ""), "UTF-8");
		}
		return null;
	}

	// ---- S3, path style: /<bucket>[/<key>]

	private void handleS3(HttpExchange exchange) throws Exception {
		// No SigV4 signature or access key is checked, so the random credentials from the STS
		// handler work as well as any others.
		String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
		String[] parts = path.substring(1).split("/", 2);
		File bucket = new File(dataDir, "s3/" + name(parts[0]));
		String method = exchange.getRequestMethod();
		// Any method on a bare bucket path lists it, so a PUT that would create a bucket in S3
		// gets NoSuchBucket or a listing instead.
		if (parts.length < 2 || parts[1].isEmpty()) {
			listBucket(exchange, parts[0], bucket, query(exchange.getRequestURI().getRawQuery()));
			return;
		}
		File object = new File(bucket, parts[1]);
		if (!object.getCanonicalPath().startsWith(bucket.getCanonicalPath() + File.separator)) {
			s3Error(exchange, 403, "AccessDenied");
		} else if (method.equals("PUT")) {
			byte[] body = readAll(exchange.getRequestBody());
			String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
			if (sha != null && sha.startsWith("STREAMING-")) body = decodeAwsChunked(body);
			object.getParentFile().mkdirs();
			Files.write(object.toPath(), body);
			exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
			send(exchange, 200, null, new byte[0]);
		} else if (!object.isFile()) {
			s3Error(exchange, 404, "NoSuchKey");
		} else {
			byte[] body = Files.readAllBytes(object.toPath());
			Headers headers = exchange.getResponseHeaders();
			headers.set("ETag", "\"" + md5(body) + "\"");
			headers.set("Last-Modified", httpDate(object.lastModified()));
			if (method.equals("HEAD")) {
				headers.set("Content-Type", "application/octet-stream");
				headers.set("Content-Length", String.valueOf(body.length));
				exchange.sendResponseHeaders(200, -1);
			} else {
				send(exchange, 200, "application/octet-stream", body);
			}
		}
	}

	private void listBucket(HttpExchange exchange, String name, File bucket, Map<String, String> query) throws Exception {
		if (!bucket.isDirectory()) {
			s3Error(exchange, 404, "NoSuchBucket");
			return;
		}
		String prefix = query.getOrDefault("prefix", "");
		String marker = query.getOrDefault("marker", "");
		int max = Integer.parseInt(query.getOrDefault("max-keys", "1000"));
		List<String> keys = new ArrayList<>();
		collect(bucket, "", keys);
		Collections.sort(keys);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">");
		xml.append("<Name>").append(escape(name)).append("</Name><Prefix>").append(escape(prefix))
				.append("</Prefix><Marker>").append(escape(marker)).append("</Marker><MaxKeys>").append(max).append("</MaxKeys>");
		int count = 0;
		boolean truncated = false;
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		StringBuilder contents = new StringBuilder();
		for (String key : keys) {
			// Only prefix, marker and max-keys are honoured; delimiter is ignored, so no
			// CommonPrefixes are returned and every key under the prefix is listed flat.
			if (!key.startsWith(prefix) || key.compareTo(marker) <= 0) continue;
			if (count == max) {
				truncated = true;
				break;
			}
			File file = new File(bucket, key);
			contents.append("<Contents><Key>").append(escape(key)).append("</Key><LastModified>")
					.append(iso.format(new Date(file.lastModified()))).append("</LastModified><ETag>&quot;")
					.append(md5(Files.readAllBytes(file.toPath()))).append("&quot;</ETag><Size>").append(file.length())
					.append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
			count++;
		}
		xml.append("<IsTruncated>").append(truncated).append("</IsTruncated>").append(contents).append("</ListBucketResult>");
		send(exchange, 200, "application/xml", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void collect(File dir, String prefix, List<String> keys) {
		File[] files = dir.listFiles();
		if (files == null) return;
		for (File file : files) {
			if (file.isDirectory()) collect(file, prefix + file.getName() + "/", keys);
			else keys.add(prefix + file.getName());
		}
	}

	private static void s3Error(HttpExchange exchange, int status, String code) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + code
				+ "</Message><RequestId>" + UUID.randomUUID() + "</RequestId></Error>";
		if (exchange.getRequestMethod().equals("HEAD")) {
			exchange.sendResponseHeaders(status, -1);
		} else {
			send(exchange, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The body of a streaming SigV4 upload: chunks of "hex-size;chunk-signature=...\r\n<data>\r\n". */
	static byte[] decodeAwsChunked(byte[] body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int pos = 0;
		while (pos < body.length) {
			int lineEnd = pos;
			while (lineEnd + 1 < body.length && !(body[lineEnd] == '\r' && body[lineEnd + 1] == '\n')) lineEnd++;
			String header = new String(body, pos, lineEnd - pos, StandardCharsets.US_ASCII);
			// The chunk-signature after the semicolon is dropped unchecked, where S3 verifies each
			// one.
			int size = Integer.parseInt(header.split(";")[0].trim(), 16);
			if (size == 0) break;
			out.write(body, lineEnd + 2, size);
			pos = lineEnd + 2 + size + 2;
		}
		return out.toByteArray();
	}

	// ---- DynamoDB, JSON 1.0

	private void handleDynamo(HttpExchange exchange) throws Exception {
		String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
		JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
		// No table has to exist: any TableName is accepted, where DynamoDB answers
		// ResourceNotFoundException, and the key is matched by its JSON text.
		String itemKey = request.getString("TableName") + "|" + request.getJSONObject("Key").toString();
		JSONObject response = new JSONObject();
		if (target != null && target.endsWith(".GetItem")) {
			JSONObject item = dynamoItems.get(itemKey);
			if (item != null) response.put("Item", item);
		} else if (target != null && target.endsWith(".UpdateItem")) {
			JSONObject item = dynamoItems.get(itemKey);
			if (item == null) item = new JSONObject(request.getJSONObject("Key").toString());
			// Only the legacy AttributeUpdates form is applied; an UpdateExpression or
			// ConditionExpression in the request is ignored.
			JSONObject updates = request.optJSONObject("AttributeUpdates");
			if (updates != null) {
				for (java.util.Iterator<String> names = updates.keys(); names.hasNext(); ) {
					String name = names.next();
					JSONObject update = updates.getJSONObject(name);
					String action = update.optString("Action", "PUT");
					JSONObject value = update.optJSONObject("Value");
					if (action.equals("DELETE")) {
						// DELETE drops the whole attribute even when a Value names set members,
						// whereas DynamoDB removes only those members.
						item.remove(name);
					} else if (action.equals("ADD") && value.has("SS") && item.has(name)) {
						java.util.TreeSet<String> set = new java.util.TreeSet<>();
						JSONArray old = item.getJSONObject(name).getJSONArray("SS");
						for (int i = 0; i < old.length(); i++) set.add(old.getString(i));
						for (int i = 0; i < value.getJSONArray("SS").length(); i++) set.add(value.getJSONArray("SS").getString(i));
						item.put(name, new JSONObject().put("SS", new JSONArray(set)));
					} else if (action.equals("ADD") && value.has("N") && item.has(name)) {
						long sum = Long.parseLong(item.getJSONObject(name).getString("N")) + Long.parseLong(value.getString("N"));
						item.put(name, new JSONObject().put("N", String.valueOf(sum)));
					} else {
						item.put(name, value);
					}
				}
			}
			dynamoItems.put(itemKey, item);
			// Only ALL_NEW returns attributes; ALL_OLD, UPDATED_OLD and UPDATED_NEW give an empty
			// response here.
			if ("ALL_NEW".equals(request.optString("ReturnValues"))) response.put("Attributes", item);
		} else {
			send(exchange, 400, "application/x-amz-json-1.0",
					"{\"__type\":\"com.amazon.coral.service#UnknownOperationException\"}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(exchange, 200, "application/x-amz-json-1.0", response.toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---- STS AssumeRoleWithWebIdentity

	private void handleSts(HttpExchange exchange) throws Exception {
		Map<String, String> form = query(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
		form.putAll(query(exchange.getRequestURI().getRawQuery()));
		String token = form.get("WebIdentityToken");
		if (!"AssumeRoleWithWebIdentity".equals(form.get("Action")) || token == null) {
			send(exchange, 400, "text/xml", stsError("InvalidAction").getBytes(StandardCharsets.UTF_8));
			return;
		}
		// The token's signature, issuer and audience are never verified, so any JWT with a sub
		// claim gets credentials, and the reply's Audience is always local.
		String subject = tokenSubject(token);
		if (subject != null && tokenExpired(token)) {
			send(exchange, 400, "text/xml", stsError("ExpiredTokenException").getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (subject == null) {
			send(exchange, 400, "text/xml", stsError("InvalidIdentityToken").getBytes(StandardCharsets.UTF_8));
			return;
		}
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		String expiration = iso.format(new Date(System.currentTimeMillis() + 3600_000L));
		String xml = "<AssumeRoleWithWebIdentityResponse xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\">"
				+ "<AssumeRoleWithWebIdentityResult><SubjectFromWebIdentityToken>" + escape(subject)
				+ "</SubjectFromWebIdentityToken><Audience>local</Audience><AssumedRoleUser><Arn>"
				+ escape(form.getOrDefault("RoleArn", "")) + "/" + escape(form.getOrDefault("RoleSessionName", ""))
				+ "</Arn><AssumedRoleId>" + escape(subject) + "</AssumedRoleId></AssumedRoleUser><Credentials>"
				+ "<SessionToken>" + UUID.randomUUID() + "</SessionToken><SecretAccessKey>" + UUID.randomUUID()
				+ "</SecretAccessKey><Expiration>" + expiration + "</Expiration><AccessKeyId>ASIA"
				+ UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase(Locale.US)
				+ "</AccessKeyId></Credentials><Provider>" + escape(form.getOrDefault("ProviderId", "accounts.google.com"))
				+ "</Provider></AssumeRoleWithWebIdentityResult><ResponseMetadata><RequestId>" + UUID.randomUUID()
				+ "</RequestId></ResponseMetadata></AssumeRoleWithWebIdentityResponse>";
		send(exchange, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
	}

	/** The "sub" claim of a JWT ID token, or null when the token is not one. */
	static String tokenSubject(String token) {
		String[] parts = token.split("\\.");
		if (parts.length < 2) return null;
		try {
			JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
			return claims.has("sub") ? claims.getString("sub") : null;
		} catch (Exception e) {
			return null;
		}
	}

	static boolean tokenExpired(String token) throws Exception {
		JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8));
		return claims.has("exp") && claims.getLong("exp") * 1000 < System.currentTimeMillis();
	}

	private static String stsError(String code) {
		return "<ErrorResponse xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\"><Error><Type>Sender</Type><Code>" + code
				+ "</Code><Message>" + code + "</Message></Error><RequestId>" + UUID.randomUUID() + "</RequestId></ErrorResponse>";
	}

	// ---- helpers

	private static void sendFile(HttpExchange exchange, File file, String type) throws IOException {
		if (!file.isFile()) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (file.getName().endsWith(".js")) type = "application/javascript";
		else if (file.getName().endsWith(".json")) type = "application/json";
		else if (file.getName().endsWith(".css")) type = "text/css";
		send(exchange, 200, type, Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static String name(String path) throws IOException {
		String decoded = URLDecoder.decode(path, "UTF-8");
		if (decoded.contains("..")) throw new IOException("bad path");
		return decoded;
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> map = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) map.put(URLDecoder.decode(pair, "UTF-8"), "");
			else map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		return in.readAllBytes();
	}

	static String md5(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
		return hex.toString();
	}

	private static String httpDate(long time) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(time));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void writeNtpTime(byte[] buffer, int offset, long millis) {
		long seconds = millis / 1000 + 2208988800L;
		long fraction = (millis % 1000) * 0x100000000L / 1000;
		for (int i = 0; i < 4; i++) {
			buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
			buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
		}
	}
}
