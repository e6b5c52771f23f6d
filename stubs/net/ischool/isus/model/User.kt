/*
 * Stand-in for the ISUS framework's synced user (net.ischool.isus, not served by any registry).
 */
package net.ischool.isus.model

data class User(val uid: Long, val cardNum: String, val username: String, val groupName: String)
