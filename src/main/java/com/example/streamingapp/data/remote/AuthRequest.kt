package com.example.streamingapp.data.remote

// ===== 认证相关数据类 =====

data class AuthRequest(
    val email: String? = null,
    val phone: String? = null,
    val password: String,
    val name: String? = null,
    // 邮箱验证码登录/注册链路中使用的字段
    val challengeId: String? = null,  // 验证码挑战ID
    val code: String? = null,         // 用户输入的验证码
    // 注册时用户选择的头像预设ID，可选
    val avatarPreset: String? = null,
    val username: String? = null
)
