package com.cleversolutions.adapters

import com.sun.net.httpserver.HttpServer
import standin.AdServiceStandIn
import java.io.File
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.util.Collections

/** Shared steps of the adapter tests. */
internal object Support {
    /**
     * Runs the block with the stand-in ad service (settings, OpenRTB bids, notices) behind a front that records
     * each request it passes on: "METHOD /path?query", and for a POST a new line and the body.
     */
    fun withService(block: (MutableList<String>) -> Unit) {
        val service = AdServiceStandIn.start(0, File("stubs/settings"))
        val requests = Collections.synchronizedList(ArrayList<String>())
        val front = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        front.createContext("/") { exchange ->
            val connection = URL(service.url() + exchange.requestURI).openConnection() as HttpURLConnection
            connection.requestMethod = exchange.requestMethod
            var request = exchange.requestMethod + " " + exchange.requestURI
            if (exchange.requestMethod == "POST") {
                val body = exchange.requestBody.readBytes()
                request += "\n" + String(body)
                connection.doOutput = true
                connection.outputStream.use { it.write(body) }
            }
            requests += request
            val body = if (connection.responseCode == 200) connection.inputStream.readBytes() else ByteArray(0)
            exchange.sendResponseHeaders(connection.responseCode, if (body.isEmpty()) -1 else body.size.toLong())
            if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
            exchange.close()
        }
        front.start()
        System.setProperty("ads.service.url", "http://127.0.0.1:${front.address.port}")
        try {
            block(requests)
        } finally {
            System.clearProperty("ads.service.url")
            front.stop(0)
            service.stop()
        }
    }
}
