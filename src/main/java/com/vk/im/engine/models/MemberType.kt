/*
 * The kind of a Member; its ordinal is what a serialized Member stores.
 */
package com.vk.im.engine.models

enum class MemberType {
    UNKNOWN, USER, GROUP
}
