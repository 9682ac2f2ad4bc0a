/*
 * Checks how ApiClient reads the server's JSON envelope, maps error statuses to codes and
 * messages, emits events and serves cached GETs, all against a bare HttpServer on the loopback
 * address. Each test fills answers with a status and body per path, then calls through get, which
 * decodes into MessageResponse, while the handler records every Authorization header it receives.
 */
package br.com.zenteria.h6finance.core

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import br.com.zenteria.h6finance.core.model.MessageResponse
import br.com.zenteria.h6finance.core.net.ApiClient
import br.com.zenteria.h6finance.core.net.ApiEvent
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.store.OfflineCache
import br.com.zenteria.h6finance.core.store.TokenStore
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** Envelope, códigos de erro, eventos e cache offline do ApiClient contra um servidor em 127.0.0.1. */
@RunWith(AndroidJUnit4::class)
class ApiClientTest {
    /**
     * Keyed by path and query with the /api/v1 prefix stripped; paths without an entry get 404
     * with an empty body.
     */
    private val answers = mutableMapOf<String, Pair<Int, String>>()
    /**
     * One entry per request in arrival order, null when no Authorization header was sent.
     */
    private val seenAuth = mutableListOf<String?>()
    private lateinit var server: HttpServer
    private lateinit var api: ApiClient
    private lateinit var tokens: TokenStore

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, read back from server.address when building the
        // base URL.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            seenAuth += ex.requestHeaders.getFirst("Authorization")
            val (status, body) = answers[ex.requestURI.toString().removePrefix("/api/v1")] ?: (404 to "")
            val bytes = body.toByteArray()
            // A length of -1 tells HttpServer there is no body, which is how the empty-body error
            // cases are sent.
            ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        // The base URL is set before ApiClient is built and cleared again in tearDown.
        System.setProperty("h6finance.api.url", "http://127.0.0.1:${server.address.port}/api/v1")
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        tokens = TokenStore(app)
        api = ApiClient(tokens, OfflineCache(app), "1.0.0")
    }

    @After
    fun tearDown() {
        server.stop(0)
        System.clearProperty("h6finance.api.url")
    }

    private fun get(path: String, cache: Boolean = false) =
        runBlocking { api.get(path, MessageResponse.serializer(), cache) }

    @Test
    fun envelopeDecodesDataAndRejectsMissingOkFlag() {
        tokens.save("abc")
        answers["/a"] = 200 to """{"ok":true,"data":{"message":"oi","id":"7"}}"""
        answers["/b"] = 200 to """{"data":{"message":"sem ok"}}"""
        answers["/c"] = 200 to """{"ok":true}"""
        // A 200 without "ok": true is an error even with data present, while ok without data still
        // succeeds.
        val a = get("/a") as ApiResult.Ok
        assertEquals("oi", a.data.message)
        // The saved token goes out as a Bearer header.
        assertEquals("Bearer abc", seenAuth.last())
        assertTrue(get("/b") is ApiResult.Err)
        assertTrue(get("/c") is ApiResult.Ok)
    }

    @Test
    fun errorsKeepServerMessageOrFallBackToStatusDefaults() {
        answers["/x"] = 400 to """{"ok":false,"error":{"code":"VALIDATION","message":"Informe o nome."}}"""
        // With no body, 402 falls back to PRO_REQUIRED and its default message; LIMIT_REACHED also
        // counts as Pro-required and keeps limit_tipo.
        answers["/p"] = 402 to ""
        answers["/l"] = 402 to """{"ok":false,"error":{"code":"LIMIT_REACHED","message":"Limite","limit_tipo":"saida"}}"""
        val x = (get("/x") as ApiResult.Err).error
        assertEquals("VALIDATION" to "Informe o nome.", x.code to x.message)
        val p = (get("/p") as ApiResult.Err).error
        assertEquals("PRO_REQUIRED", p.code)
        assertEquals("Recurso disponível no H6FINANCE Pro.", p.message)
        assertTrue(p.isProRequired() && !p.isLimitReached())
        val l = (get("/l") as ApiResult.Err).error
        assertTrue(l.isProRequired() && l.isLimitReached())
        assertEquals("saida", l.limitTipo)
    }

    @Test
    fun statusEventsSkipAuthPaths() = runBlocking {
        // A 401 on an /auth/ path emits nothing, so four requests yield three events: Unauthorized
        // for /me, UpgradeRequired with the server's message for 426, and Maintenance with its
        // default text for an empty 503.
        answers["/auth/login"] = 401 to ""
        answers["/me"] = 401 to ""
        answers["/u"] = 426 to """{"ok":false,"error":{"message":"Atualize já"}}"""
        answers["/m"] = 503 to ""
        val events = mutableListOf<ApiEvent>()
        val job = launch { withTimeoutOrNull(3000) { api.events.toList(events) } }
        // Yielding lets the collector subscribe before the requests run, so no event is missed.
        kotlinx.coroutines.yield()
        for (p in listOf("/auth/login", "/me", "/u", "/m")) get(p)
        // Waits for three events or three seconds, whichever comes first, then stops collecting.
        withTimeoutOrNull(3000) { while (events.size < 3) delay(10) }
        job.cancel()
        assertEquals(
            listOf(ApiEvent.Unauthorized, ApiEvent.UpgradeRequired("Atualize já"),
                ApiEvent.Maintenance("Estamos em manutenção. Volte em instantes.")),
            events,
        )
    }

    @Test
    fun cachedGetIsServedOnServerErrorAndWithoutNetwork() {
        answers["/d?month=2026-12"] = 200 to """{"ok":true,"data":{"message":"fresco"}}"""
        // A fresh 200 is marked fromCache false; a later 500 on the same path is answered with the
        // stored copy, marked fromCache true.
        assertEquals(false, (get("/d?month=2026-12", cache = true) as ApiResult.Ok).fromCache)
        answers["/d?month=2026-12"] = 500 to ""
        val onError = get("/d?month=2026-12", cache = true) as ApiResult.Ok
        assertEquals("fresco" to true, onError.data.message to onError.fromCache)
        // With the server stopped the cached path still answers, while an uncached path fails with
        // status 0 and code OFFLINE.
        server.stop(0)
        val offline = get("/d?month=2026-12", cache = true) as ApiResult.Ok
        assertTrue(offline.fromCache)
        val err = (get("/other") as ApiResult.Err).error
        assertEquals(0 to "OFFLINE", err.status to err.code)
    }
}
