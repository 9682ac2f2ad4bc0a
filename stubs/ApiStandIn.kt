// API stand-in for H6Finance's backend, which can't be had: the HTTP server (JDK HttpServer on 127.0.0.1),
// the `{ok, data, error}` envelope, bearer-token sessions, routing and the JSON helpers. Data lives in memory
// (StandInStore); the routes are in AccountRoutes.kt, FinanceRoutes.kt and ClientsRoutes.kt.
package br.com.zenteria.h6finance.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.YearMonth
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.Json

/** Starts the stand-in on its own: port from `-Dh6.stub.port` (default 8787); runs until killed. */
fun main() {
    val port = System.getProperty("h6.stub.port")?.toIntOrNull() ?: 8787
    val standIn = ApiStandIn.start(port, verbose = true)
    println("H6Finance API stand-in listening on ${standIn.baseUrl}")
    Thread.currentThread().join()
}

/**
 * The running stand-in. Tests start it in-process with [start], point the app at [baseUrl], read and edit
 * [store] directly (e.g. `store.userByEmail("a@b.c")!!.plan = "pro"` — the only way a user becomes paid),
 * and [stop] it at the end.
 */
class ApiStandIn private constructor(
    val store: StandInStore,
    private val server: HttpServer,
    private val pool: ExecutorService,
) {
    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port$BASE_PATH"

    fun stop() {
        server.stop(0)
        pool.shutdownNow()
    }

    companion object {
        const val BASE_PATH = "/api/v1"

        fun start(port: Int = 0, store: StandInStore = StandInStore(), verbose: Boolean = false): ApiStandIn {
            val routes = Routes().apply { accountRoutes(); financeRoutes(); clientsRoutes() }
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "h6-stand-in").apply { isDaemon = true } }
            server.executor = pool
            server.createContext("/") { ex -> handle(ex, routes, store, verbose) }
            server.start()
            return ApiStandIn(store, server, pool)
        }

        private fun handle(ex: HttpExchange, routes: Routes, store: StandInStore, verbose: Boolean) {
            val (status, payload, location) = try {
                dispatch(ex, routes, store)
            } catch (f: ApiFail) {
                val err = LinkedHashMap<String, Any?>()
                err["code"] = f.code; err["message"] = f.message; err.putAll(f.extra)
                Triple(f.status, obj("ok" to false, "error" to err), null)
            } catch (e: Exception) {
                e.printStackTrace()
                Triple(500, obj("ok" to false, "error" to obj("code" to "SERVER", "message" to "Algo deu errado. Tente novamente.")), null)
            }
            if (verbose) println("[stand-in] ${ex.requestMethod} ${ex.requestURI} -> $status")
            val bytes = payload.toString().toByteArray(Charsets.UTF_8)
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            if (location != null) ex.responseHeaders.add("Location", location)
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }

        private fun dispatch(ex: HttpExchange, routes: Routes, store: StandInStore): Triple<Int, JsonObject, String?> {
            val rawPath = ex.requestURI.rawPath
            if (!rawPath.startsWith("$BASE_PATH/")) notFound()
            val segs = rawPath.removePrefix("$BASE_PATH/").split("/").filter { it.isNotEmpty() }
                .map { URLDecoder.decode(it, Charsets.UTF_8) }
            val query = (ex.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }.associate {
                val k = it.substringBefore("="); val v = it.substringAfter("=", "")
                URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
            }
            val text = ex.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
            val body = runCatching { lenient.parseToJsonElement(text).jsonObject }.getOrElse { JsonObject(emptyMap()) }
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer")?.trim()
            val (route, params) = routes.match(ex.requestMethod.uppercase(), segs)
                ?: notFound()
            synchronized(store) {
                val session = token?.let { store.sessions[it] }
                if (route.auth && session == null) throw ApiFail(401, "UNAUTHORIZED", "Sua sessão expirou. Entre novamente.")
                session?.lastUsedAt = store.nowIso()
                val call = Call(store, params, query, body, session, token)
                return when (val r = route.handler(call)) {
                    is Redirect -> Triple(302, obj("ok" to true, "data" to obj("location" to r.url)), r.url)
                    else -> Triple(200, obj("ok" to true, "data" to (r ?: JsonObject(emptyMap()))), null)
                }
            }
        }
    }
}

// ── Routing ────────────────────────────────────────────────────────────────

class Redirect(val url: String)

/** An error answer: HTTP [status] with `{ok:false, error:{code, message, ...extra}}`. */
class ApiFail(val status: Int, val code: String, message: String, val extra: Map<String, Any?> = emptyMap()) :
    Exception(message)

fun fail(status: Int, code: String, message: String, extra: Map<String, Any?> = emptyMap()): Nothing =
    throw ApiFail(status, code, message, extra)

