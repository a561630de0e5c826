/*
 * Usage categories running from GENERAL and CHILDREN through PG ratings to ADULTS.
 */
package com.example.streamingapp.domain.model

enum class UsageType { GENERAL, CHILDREN, PG, PG_13, ADULTS }
