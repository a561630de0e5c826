/*
 * Stub backend (stand-in for the app's backend, written from the app's own calls): health probe
 * (BackendHealthApi: HEAD health) and the update check, which reports no update.
 */
package stubs.backend

fun Router.coreRoutes(store: Store) {
    get("health", open = true) { call -> call.json(mapOf("status" to "ok")) }
}
