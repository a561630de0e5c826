/*
 * Fixed set of credit kinds that a PersonRole can carry.
 */
package com.example.streamingapp.domain.model

enum class PersonRoleType {
    ACTOR,
    DIRECTOR,
    WRITER,
    PRODUCER,
    COMPOSER,
    CINEMATOGRAPHER
}
