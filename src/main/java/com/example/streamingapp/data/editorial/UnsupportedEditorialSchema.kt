/*
 * Carries a fixed message and can be caught as an IllegalStateException.
 */
package com.example.streamingapp.data.editorial

class UnsupportedEditorialSchema : IllegalStateException("Unsupported editorial schema")
