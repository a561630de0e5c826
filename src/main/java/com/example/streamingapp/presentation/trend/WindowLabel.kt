package com.example.streamingapp.presentation.trend
