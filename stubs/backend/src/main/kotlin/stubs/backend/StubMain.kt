/*
 * Stub backend (stand-in for the app's backend, written from the app's own calls): command-line
 * start. Listens over TLS on 127.0.0.1 at the port in system property stub.port (default 8080), and
 * as the release host on 443 of its own loopback address, until killed; the certificate authority
 * that signs its certificate goes to target/stub/authority.pem for clients to trust.
 */
package stubs.backend

fun main() {
    val port = System.getProperty("stub.port")?.toIntOrNull() ?: 8080
    val backend = StubBackend(port).start()
    val authority = java.io.File("target/stub/authority.pem").apply { parentFile.mkdirs(); writeText(StubBackend.authorityPem) }
    println("Stub backend: ${backend.baseUrl}, releases: ${backend.releaseOrigin}, certificate authority: $authority")
    Runtime.getRuntime().addShutdownHook(Thread { backend.shutdown() })
    Thread.currentThread().join()
}
