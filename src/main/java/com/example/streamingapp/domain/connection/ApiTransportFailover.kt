/*
 * Returns true only when failover is on, network is allowed, and the configured origin was
 * attempted but not verified while some attempted recovery origin verified at the current version.
 */
package com.example.streamingapp.domain.connection

fun verifiedApiTransportFailure(
    state: ApiOriginState,
    attempted: List<String>,
    verified: List<Pair<String, Long>>,
    networkAllowed: Boolean
): Boolean {
    if (
        !state.automaticFailover ||
        !networkAllowed ||
        attempted.none { it == state.configuredOrigin }
    ) {
        return false
    }
    // A configured-origin verification matching state.version rules out failure, even if recovery
    // origins also verified.
    if (
        verified.any {
            it.first == state.configuredOrigin && it.second == state.version
        }
    ) {
        return false
    }
    return verified.any {
        // Example: version 3, recovery list [A], attempted [configured, A], verified [(A,3)] gives
        // true; (A,2) gives false.
        it.second == state.version &&
            (state.recoveryDomains + state.recoveryOrigins).any { s -> s == it.first } &&
            attempted.any { s -> s == it.first }
    }
}
