package br.com.zenteria.h6finance.shell

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

/** The server in maintenance (503) or demanding an update (426) blocks the whole app. */
@RunWith(AndroidJUnit4::class)
class BlockingNoticeTest : ShellTest() {

    @Test
    fun j10_maintenanceRetryThenForcedUpdate() {
        status = 503
        container.tokenStore.save("qualquer")
        runBlocking { container.settings.setOnboardingDone() }
        launch()
        see("Em manutenção")
        see("Estamos em manutenção. Volte em instantes.")
        // Start and resume each load the session: let both 503 answers arrive before the retry.
        compose.waitUntil(10_000) { served.get() >= 2 }
        Thread.sleep(500)
        status = 426
        tap("Tentar novamente")
        see("Atualize o H6FINANCE")
        see("Abrir Google Play")
    }

    companion object {
        @Volatile private var status = 503
        private val served = AtomicInteger()
        private lateinit var server: HttpServer

        /** Runs after AppTest's: the app talks to this server, which answers every call with [status]. */
        @JvmStatic
        @BeforeClass
        fun startBlockingServer() {
            server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            server.createContext("/") { ex ->
                val body = """{"ok":false,"data":null,"error":{"code":"X","message":null}}""".toByteArray()
                ex.sendResponseHeaders(status, body.size.toLong())
                ex.responseBody.use { it.write(body) }
                served.incrementAndGet()
            }
            server.start()
            System.setProperty("h6finance.api.url", "http://127.0.0.1:${server.address.port}/api/v1")
        }

        @JvmStatic
        @AfterClass
        fun stopBlockingServer() = server.stop(0)
    }
}
