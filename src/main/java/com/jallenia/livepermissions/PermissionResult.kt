package com.jallenia.livepermissions

/**
 * 权限请求结果
 */
sealed class PermissionResult {
    /** 全部授予 */
    object Grant : PermissionResult()

    /** 被拒绝，但还可以再次请求 */
    class Rationale(val permissions: Array<String>) : PermissionResult()

    /** 被永久拒绝 */
    class Deny(val permissions: Array<String>) : PermissionResult()
}
