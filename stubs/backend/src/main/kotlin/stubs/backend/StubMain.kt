/*
 * Stub backend (stand-in for the app's backend, written from the app's own calls): command-line
 * start. Listens on 127.0.0.1 at the port in system property stub.port (default 8080) until killed.
 */
package stubs.backend

fun main() {
    val port = System.getProperty("stub.port")?.toIntOrNull() ?: 8080
    val backend = StubBackend(port).start()
    println("Stub backend: ${backend.baseUrl}")
    Runtime.getRuntime().addShutdownHook(Thread { backend.shutdown() })
    Thread.currentThread().join()
}
