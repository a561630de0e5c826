package com.example.streamingapp.presentation.profile
