/*
 * Holds two private user-facing messages, one per request direction, visible only in this file.
 */
package com.example.streamingapp.presentation.chat

private const val incomingLoadError: String =
    "درخواست‌های دریافتی بارگذاری نشدند؛ دوباره تلاش کنید."

private const val sentLoadError: String =
    "درخواست‌های ارسالی بارگذاری نشدند؛ دوباره تلاش کنید."
