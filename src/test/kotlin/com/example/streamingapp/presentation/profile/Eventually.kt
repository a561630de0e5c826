package com.example.streamingapp.presentation.profile

/** Reads until done holds (the view models load on their own coroutines) or ten seconds pass. */
fun <T> eventually(read: () -> T, done: (T) -> Boolean): T {
    val until = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < until) {
        read().let { if (done(it)) return it }
        Thread.sleep(20)
    }
    return read()
}