fun bad(message: String): Nothing = fail(400, "VALIDATION", message)
fun notFound(message: String = "Não encontrado."): Nothing = fail(404, "NOT_FOUND", message)
fun proRequired(message: String = "Recurso disponível no H6FINANCE Pro."): Nothing = fail(402, "PRO_REQUIRED", message)

fun Call.requireCap(cap: String, message: String = "Recurso disponível no H6FINANCE Pro.") {
    if (!st.can(user, cap)) proRequired(message)
}

/** One request as the handlers see it. */
class Call(
    val st: StandInStore,
    val params: Map<String, String>,
    val query: Map<String, String>,
    val body: JsonObject,
    val session: SessionRec?,
    val token: String?,
) {
    val user: UserRec get() = session?.let { st.users[it.userId] } ?: fail(401, "UNAUTHORIZED", "Sua sessão expirou. Entre novamente.")
    fun p(name: String): String = params.getValue(name)
    fun pid(name: String): Long = p(name).toLongOrNull() ?: notFound()
    fun q(name: String): String? = query[name]?.takeIf { it.isNotBlank() }
    fun month(name: String = "month"): YearMonth = q(name)?.let { parseMonth(it) } ?: YearMonth.from(st.today())
}

class Route(val method: String, val pattern: List<String>, val auth: Boolean, val handler: Call.() -> Any?)

class Routes {
    private val list = mutableListOf<Route>()
    private fun add(m: String, path: String, auth: Boolean, h: Call.() -> Any?) {
        list += Route(m, path.split("/").filter { it.isNotEmpty() }, auth, h)
    }
    fun get(path: String, auth: Boolean = true, h: Call.() -> Any?) = add("GET", path, auth, h)
    fun post(path: String, auth: Boolean = true, h: Call.() -> Any?) = add("POST", path, auth, h)
    fun put(path: String, auth: Boolean = true, h: Call.() -> Any?) = add("PUT", path, auth, h)
    fun patch(path: String, auth: Boolean = true, h: Call.() -> Any?) = add("PATCH", path, auth, h)
    fun delete(path: String, auth: Boolean = true, h: Call.() -> Any?) = add("DELETE", path, auth, h)

    /** First registered route that fits wins, so literal paths are registered before `{param}` ones. */
    fun match(method: String, segs: List<String>): Pair<Route, Map<String, String>>? {
        for (r in list) {
            if (r.method != method || r.pattern.size != segs.size) continue
            val params = HashMap<String, String>()
            val ok = r.pattern.indices.all { i ->
                val p = r.pattern[i]
                if (p.startsWith("{")) { params[p.trim('{', '}')] = segs[i]; true } else p == segs[i]
            }
            if (ok) return r to params
        }
        return null
    }
}

// ── JSON helpers ───────────────────────────────────────────────────────────

val lenient = Json { isLenient = true; ignoreUnknownKeys = true }

/** Kotlin value → JSON; maps drop null values (nothing is sent as null, the key is left out). */
fun js(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Double -> JsonPrimitive(r2(v))
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is LocalDate, is YearMonth -> JsonPrimitive(v.toString())
    is Map<*, *> -> JsonObject(v.entries.filter { it.value != null }.associate { it.key.toString() to js(it.value) })
    is Iterable<*> -> JsonArray(v.map { js(it) })
    else -> JsonPrimitive(v.toString())
}

fun obj(vararg pairs: Pair<String, Any?>): JsonObject =
    JsonObject(pairs.filter { it.second != null }.associate { it.first to js(it.second) })

fun r2(v: Double): Double = Math.round(v * 100.0) / 100.0

fun JsonObject.has(k: String) = containsKey(k)
fun JsonObject.str(k: String): String? = (this[k] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull
fun JsonObject.text(k: String): String? = str(k)?.trim()?.ifEmpty { null }
fun JsonObject.dbl(k: String): Double? = str(k)?.trim()?.replace(',', '.')?.toDoubleOrNull()
fun JsonObject.int(k: String): Int? = dbl(k)?.toInt()
fun JsonObject.bool(k: String): Boolean? = str(k)?.trim()?.lowercase()?.let { it == "true" || it == "1" }
fun JsonObject.id(k: String): Long? = str(k)?.trim()?.toLongOrNull()
fun JsonObject.date(k: String): LocalDate? = str(k)?.let { parseDate(it) }
fun JsonObject.strList(k: String): List<String>? = (this[k] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }

fun parseDate(s: String): LocalDate? = runCatching { LocalDate.parse(s.trim().take(10)) }.getOrNull()
fun parseMonth(s: String): YearMonth? = runCatching { YearMonth.parse(s.trim().take(7)) }.getOrNull()
