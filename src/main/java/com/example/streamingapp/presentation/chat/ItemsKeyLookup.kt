package com.example.streamingapp.presentation.chat
