/*
 * Six CEFR proficiency levels, declared in ascending order from A1 to C2.
 */
package com.example.streamingapp.domain.model

enum class CEFRLevel { A1, A2, B1, B2, C1, C2 }
